package cpw.mods.modlauncher;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.lang.instrument.ClassFileTransformer;
import java.lang.instrument.Instrumentation;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.security.ProtectionDomain;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.jar.Manifest;

import org.objectweb.asm.ClassReader;
import org.objectweb.asm.ClassWriter;
import org.objectweb.asm.Type;
import org.objectweb.asm.tree.AnnotationNode;
import org.objectweb.asm.tree.ClassNode;
import org.spongepowered.asm.mixin.extensibility.IMixinConfigPlugin;

/**
 * Stand-in for the mod launcher with Mixin's transformation service, as a Java agent. Before any
 * game class loads it reads the mixin configs named by the MixinConfigs attribute of the class
 * path's manifests, creates each config's plugin, calls onLoad and getMixins, and reads each
 * mixin's @Mixin targets and priority from its bytes. Each target class is then rewritten as it
 * loads: for each of its mixins, by priority, shouldApplyMixin, preApply and postApply (with no
 * IMixinInfo); the mixins' own bodies are empty and add nothing. Frames are computed anew, as the
 * launcher does for a class that Mixin changed.
 */
public final class MixinAgent {
    private record Mixin(String name, int priority, IMixinConfigPlugin plugin) {
    }

    private MixinAgent() {
    }

    public static void premain(String arguments, Instrumentation instrumentation) throws Exception {
        Map<String, List<Mixin>> targets = new HashMap<>();
        Enumeration<URL> manifests = ClassLoader.getSystemResources("META-INF/MANIFEST.MF");
        while (manifests.hasMoreElements()) {
            String configs;
            try (InputStream input = manifests.nextElement().openStream()) {
                configs = new Manifest(input).getMainAttributes().getValue("MixinConfigs");
            }
            if (configs != null)
                for (String config : configs.split(",")) readConfig(config.trim(), targets);
        }
        targets.values().forEach(mixins -> mixins.sort(Comparator.comparingInt(Mixin::priority)));
        instrumentation.addTransformer(new ClassFileTransformer() {
            @Override
            public byte[] transform(ClassLoader loader, String name, Class<?> redefined, ProtectionDomain domain, byte[] bytes) {
                List<Mixin> mixins = targets.get(name);
                return mixins == null ? null : apply(name.replace('/', '.'), mixins, bytes);
            }
        });
    }

    @SuppressWarnings("unchecked")
    private static void readConfig(String config, Map<String, List<Mixin>> targets) throws Exception {
        JsonObject json;
        try (Reader reader = new InputStreamReader(resource(config), StandardCharsets.UTF_8)) {
            json = JsonParser.parseReader(reader).getAsJsonObject();
        }
        String pkg = json.get("package").getAsString();
        // A config with no plugin entry fails here with a NullPointerException, whereas Mixin
        // treats the plugin as optional.
        IMixinConfigPlugin plugin = (IMixinConfigPlugin) Class.forName(json.get("plugin").getAsString())
                .getConstructor().newInstance();
        plugin.onLoad(pkg);
        // Only the plugin's list is used here, whereas Mixin also takes mixins from the config's
        // own mixins, client and server arrays.
        List<String> mixins = plugin.getMixins();
        Set<String> mine = new HashSet<>();
        for (String mixin : mixins == null ? List.<String>of() : mixins) {
            String name = pkg + "." + mixin;
            ClassNode node = new ClassNode();
            new ClassReader(resource(name.replace('.', '/') + ".class")).accept(node, ClassReader.SKIP_CODE);
            AnnotationNode annotation = node.invisibleAnnotations.stream()
                    .filter(item -> item.desc.equals("Lorg/spongepowered/asm/mixin/Mixin;")).findFirst()
                    .orElseThrow(() -> new IllegalStateException(name + " has no @Mixin"));
            List<String> classes = new ArrayList<>();
            int priority = 1000;
            for (int i = 0; i < annotation.values.size(); i += 2) {
                Object value = annotation.values.get(i + 1);
                switch ((String) annotation.values.get(i)) {
                    case "value" -> ((List<Type>) value).forEach(type -> classes.add(type.getInternalName()));
                    case "targets" -> ((List<String>) value).forEach(target -> classes.add(target.replace('.', '/')));
                    case "priority" -> priority = (Integer) value;
                    default -> { }
                }
            }
            for (String target : classes) {
                targets.computeIfAbsent(target, key -> new ArrayList<>()).add(new Mixin(name, priority, plugin));
                mine.add(target.replace('/', '.'));
            }
        }
        // Mixin passes the targets claimed by other configs as the second set, but here that set
        // is always empty.
        plugin.acceptTargets(mine, Set.of());
    }

    private static byte[] apply(String target, List<Mixin> mixins, byte[] bytes) {
        try {
            ClassNode node = new ClassNode();
            new ClassReader(bytes).accept(node, 0);
            boolean applied = false;
            for (Mixin mixin : mixins) {
                if (!mixin.plugin().shouldApplyMixin(target, mixin.name())) continue;
                mixin.plugin().preApply(target, node, mixin.name(), null);
                mixin.plugin().postApply(target, node, mixin.name(), null);
                applied = true;
            }
            if (!applied) return null;
            ClassWriter writer = new ClassWriter(ClassWriter.COMPUTE_FRAMES) {
                @Override
                protected String getCommonSuperClass(String first, String second) {
                    List<String> chain = new ArrayList<>();
                    for (String type = first; type != null; type = superName(type)) chain.add(type);
                    for (String type = second; type != null; type = superName(type))
                        if (chain.contains(type)) return type;
                    return "java/lang/Object";
                }
            };
            node.accept(writer);
            return writer.toByteArray();
        } catch (Throwable e) {
            // A class file transformer's exception would be dropped silently; Mixin stops the game.
            System.err.println("Mixin apply failed for " + target);
            e.printStackTrace();
            Runtime.getRuntime().halt(1);
            return null;
        }
    }

    /** Reads a class's superclass from its bytes, so that no class loads while another is rewritten. */
    private static String superName(String type) {
        try (InputStream input = resource(type + ".class")) {
            return new ClassReader(input).getSuperName();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private static InputStream resource(String name) throws IOException {
        InputStream input = ClassLoader.getSystemResourceAsStream(name);
        if (input == null) throw new IOException("Missing resource " + name);
        return input;
    }
}
