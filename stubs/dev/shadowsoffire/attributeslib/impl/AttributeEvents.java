package dev.shadowsoffire.attributeslib.impl;

import dev.shadowsoffire.attributeslib.AttributesLib;
import dev.shadowsoffire.placebo.network.PacketDistro;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.LivingEntity;
import net.minecraftforge.event.entity.living.LivingHurtEvent;

/**
 * Stand-in for Apothic Attributes' events: the attacker's critical chance (attributeslib:crit_chance,
 * 0 when unset) rolls for each whole chance, each success multiplying the damage by
 * attributeslib:crit_damage (1.5 when unset); a critical is sent to the clients tracking the target.
 */
public class AttributeEvents {
    public void apothCriticalStrike(LivingHurtEvent event) {
        if (!(event.getSource().m_7639_() instanceof LivingEntity attacker)) return;
        LivingEntity target = event.getEntity();
        RandomSource random = target.m_9236_().f_46441_;
        double chance = attacker.attributes.getOrDefault("attributeslib:crit_chance", 0.0D);
        float multiplier = attacker.attributes.getOrDefault("attributeslib:crit_damage", 1.5D).floatValue();
        float total = 1.0F;
        while (chance > 0.0D && random.m_188500_() < chance) {
            chance--;
            total *= multiplier;
        }
        if (total <= 1.0F) return;
        event.setAmount(event.getAmount() * total);
        PacketDistro.sendToTracking(AttributesLib.CHANNEL, new AttributesLib.CritParticleMessage(target.m_19879_()),
                (ServerLevel) target.m_9236_(), target.m_20183_());
    }
}
