package dev.veltavio;

import net.minecraftforge.fml.loading.FMLLoader;

/**
 * Answers from Forge's loading mod list, which exists while mixin plugins run, before ModList does.
 */
public final class IntegrationMods {
    private IntegrationMods() {
    }

    public static boolean present(String modId) {
        return FMLLoader.getLoadingModList().getModFileById(modId) != null;
    }
}
