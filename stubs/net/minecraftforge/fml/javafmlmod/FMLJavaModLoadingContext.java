package net.minecraftforge.fml.javafmlmod;

import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.fml.ModLoadingContext;

/** Stand-in for Forge's FMLJavaModLoadingContext: the event bus of the mod being constructed. */
public final class FMLJavaModLoadingContext {
    private final IEventBus bus;

    private FMLJavaModLoadingContext(IEventBus bus) {
        this.bus = bus;
    }

    public static FMLJavaModLoadingContext get() {
        return new FMLJavaModLoadingContext(ModLoadingContext.get().getActiveBus());
    }

    public IEventBus getModEventBus() {
        return bus;
    }
}
