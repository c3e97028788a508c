package net.minecraftforge.fml.loading;

import com.electronwill.nightconfig.core.Config;
import com.electronwill.nightconfig.toml.TomlFormat;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.net.URL;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.Collections;
import java.util.Enumeration;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import net.minecraftforge.fml.loading.moddiscovery.ModFileInfo;

/**
 * Stand-in for Forge's LoadingModList: the mods declared by each META-INF/mods.toml on the class
 * path, plus the installed mods that the launch names.
 */
public final class LoadingModList {
    private final Map<String, ModFileInfo> mods = new TreeMap<>();

    static LoadingModList discover(String launched) {
        LoadingModList list = new LoadingModList();
        try {
            Enumeration<URL> files = ClassLoader.getSystemResources("META-INF/mods.toml");
            while (files.hasMoreElements()) {
                URL file = files.nextElement();
                Path root = "file".equals(file.getProtocol()) ? Path.of(file.toURI()).getParent().getParent() : null;
                Config toml;
                try (InputStream input = file.openStream()) {
                    toml = TomlFormat.instance().createParser().parse(input);
                }
                // A mod id that is declared twice keeps the later entry here, whereas Forge stops
                // loading with a duplicate mod error.
                for (Config mod : toml.<List<Config>>get("mods"))
                    list.mods.put(mod.get("modId"), new ModFileInfo(mod.get("modId"), root));
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        } catch (java.net.URISyntaxException e) {
            throw new IllegalStateException(e);
        }
        Arrays.stream(launched.split(",")).map(String::trim).filter(id -> !id.isEmpty())
                .forEach(id -> list.mods.putIfAbsent(id, new ModFileInfo(id, null)));
        return list;
    }

    public ModFileInfo getModFileById(String modId) {
        return mods.get(modId);
    }

    public Map<String, ModFileInfo> getMods() {
        return Collections.unmodifiableMap(mods);
    }
}
