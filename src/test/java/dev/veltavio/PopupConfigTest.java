/*
 * Writes single bad or custom values into the client config and reads the resolved
 * PopupConfig.Settings, to show that each bad field falls back on its own. It also checks that
 * reloading saves the file only when normalizing changed something.
 */
package dev.veltavio;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.util.List;

import net.minecraftforge.fml.ModLoader;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** The client config's field fallbacks and when normalizing saves the file. */
class PopupConfigTest {
    /**
     * Reaching Game.code here runs Game's static initializer, which starts the game before any
     * test.
     */
    private static final int FIRE = Game.code("minecraft:on_fire");

    @BeforeEach
    void reset() {
        Game.reset();
    }

    private static void setFire(String field, Object value) {
        Game.set(Game.CLIENT, List.of("damage_types", "minecraft:on_fire", field), value);
    }

    @Test
    void badFieldsFallBackOneByOne() {
        // Each field is bad in its own way: a short hex colour, a critical name in the outline,
        // and a chance above 1.
        setFire("main_colour", "#FF77");
        setFire("outline_colour", "blessfulled_critical");
        setFire("expression_chance", 1.5);
        // The empty, blank, 129-character and non-string items are dropped, and only OK! survives.
        setFire("expressions", List.of("", "   ", "X".repeat(129), 5, "OK!"));
        PopupConfig.Settings fire = PopupConfig.settings(FIRE);
        // Failed fields fall back to the entry's defaults one by one, while valid fields are kept.
        assertEquals(0xFFFF7700, fire.main().asNum());
        assertEquals(0xFF833D00, fire.outline().asNum());
        assertEquals(0.4, fire.chance());
        assertArrayEquals(new String[] {"OK!"}, fire.words());
        // NaN is rejected like 1.5, but blessfulled_critical is accepted as a main colour, giving
        // critical true and a null main.
        setFire("expression_chance", Double.NaN);
        setFire("main_colour", "blessfulled_critical");
        fire = PopupConfig.settings(FIRE);
        assertEquals(0.4, fire.chance());
        assertTrue(fire.critical());
        assertNull(fire.main());
    }

    @Test
    void customEntriesNeedATableAndAnId() {
        // A non-table value and an id with a space are both ignored, while an id containing a
        // slash is accepted.
        Game.set(Game.CLIENT, List.of("damage_types", "mymod:zap"), "not a table");
        Game.set(Game.CLIENT, List.of("damage_types", "Bad Id", "main_colour"), "#ABCDEF");
        Game.set(Game.CLIENT, List.of("damage_types", "mymod:fire/burn", "expressions"), List.of("ZAP!"));
        assertEquals(List.of("mymod:fire/burn"), List.copyOf(PopupConfig.customCodes().keySet()));
        PopupConfig.Settings custom = PopupConfig.settings(PopupConfig.customCodes().get("mymod:fire/burn"));
        // A custom entry that sets only expressions keeps native colours, the default chance of
        // 0.4 and no critical.
        assertNull(custom.main(), "native colours");
        assertNull(custom.outline());
        assertEquals(0.4, custom.chance());
        assertFalse(custom.critical());
    }

    @Test
    void normalizeSavesOnlyWhenSomethingChanged() throws Exception {
        // This text differs from the saved form only in spacing around one equals sign.
        String tidy = Files.readString(Game.CLIENT).replace("custom_colours_enabled = true", "custom_colours_enabled=true");
        Files.writeString(Game.CLIENT, tidy);
        ModLoader.reloadConfigs();
        // The reload left the file byte-identical, so normalizing did not save.
        assertEquals(tidy, Files.readString(Game.CLIENT), "nothing changed, nothing saved");
        // Dropping a comment line is a change, so the reload saves, which also restores the
        // standard spacing.
        Files.writeString(Game.CLIENT, tidy.replace("\t\t# #RRGGBB or native for Blessfulled's calculated outline.\n", ""));
        ModLoader.reloadConfigs();
        String saved = Files.readString(Game.CLIENT);
        assertTrue(saved.contains("custom_colours_enabled = true"));
        assertTrue(saved.contains("# #RRGGBB or native for Blessfulled's calculated outline."));
    }
}
