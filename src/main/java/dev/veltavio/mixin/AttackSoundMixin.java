/*
 * An empty mixin on Player; ColorsMixinPlugin runs ColorTransformer.attack on its target first.
 */
package dev.veltavio.mixin;

import net.minecraft.world.entity.player.Player;

import org.spongepowered.asm.mixin.Mixin;

@Mixin(value = Player.class, remap = false, priority = 850)
public abstract class AttackSoundMixin {}
