package net.minecraft.world.entity.player;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.player.CriticalHitEvent;

/**
 * Stand-in for Minecraft's Player: its own m_6475_ (actuallyHurt, adding food exhaustion) and
 * m_5706_ (attack), a vanilla critical when falling, with the attack sounds played through
 * Level.m_6263_.
 */
public abstract class Player extends LivingEntity {
    public float attackDamage = 1.0F;
    public float exhaustion;

    protected Player(Level level) {
        super(level);
    }

    @Override
    protected void m_6475_(DamageSource source, float amount) {
        super.m_6475_(source, amount);
        exhaustion += source.m_269415_().exhaustion();
    }

    public void m_5706_(Entity target) {
        float damage = attackDamage;
        // Minecraft also needs a full attack charge, no sprinting, climbing, water, blindness or
        // riding, and a living target.
        boolean critical = fallDistance > 0.0F && !onGround;
        // The event's result is ignored here; in Forge it can change the critical and its
        // multiplier.
        MinecraftForge.EVENT_BUS.post(new CriticalHitEvent(target, critical));
        if (critical) damage *= 1.5F;
        DamageSource source = m_9236_().damageSource(new ResourceLocation("player_attack"), this);
        if (target.m_6469_(source, damage)) {
            m_9236_().m_6263_(null, m_20185_(), m_20186_(), m_20189_(),
                    critical ? SoundEvents.f_12313_ : SoundEvents.PLAYER_ATTACK_STRONG, SoundSource.PLAYERS, 1.0F, 1.0F);
        } else {
            m_9236_().m_6263_(null, m_20185_(), m_20186_(), m_20189_(),
                    SoundEvents.PLAYER_ATTACK_NODAMAGE, SoundSource.PLAYERS, 1.0F, 1.0F);
        }
    }
}
