/*
 * Decides which mixins load and prepares their targets. getMixins builds the list from the
 * installed mods and the running side, and shouldApplyMixin gates every target on
 * Compatibility.blessfulled(). preApply then passes each target ClassNode to the ColorTransformer
 * method chosen by the mixin's name. The mixin classes themselves are empty, so the bytecode
 * changes come only from these transformer calls.
 */
package dev.veltavio.mixin;

import dev.veltavio.ColorTransformer;
import dev.veltavio.Compatibility;
import dev.veltavio.IntegrationMods;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.loading.FMLLoader;

import org.objectweb.asm.tree.ClassNode;
import org.spongepowered.asm.mixin.extensibility.IMixinConfigPlugin;
import org.spongepowered.asm.mixin.extensibility.IMixinInfo;

/** Selects mixins by the installed mods and hands each target class to
 * the matching {@link ColorTransformer} step before the mixin is applied. */
public final class ColorsMixinPlugin implements IMixinConfigPlugin {
    @Override public void onLoad(final String mixinPackage) {}
    @Override public String getRefMapperConfig() { return null; }

    @Override
    public boolean shouldApplyMixin(final String targetClass, final String mixinClass) {
        return Compatibility.blessfulled();
    }

    @Override public void acceptTargets(final Set<String> mine, final Set<String> others) {}

    @Override
    public List<String> getMixins() {
        // Returning null adds no mixins from this plugin, so without that mod none of them load.
        if (!Compatibility.blessfulled()) return null;
        List<String> mixins = new ArrayList<>();
        mixins.add("PopupMixin");
        // The particle mixin is listed only on the client dist, while PopupMixin is listed on both
        // sides.
        if (FMLLoader.getDist() == Dist.CLIENT) {
            mixins.add("PopupParticleMixin");
        }
        // The Apothic mixins and the optional heavier_weapons mixin all depend on
        // Compatibility.apothic(); heavier_weapons is checked only inside that branch.
        if (Compatibility.apothic()) {
            mixins.addAll(List.of("ApothicCriticalMixin", "DamageScopeMixin",
                    "AttackSoundMixin"));
            if (IntegrationMods.present("heavier_weapons")) mixins.add("HeavierWeaponsMixin");
        }
        // The caller receives an unmodifiable copy of the built list.
        return List.copyOf(mixins);
    }

    @Override
    public void preApply(final String targetClass, final ClassNode target, final String mixinClass, final IMixinInfo info) {
        // Dispatch compares name suffixes, and each branch runs exactly one transformer step;
        // names that match no branch leave the target untouched.
        if (mixinClass.endsWith("PopupMixin")) {
            ColorTransformer.popup(target);
        } else if (mixinClass.endsWith("PopupParticleMixin")) {
            ColorTransformer.particle(target);
        } else if (mixinClass.endsWith("ApothicCriticalMixin")) {
            ColorTransformer.critical(target);
        } else if (mixinClass.endsWith("AttackSoundMixin")) {
            ColorTransformer.attack(target);
        } else if (mixinClass.endsWith("HeavierWeaponsMixin")) {
            ColorTransformer.heavier(target);
        } else if (mixinClass.endsWith("DamageScopeMixin")) {
            ColorTransformer.scope(target);
        }
    }

    @Override public void postApply(final String targetClass, final ClassNode target, final String mixinClass, final IMixinInfo info) {}
}
