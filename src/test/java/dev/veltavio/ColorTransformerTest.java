/*
 * Loads real class files from the test class path into ASM trees and runs each ColorTransformer
 * step on them once. A second run on the rewritten tree, or any run on Zombie, must throw
 * IllegalStateException and leave the bytes unchanged. heavier logs instead of throwing, so it is
 * checked by comparing bytes and counting warnings. The private Compatibility.check is reached by
 * reflection to see the exact messages it logs when a target is missing or has the wrong shape.
 */
package dev.veltavio;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import org.junit.jupiter.api.Test;
import org.objectweb.asm.ClassReader;
import org.objectweb.asm.ClassWriter;
import org.objectweb.asm.tree.ClassNode;

/** Each rewriting step refuses a second pass and a class of another shape, leaving the class as it was. */
class ColorTransformerTest {
    /**
     * Zombie has none of the members these steps look for, such as hurtTrigger, so it stands as
     * the wrong-shaped class for every step.
     */
    private static final String ZOMBIE = "net/minecraft/world/entity/monster/Zombie";

    private static ClassNode read(String name) throws IOException {
        try (InputStream input = ClassLoader.getSystemResourceAsStream(name + ".class")) {
            ClassNode node = new ClassNode();
            // With flags of 0 the reader keeps debug info and frames, so serializing the tree
            // again gives comparable bytes.
            new ClassReader(input).accept(node, 0);
            return node;
        }
    }

    private static byte[] bytes(ClassNode node) {
        // With flag 0 the writer computes neither frames nor maxs, so the output mirrors the tree
        // exactly, and even a partial edit changes the bytes.
        ClassWriter writer = new ClassWriter(0);
        node.accept(writer);
        return writer.toByteArray();
    }

    /**
     * A refusal counts only if it is atomic: the step throws and the tree still serializes to the
     * bytes it had before.
     */
    private static void assertRefused(Consumer<ClassNode> step, ClassNode node) {
        byte[] before = bytes(node);
        assertThrows(IllegalStateException.class, () -> step.accept(node));
        assertArrayEquals(before, bytes(node));
    }

    @Test
    void stepsRefuseASecondPassAndAnotherShape() throws IOException {
        // Map.of has no fixed iteration order, which is harmless because each entry reads its own
        // fresh nodes.
        Map<String, Consumer<ClassNode>> steps = Map.of(
                "org/aqutheseal/blessfulled/triggers/DamagePopupTriggers", ColorTransformer::popup,
                "org/aqutheseal/blessfulled/particle/DamagePopupParticle", ColorTransformer::particle,
                "dev/shadowsoffire/attributeslib/impl/AttributeEvents", ColorTransformer::critical,
                "net/minecraft/world/entity/player/Player", ColorTransformer::attack,
                "net/minecraft/world/entity/LivingEntity", ColorTransformer::scope);
        for (Map.Entry<String, Consumer<ClassNode>> step : steps.entrySet()) {
            ClassNode node = read(step.getKey());
            // The first pass must succeed, and its already rewritten node is then the input for
            // the second pass.
            step.getValue().accept(node);
            assertRefused(step.getValue(), node);
            // Each step gets a freshly read Zombie, so an earlier step cannot affect this check.
            assertRefused(step.getValue(), read(ZOMBIE));
        }
    }

    @Test
    void heavierWarnsAndLeavesAnUnsupportedHandler() throws IOException {
        // heavier must not throw: a second pass and a Zombie pass both leave their bytes as they
        // were.
        List<String> warnings = warnings(() -> {
            try {
                ClassNode node = read("com/leclowndu93150/heavier_weapons/network/HitstopServerHandler");
                ColorTransformer.heavier(node);
                byte[] once = bytes(node);
                ColorTransformer.heavier(node);
                assertArrayEquals(once, bytes(node));
                ClassNode zombie = read(ZOMBIE);
                byte[] before = bytes(zombie);
                ColorTransformer.heavier(zombie);
                assertArrayEquals(before, bytes(zombie));
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
        });
        // Across the three heavier calls, exactly two messages reach the VeltaVio logger.
        assertEquals(2, warnings.size());
    }

    @Test
    void compatibilitySkipsAMissingOrReshapedTarget() throws Exception {
        // check is private and static, so it is made accessible and invoked with a null receiver;
        // it returns false when it skips an integration.
        Method check = Compatibility.class.getDeclaredMethod("check", String.class, Consumer.class);
        check.setAccessible(true);
        Consumer<ClassNode> popup = ColorTransformer::popup;
        List<String> warnings = warnings(() -> {
            try {
                assertFalse((Boolean) check.invoke(null, "org/aqutheseal/blessfulled/Missing", popup));
                assertFalse((Boolean) check.invoke(null, ZOMBIE, popup));
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(e);
            }
        });
        // A missing class is reported as class unavailable, while a wrong-shaped class carries the
        // IllegalStateException message from the popup step.
        assertEquals(List.of("Skipped incompatible integration for org/aqutheseal/blessfulled/Missing: class unavailable",
                "Skipped incompatible integration for " + ZOMBIE + ": VeltaVio: unsupported missing method hurtTrigger in " + ZOMBIE),
                warnings);
    }

    private static List<String> warnings(Runnable action) {
        List<String> messages = new ArrayList<>();
        Handler handler = new Handler() {
            @Override
            public void publish(LogRecord record) {
                // getMessage is the raw message before any parameter substitution, and that is the
                // form the expected strings are written in.
                messages.add(record.getMessage());
            }

            @Override
            public void flush() {
            }

            @Override
            public void close() {
            }
        };
        // getLogger returns the same named logger the production code logs to, so the handler sees
        // its records.
        Logger logger = Logger.getLogger("VeltaVio");
        logger.addHandler(handler);
        try {
            action.run();
        } finally {
            // The handler is removed in finally, so a failing assertion inside the action does not
            // leave it collecting messages in later tests.
            logger.removeHandler(handler);
        }
        return messages;
    }
}
