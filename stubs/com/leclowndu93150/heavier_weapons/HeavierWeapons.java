package com.leclowndu93150.heavier_weapons;

import com.leclowndu93150.heavier_weapons.network.HitstopServerHandler;

import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.living.LivingHurtEvent;
import net.minecraftforge.event.entity.player.CriticalHitEvent;
import net.minecraftforge.fml.common.Mod;

/** Stand-in for Heavier Weapons' mod class: a player's damage runs its hitstop handler. */
@Mod("heavier_weapons")
public final class HeavierWeapons {
    public HeavierWeapons() {
        MinecraftForge.EVENT_BUS.addListener(HitstopServerHandler::onCriticalHit);
        MinecraftForge.EVENT_BUS.addListener((LivingHurtEvent event) -> {
            if (event.getSource().m_7639_() instanceof ServerPlayer player)
                HitstopServerHandler.onPlayerDamageEntity(player, event.getEntity().m_19879_(), event.getSource());
        });
    }
}
