/*
 * An empty mixin on LivingEntity and Player, listed only under Apothic compatibility;
 * ColorTransformer.scope rewrites both targets.
 */
package dev.veltavio.mixin;

import org.spongepowered.asm.mixin.Mixin;

@Mixin(targets = {"net.minecraft.world.entity.LivingEntity",
        "net.minecraft.world.entity.player.Player"}, remap = false, priority = 900) public abstract class DamageScopeMixin {}
