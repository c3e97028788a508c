package dev.veltavio;

import net.minecraftforge.fml.common.Mod;

/**
 * Must equal the mod id declared in the mod metadata.
 */
@Mod("veltavio")
public final class VeltaVio {
    public VeltaVio() {
        // Set up the configs only when Blessfulled is installed.
        if (Compatibility.blessfulled())
            ConfigBootstrap.initialize();
    }
}
