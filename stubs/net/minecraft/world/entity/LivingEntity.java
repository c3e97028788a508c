package net.minecraft.world.entity;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.level.Level;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.living.LivingHealEvent;
import net.minecraftforge.event.entity.living.LivingHurtEvent;

import org.aqutheseal.blessfulled.util.mixinhelper.CritTracker;

/**
 * Stand-in for Minecraft's LivingEntity: health, attribute values by id, and m_6469_ (hurt) ->
 * m_6475_ (actuallyHurt) posting Forge's LivingHurtEvent. It carries the CritTracker that
 * Blessfulled's mixin adds to living entities.
 */
public abstract class LivingEntity extends Entity implements CritTracker {
    public final Map<String, Double> attributes = new HashMap<>();
    private float health = 20.0F;
    private boolean critted;

    protected LivingEntity(Level level) {
        super(level);
    }

    public float getHealth() {
        return health;
    }

    @Override
    public boolean m_6469_(DamageSource source, float amount) {
        if (m_9236_().f_46443_ || health <= 0.0F) return false;
        m_6475_(source, amount);
        return true;
    }

    protected void m_6475_(DamageSource source, float amount) {
        LivingHurtEvent event = new LivingHurtEvent(this, source, amount);
        MinecraftForge.EVENT_BUS.post(event);
        // Health drops here with no armor, absorption or clamp; Minecraft applies those and clamps
        // health through setHealth.
        health -= event.getAmount();
    }

    public void m_5634_(float amount) {
        LivingHealEvent event = new LivingHealEvent(this, amount);
        MinecraftForge.EVENT_BUS.post(event);
        // No clamp to maximum health here, unlike Minecraft's setHealth.
        health += event.getAmount();
    }

    @Override
    public boolean blessfulled$hasCritted() {
        return critted;
    }

    @Override
    public void blessfulled$setHasCritted() {
        critted = true;
    }

    @Override
    public void blessfulled$disableHasCritted() {
        critted = false;
    }
}
