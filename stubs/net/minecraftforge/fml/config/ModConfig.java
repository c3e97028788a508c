package net.minecraftforge.fml.config;

import com.electronwill.nightconfig.core.CommentedConfig;
import com.electronwill.nightconfig.core.file.CommentedFileConfig;
import com.electronwill.nightconfig.toml.TomlFormat;

import java.nio.file.Path;

import net.minecraftforge.common.ForgeConfigSpec;
import net.minecraftforge.eventbus.api.IEventBus;

/**
 * Stand-in for Forge's ModConfig: one registered config file, read with NightConfig, corrected
 * against its spec and saved when the correction changed it.
 */
public final class ModConfig {
    public enum Type {
        COMMON,
        CLIENT,
        SERVER
    }

    private final Type type;
    private final ForgeConfigSpec spec;
    private final String fileName;
    private final IEventBus bus;
    private CommentedFileConfig data;

    public ModConfig(Type type, ForgeConfigSpec spec, String fileName, IEventBus bus) {
        this.type = type;
        this.spec = spec;
        this.fileName = fileName;
        this.bus = bus;
    }

    /** Opens the file in configDir the first time; later calls (null) re-read the same file. */
    public void load(Path configDir) {
        if (data == null)
            data = CommentedFileConfig.builder(configDir.resolve(fileName), TomlFormat.instance()).sync()
                    .preserveInsertionOrder().build();
        // A missing file reads as empty, not as what was read before.
        data.clear();
        data.load();
        if (spec.correct(data)) data.save();
    }

    public Type getType() {
        return type;
    }

    public ForgeConfigSpec getSpec() {
        return spec;
    }

    public String getFileName() {
        return fileName;
    }

    public CommentedConfig getConfigData() {
        return data;
    }

    public IEventBus bus() {
        return bus;
    }

    public void save() {
        data.save();
    }
}
