package net.minecraft.core;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;

/** Stand-in for Minecraft's registry: entries with ids that are their positions, and their tags. */
public final class Registry<T> {
    private final ResourceKey<? extends Registry<T>> key;
    private final List<Holder.Reference<T>> entries = new ArrayList<>();

    public Registry(ResourceKey<? extends Registry<T>> key) {
        this.key = key;
    }

    /**
     * Keeps a duplicate id as a second entry, unlike Minecraft's registries, which reject a key
     * they already hold.
     */
    public Holder.Reference<T> register(ResourceLocation id, T value, Set<TagKey<T>> tags) {
        Holder.Reference<T> holder = new Holder.Reference<>(ResourceKey.create(key, id), value, tags);
        entries.add(holder);
        return holder;
    }

    public Holder.Reference<T> holder(ResourceLocation id) {
        return entries.stream().filter(entry -> entry.key().location().equals(id)).findFirst()
                .orElseThrow(() -> new IllegalArgumentException("Unknown " + key.location() + ": " + id));
    }

    /** The id of a registered value, -1 for any other. */
    public int m_7447_(T value) {
        for (int id = 0; id < entries.size(); id++)
            if (entries.get(id).m_203334_() == value) return id;
        return -1;
    }

    public T m_7942_(int id) {
        return id >= 0 && id < entries.size() ? entries.get(id).m_203334_() : null;
    }

    public ResourceLocation m_7981_(T value) {
        int id = m_7447_(value);
        return id < 0 ? null : entries.get(id).key().location();
    }
}
