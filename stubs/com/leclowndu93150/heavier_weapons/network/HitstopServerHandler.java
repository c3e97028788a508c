package com.leclowndu93150.heavier_weapons.network;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraftforge.event.entity.player.CriticalHitEvent;

/** Stand-in for Heavier Weapons' hitstop handler: a critical hit freezes the attacker briefly. */
public final class HitstopServerHandler {
    /** One hitstop: the player frozen and the entity hit. */
    public record Hitstop(ServerPlayer player, int entityId) {
    }

    private static final List<Hitstop> HITSTOPS = new ArrayList<>();
    private static boolean crit;

    private HitstopServerHandler() {
    }

    public static void onCriticalHit(CriticalHitEvent event) {
        crit = event.isVanillaCritical();
    }

    public static void onPlayerDamageEntity(ServerPlayer player, int entityId, DamageSource source) {
        if (consumeCrit()) HITSTOPS.add(new Hitstop(player, entityId));
    }

    public static boolean consumeCrit() {
        boolean critical = crit;
        crit = false;
        return critical;
    }

    /** The hitstops since the last call. */
    public static List<Hitstop> takeHitstops() {
        List<Hitstop> taken = List.copyOf(HITSTOPS);
        HITSTOPS.clear();
        return taken;
    }
}
