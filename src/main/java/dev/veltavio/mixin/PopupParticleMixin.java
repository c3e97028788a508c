/*
 * An empty mixin for the popup particle class; ColorTransformer.particle rewrites it, and it loads
 * only on the client.
 */
package dev.veltavio.mixin;

import org.spongepowered.asm.mixin.Mixin;

@Mixin(targets = "org.aqutheseal.blessfulled.particle.DamagePopupParticle", remap = false, priority = 900)
public abstract class PopupParticleMixin {}
