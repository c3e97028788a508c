package net.minecraftforge.event.entity.player;

import net.minecraft.world.entity.Entity;

/** Stand-in for Forge's CriticalHitEvent, posted by a player's attack. */
public class CriticalHitEvent {
    private final Entity target;
    private final boolean vanillaCritical;

    /**
     * No result or modifier here, unlike Forge's event.
     */
    public CriticalHitEvent(Entity target, boolean vanillaCritical) {
        this.target = target;
        this.vanillaCritical = vanillaCritical;
    }

    public Entity getTarget() {
        return target;
    }

    public boolean isVanillaCritical() {
        return vanillaCritical;
    }
}
