package net.minecraft.world.damagesource;

import java.util.List;
import java.util.Set;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.tags.TagKey;

/** Stand-in for Minecraft's DamageTypes: the vanilla damage types, in registration order, and their tags. */
public final class DamageTypes {
    private static final List<String> VANILLA = List.of("in_fire", "lightning_bolt", "on_fire", "lava", "hot_floor",
            "in_wall", "cramming", "drown", "starve", "cactus", "fall", "fly_into_wall", "out_of_world", "generic",
            "magic", "wither", "dragon_breath", "dry_out", "sweet_berry_bush", "freeze", "stalagmite", "falling_block",
            "falling_anvil", "falling_stalactite", "sting", "mob_attack", "mob_attack_no_aggro", "player_attack",
            "arrow", "trident", "mob_projectile", "fireworks", "fireball", "unattributed_fireball", "wither_skull",
            "thrown", "indirect_magic", "thorns", "explosion", "player_explosion", "sonic_boom",
            "bad_respawn_point", "outside_border", "generic_kill");
    private static final Set<String> EXPLOSIONS = Set.of("fireworks", "explosion", "player_explosion", "bad_respawn_point");
    private static final Set<String> PROJECTILES = Set.of("arrow", "trident", "mob_projectile", "fireball",
            "unattributed_fireball", "wither_skull", "thrown");

    private DamageTypes() {
    }

    public static Registry<DamageType> bootstrap() {
        Registry<DamageType> registry = new Registry<>(Registries.f_268580_);
        for (String id : VANILLA) {
            // Each type gets at most one tag here, is_explosion or is_projectile; Minecraft's
            // types carry more tags, such as is_fire.
            Set<TagKey<DamageType>> tags = EXPLOSIONS.contains(id) ? Set.of(DamageTypeTags.f_268415_)
                    : PROJECTILES.contains(id) ? Set.of(DamageTypeTags.IS_PROJECTILE) : Set.of();
            // Every type gets exhaustion 0.1 here; Minecraft sets it per type.
            registry.register(new ResourceLocation(id), new DamageType(id, 0.1F), tags);
        }
        return registry;
    }
}
