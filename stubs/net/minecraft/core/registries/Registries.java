package net.minecraft.core.registries;

import net.minecraft.core.Registry;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.damagesource.DamageType;

/** Stand-in for Minecraft's Registries: the damage type registry key. */
public final class Registries {
    public static final ResourceKey<Registry<DamageType>> f_268580_ =
            ResourceKey.createRegistryKey(new ResourceLocation("damage_type"));

    private Registries() {
    }
}
