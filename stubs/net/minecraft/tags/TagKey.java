package net.minecraft.tags;

import net.minecraft.core.Registry;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

/** Stand-in for Minecraft's TagKey. */
public record TagKey<T>(ResourceKey<? extends Registry<T>> registry, ResourceLocation location) {
}
