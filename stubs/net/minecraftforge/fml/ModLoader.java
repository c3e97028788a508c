package net.minecraftforge.fml;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.TreeMap;
import java.util.stream.Stream;

import net.minecraftforge.eventbus.EventBus;
import net.minecraftforge.fml.config.ModConfig;
import net.minecraftforge.fml.event.config.ModConfigEvent;
import net.minecraftforge.fml.loading.FMLLoader;
import net.minecraftforge.fml.loading.moddiscovery.ModFileInfo;

import org.objectweb.asm.ClassReader;
import org.objectweb.asm.tree.AnnotationNode;
import org.objectweb.asm.tree.ClassNode;

/**
 * Stand-in for Forge's mod loading: finds the @Mod classes in the mods' class path folders,
 * constructs those of the installed mods in mod id order, each with its own mod event bus, then
 * loads the config files they registered and posts ModConfigEvent.Loading; reloadConfigs re-reads
 * the files and posts ModConfigEvent.Reloading.
 */
public final class ModLoader {
    private ModLoader() {
    }

    public static void loadMods(Path configDir) {
        Map<String, String> classes = new TreeMap<>();
        FMLLoader.getLoadingModList().getMods().values().stream().map(ModFileInfo::root).filter(Objects::nonNull)
                .distinct().forEach(root -> scan(root, classes));
        ModLoadingContext context = ModLoadingContext.get();
        // Mods are constructed one at a time here; Forge constructs them in parallel, ordered by
        // dependencies.
        classes.forEach((id, name) -> {
            if (FMLLoader.getLoadingModList().getModFileById(id) == null) return;
            context.activeBus = new EventBus();
            try {
                Class.forName(name).getConstructor().newInstance();
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException("Failed to construct mod " + id, e);
            } finally {
                context.activeBus = null;
            }
        });
        try {
            Files.createDirectories(configDir);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        // Every config type loads from configDir at startup here; Forge loads SERVER configs per
        // world when the server starts.
        for (ModConfig config : context.configs) {
            config.load(configDir);
            config.bus().post(new ModConfigEvent.Loading(config));
        }
    }

    public static void reloadConfigs() {
        for (ModConfig config : ModLoadingContext.get().configs) {
            config.load(null);
            config.bus().post(new ModConfigEvent.Reloading(config));
        }
    }

    public static List<ModConfig> configs() {
        return List.copyOf(ModLoadingContext.get().configs);
    }

    private static void scan(Path root, Map<String, String> classes) {
        try (Stream<Path> files = Files.walk(root)) {
            for (Path file : files.filter(path -> path.toString().endsWith(".class")).toList()) {
                ClassNode node = new ClassNode();
                try (InputStream input = Files.newInputStream(file)) {
                    new ClassReader(input).accept(node, ClassReader.SKIP_CODE | ClassReader.SKIP_DEBUG);
                }
                if (node.visibleAnnotations == null) continue;
                for (AnnotationNode annotation : node.visibleAnnotations)
                    if (annotation.desc.equals("Lnet/minecraftforge/fml/common/Mod;"))
                        classes.put((String) annotation.values.get(1), node.name.replace('/', '.'));
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
