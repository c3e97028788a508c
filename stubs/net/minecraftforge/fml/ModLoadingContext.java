package net.minecraftforge.fml;

import java.util.ArrayList;
import java.util.List;

import net.minecraftforge.common.ForgeConfigSpec;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.fml.config.ModConfig;

/** Stand-in for Forge's ModLoadingContext: registers configs for the mod being constructed. */
public final class ModLoadingContext {
    private static final ModLoadingContext INSTANCE = new ModLoadingContext();
    final List<ModConfig> configs = new ArrayList<>();
    IEventBus activeBus;

    private ModLoadingContext() {
    }

    /**
     * Always returns one shared instance in this stub, unlike Forge, which keeps one context per
     * thread.
     */
    public static ModLoadingContext get() {
        return INSTANCE;
    }

    public IEventBus getActiveBus() {
        return activeBus;
    }

    public void registerConfig(ModConfig.Type type, ForgeConfigSpec spec, String fileName) {
        configs.add(new ModConfig(type, spec, fileName, activeBus));
    }
}
