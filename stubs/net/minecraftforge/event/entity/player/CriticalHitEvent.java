package net.minecraftforge.event.entity.player;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;

/** Stand-in for Forge's CriticalHitEvent, posted by a player's attack. */
public class CriticalHitEvent {
    private final Player player;
    private final Entity target;
    private final boolean vanillaCritical;

    public CriticalHitEvent(Player player, Entity target, boolean vanillaCritical) {
        this.player = player;
        this.target = target;
        this.vanillaCritical = vanillaCritical;
    }

    public Player getEntity() {
        return player;
    }

    public Entity getTarget() {
        return target;
    }

    public boolean isVanillaCritical() {
        return vanillaCritical;
    }
}
