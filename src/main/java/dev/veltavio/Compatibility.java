package dev.veltavio;

import java.io.IOException;
import java.io.InputStream;
import java.util.function.Consumer;

import org.objectweb.asm.ClassReader;
import org.objectweb.asm.tree.ClassNode;

/**
 * Checks that the classes inspected by the colour transformers are available and compatible.
 *
 * <p>Resources are opened only when the mod is present, then parsed with ASM and discarded.
 * Results are cached for the session. Each check reports missing or incompatible targets
 * independently.
 */
public final class Compatibility {
    /**
     * Null means not checked yet; once set, the result is kept for the rest of the session and
     * never re-checked.
     */
    private static Boolean blessfulled;
    private static Boolean apothic;

    private Compatibility() {
    }

    public static synchronized boolean blessfulled() {
        if (!IntegrationMods.present("blessfulled")) return false;
        // The && short-circuits, so the particle class is not inspected when the popup triggers
        // check fails.
        if (blessfulled == null) blessfulled = check("org/aqutheseal/blessfulled/triggers/DamagePopupTriggers", ColorTransformer::popup)
            && check("org/aqutheseal/blessfulled/particle/DamagePopupParticle", ColorTransformer::particle);
        return blessfulled;
    }

    public static synchronized boolean apothic() {
        // Requires the Blessfulled check to pass as well. An absent mod returns false without
        // caching anything.
        if (!IntegrationMods.present("attributeslib") || !blessfulled()) return false;
        if (apothic == null) apothic = check("dev/shadowsoffire/attributeslib/impl/AttributeEvents", ColorTransformer::critical);
        return apothic;
    }

    private static boolean check(String path, Consumer<ClassNode> inspector) {
        try (InputStream input = Compatibility.class.getClassLoader().getResourceAsStream(path + ".class")) {
            if (input == null) {
                warn(path, "class unavailable");
                return false;
            }
            ClassNode node = new ClassNode();
            // Flags 0 parse the whole class, including method code, for the inspector.
            new ClassReader(input).accept(node, 0);
            inspector.accept(node);
            return true;
        } catch (IOException | RuntimeException e) {
            warn(path, e.getMessage());
            return false;
        }
    }

    private static void warn(String id, String reason) {
        System.getLogger("VeltaVio").log(System.Logger.Level.WARNING, "Skipped incompatible integration for " + id + ": " + reason);
    }
}
