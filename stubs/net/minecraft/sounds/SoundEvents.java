package net.minecraft.sounds;

import net.minecraft.resources.ResourceLocation;

/** Stand-in for Minecraft's SoundEvents: the player attack sounds (f_12313_ is the critical one). */
public final class SoundEvents {
    public static final SoundEvent f_12313_ = new SoundEvent(new ResourceLocation("entity.player.attack.crit"));
    public static final SoundEvent PLAYER_ATTACK_STRONG = new SoundEvent(new ResourceLocation("entity.player.attack.strong"));
    public static final SoundEvent PLAYER_ATTACK_NODAMAGE = new SoundEvent(new ResourceLocation("entity.player.attack.nodamage"));

    private SoundEvents() {
    }
}
