package net.minecraft.core;

import java.util.Map;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.damagesource.DamageTypes;

/** Stand-in for Minecraft's RegistryAccess: each level gets its own copy of the damage types. */
public final class RegistryAccess {
    private final Map<ResourceKey<?>, Registry<?>> registries = Map.of(Registries.f_268580_, DamageTypes.bootstrap());

    @SuppressWarnings("unchecked")
    public <E> Registry<E> m_175515_(ResourceKey<? extends Registry<? extends E>> key) {
        Registry<E> registry = (Registry<E>) registries.get(key);
        if (registry == null) throw new IllegalStateException("Missing registry: " + key);
        return registry;
    }
}
