/*
 * An empty mixin whose target ColorTransformer.popup rewrites; it is listed whenever
 * Compatibility.blessfulled() holds.
 */
package dev.veltavio.mixin;

import org.spongepowered.asm.mixin.Mixin;

@Mixin(targets = "org.aqutheseal.blessfulled.triggers.DamagePopupTriggers", remap = false, priority = 900)
public abstract class PopupMixin {}
