package net.minecraft.world.level;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.RegistryAccess;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;

/** Stand-in for Minecraft's Level: its side, random, registries and dimension; it records the sounds played. */
public abstract class Level {
    public static final ResourceKey<Level> OVERWORLD = ResourceKey.create(
            ResourceKey.createRegistryKey(new ResourceLocation("dimension")), new ResourceLocation("overworld"));

    public final boolean f_46443_;
    public final RandomSource f_46441_;
    private final RegistryAccess registries = new RegistryAccess();
    private final ResourceKey<Level> dimension;
    private final List<SoundEvent> sounds = new ArrayList<>();

    protected Level(boolean clientSide, ResourceKey<Level> dimension, long seed) {
        this.f_46443_ = clientSide;
        this.dimension = dimension;
        this.f_46441_ = RandomSource.create(seed);
    }

    public RegistryAccess m_9598_() {
        return registries;
    }

    public ResourceKey<Level> m_46472_() {
        return dimension;
    }

    public void m_6263_(Player except, double x, double y, double z, SoundEvent sound, SoundSource source,
            float volume, float pitch) {
        // Only the sound is kept; nothing reaches any player, unlike Minecraft.
        sounds.add(sound);
    }

    /** The sounds played since the last call. */
    public List<SoundEvent> takeSounds() {
        List<SoundEvent> played = List.copyOf(sounds);
        sounds.clear();
        return played;
    }

    public DamageSource damageSource(ResourceLocation type, Entity attacker) {
        return new DamageSource(m_9598_().m_175515_(Registries.f_268580_).holder(type), attacker);
    }
}
