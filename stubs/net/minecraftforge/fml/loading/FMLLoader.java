package net.minecraftforge.fml.loading;

import java.util.Locale;

import net.minecraftforge.api.distmarker.Dist;

/**
 * Stand-in for Forge's FMLLoader. The launch names the dist and the installed mods with the system
 * properties fml.dist ("client" or "server") and fml.mods (mod ids separated by commas).
 */
public final class FMLLoader {
    private static LoadingModList loadingModList;

    private FMLLoader() {
    }

    public static Dist getDist() {
        return System.getProperty("fml.dist", "client").toLowerCase(Locale.ROOT).startsWith("server")
                ? Dist.DEDICATED_SERVER : Dist.CLIENT;
    }

    public static synchronized LoadingModList getLoadingModList() {
        if (loadingModList == null) loadingModList = LoadingModList.discover(System.getProperty("fml.mods", ""));
        return loadingModList;
    }
}
