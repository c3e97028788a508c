package dev.veltavio.mixin;

import org.spongepowered.asm.mixin.Mixin;

// Empty mixin: it declares the target but applies no changes to it.
@Mixin(targets = "com.leclowndu93150.heavier_weapons.network.HitstopServerHandler", remap = false, priority = 900)
public abstract class HeavierWeaponsMixin {
}
