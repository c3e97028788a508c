package net.minecraft.tags;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.damagesource.DamageType;

/** Stand-in for Minecraft's DamageTypeTags: is_explosion (f_268415_) and is_projectile. */
public final class DamageTypeTags {
    public static final TagKey<DamageType> f_268415_ =
            new TagKey<>(Registries.f_268580_, new ResourceLocation("is_explosion"));
    public static final TagKey<DamageType> IS_PROJECTILE =
            new TagKey<>(Registries.f_268580_, new ResourceLocation("is_projectile"));

    private DamageTypeTags() {
    }
}
