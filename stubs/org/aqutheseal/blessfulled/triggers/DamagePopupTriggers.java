package org.aqutheseal.blessfulled.triggers;

import net.minecraft.client.Minecraft;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;

import org.aqutheseal.blessfulled.particle.DamagePopupParticle;
import org.aqutheseal.blessfulled.util.mixinhelper.CritTracker;

/**
 * Stand-in for Blessfulled's popup triggers. Types: 0 melee, 1 critical melee, 2 heal, 4 critical
 * projectile, 5 projectile, 6 no attacker.
 */
public final class DamagePopupTriggers {
    private DamagePopupTriggers() {
    }

    public static void hurtTrigger(LivingEntity entity, DamageSource source, float amount) {
        Entity attacker = source.m_7639_();
        boolean critical = ((CritTracker) entity).blessfulled$hasCritted();
        if (source.m_269533_(DamageTypeTags.IS_PROJECTILE)) {
            if (critical) triggerEffect(attacker, entity, amount, 4);
            else triggerEffect(attacker, entity, amount, 5);
        } else if (attacker == null) {
            triggerEffect(attacker, entity, amount, 6);
        } else if (critical) {
            triggerEffect(attacker, entity, amount, 1);
        } else {
            triggerEffect(attacker, entity, amount, 0);
        }
    }

    /** Only players' hits show popups; the popup spawns on the client. */
    public static void triggerEffect(Entity attacker, Entity target, float amount, int type) {
        if (!(attacker instanceof Player)) return;
        ((CritTracker) target).blessfulled$disableHasCritted();
        Vec3 at = target.m_146892_();
        DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () -> () -> spawn(at, amount, type));
    }

    private static void spawn(Vec3 at, float amount, int type) {
        Minecraft minecraft = Minecraft.m_91087_();
        if (minecraft != null && minecraft.f_91073_ != null)
            minecraft.f_91061_.m_107344_(new DamagePopupParticle(minecraft.f_91073_, at.m_7096_(), at.m_7098_(),
                    at.m_7094_(), amount, type));
    }
}
