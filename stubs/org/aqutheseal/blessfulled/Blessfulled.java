package org.aqutheseal.blessfulled;

import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.living.LivingHealEvent;
import net.minecraftforge.event.entity.living.LivingHurtEvent;
import net.minecraftforge.event.entity.player.CriticalHitEvent;
import net.minecraftforge.fml.common.Mod;

import org.aqutheseal.blessfulled.triggers.DamagePopupTriggers;
import org.aqutheseal.blessfulled.util.mixinhelper.CritTracker;

/**
 * Stand-in for Blessfulled's mod class: a vanilla critical marks its target, and hurts and heals
 * trigger damage popups.
 */
@Mod("blessfulled")
public final class Blessfulled {
    public Blessfulled() {
        MinecraftForge.EVENT_BUS.addListener((CriticalHitEvent event) -> {
            if (event.isVanillaCritical() && event.getTarget() instanceof CritTracker target)
                target.blessfulled$setHasCritted();
        });
        MinecraftForge.EVENT_BUS.addListener((LivingHurtEvent event) ->
                DamagePopupTriggers.hurtTrigger(event.getEntity(), event.getSource(), event.getAmount()));
        MinecraftForge.EVENT_BUS.addListener((LivingHealEvent event) ->
                DamagePopupTriggers.triggerEffect(event.getEntity(), event.getEntity(), event.getAmount(), 2));
    }
}
