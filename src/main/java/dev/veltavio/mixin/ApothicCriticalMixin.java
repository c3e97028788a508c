/*
 * An empty mixin; ColorsMixinPlugin runs ColorTransformer.critical on its target before applying
 * it.
 */
package dev.veltavio.mixin;

import org.spongepowered.asm.mixin.Mixin;

@Mixin(targets = "dev.shadowsoffire.attributeslib.impl.AttributeEvents", remap = false, priority = 900)
public abstract class ApothicCriticalMixin {}
