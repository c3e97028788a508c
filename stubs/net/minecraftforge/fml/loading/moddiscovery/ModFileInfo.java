package net.minecraftforge.fml.loading.moddiscovery;

import java.nio.file.Path;

/**
 * Stand-in for Forge's ModFileInfo: a mod id and the class path folder whose mods.toml declares it
 * (null for a mod that the launch names).
 */
public record ModFileInfo(String modId, Path root) {
}
