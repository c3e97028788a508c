package dev.veltavio.mixin;

import org.spongepowered.asm.mixin.Mixin;

// Empty body; ColorsMixinPlugin.preApply rewrites the target through ColorTransformer.heavier.
@Mixin(targets = "com.leclowndu93150.heavier_weapons.network.HitstopServerHandler", remap = false, priority = 900)
public abstract class HeavierWeaponsMixin {
}
