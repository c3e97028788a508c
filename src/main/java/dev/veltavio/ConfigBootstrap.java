/*
 * Registers the common config at startup and, on the client only, the client popup config, then
 * forwards each file's load and reload events to the owning config class.
 * AccumulationNetwork.initialize runs before any registration.
 */
package dev.veltavio;

import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.ModLoadingContext;
import net.minecraftforge.fml.config.ModConfig;
import net.minecraftforge.fml.event.config.ModConfigEvent;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;
import net.minecraftforge.fml.loading.FMLLoader;

/**
 * Registers the common and client config files and forwards their load and reload events.
 *
 * <p>Client classes are loaded only in the client distribution.
 */
final class ConfigBootstrap {
    private ConfigBootstrap() {
    }

    /**
     * The client branch runs only when FML reports the client distribution, so PopupConfig's spec
     * is never registered on a dedicated server.
     */
    static void initialize() {
        AccumulationNetwork.initialize();
        ModLoadingContext.get().registerConfig(ModConfig.Type.COMMON, DamagePopupConfig.SPEC,
            DamagePopupConfig.FILE_NAME);
        FMLJavaModLoadingContext.get().getModEventBus().addListener(ConfigBootstrap::onLoading);
        FMLJavaModLoadingContext.get().getModEventBus().addListener(ConfigBootstrap::onReloading);
        if (FMLLoader.getDist() == Dist.CLIENT) Client.initialize();
    }

    /**
     * The loading and reloading listeners both hand the event to the same onConfig, so a first
     * load and a hot reload go through identical parsing.
     */
    private static void onLoading(ModConfigEvent.Loading event) {
        DamagePopupConfig.onConfig(event);
    }

    private static void onReloading(ModConfigEvent.Reloading event) {
        DamagePopupConfig.onConfig(event);
    }

    private static final class Client {
        private static void initialize() {
            ModLoadingContext.get().registerConfig(ModConfig.Type.CLIENT, PopupConfig.SPEC, PopupConfig.FILE_NAME);
            FMLJavaModLoadingContext.get().getModEventBus().addListener(Client::onLoading);
            FMLJavaModLoadingContext.get().getModEventBus().addListener(Client::onReloading);
        }

        /**
         * Listeners on the mod bus are not tied to one file; PopupConfig.onConfig drops events
         * whose spec is not its own.
         */
        private static void onLoading(ModConfigEvent.Loading event) {
            PopupConfig.onConfig(event);
        }

        private static void onReloading(ModConfigEvent.Reloading event) {
            PopupConfig.onConfig(event);
        }
    }
}
