/*
 * Measures how often ColorRuntime.expression yields a word at a configured chance, and checks that
 * popups show only their amounts when Blessfulled's native melee word lists are empty.
 */
package dev.veltavio;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;

import net.minecraft.util.RandomSource;

import org.aqutheseal.blessfulled.BSClientConfig;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** How often words show, and popups whose native word list is empty. */
class ExpressionTest {
    @BeforeEach
    void reset() {
        Game.reset();
    }

    @Test
    void anEntrysChanceIsAUniformDraw() {
        Game.set(Game.CLIENT, List.of("damage_types", "minecraft:on_fire", "expression_chance"), 0.25);
        // The encoded form is the flag bit plus the palette code, with base type 0.
        int fire = 0x80000000 | Game.code("minecraft:on_fire");
        // The fixed seed makes all 4000 draws repeatable, so the 0.03 tolerance around an expected
        // 1000 shown words cannot flake.
        RandomSource random = RandomSource.create(42);
        int shown = 0;
        for (int draw = 0; draw < 4000; draw++)
            if (!ColorRuntime.expression("", fire, random).isEmpty()) shown++;
        assertEquals(0.25, shown / 4000.0, 0.03);
    }

    @Test
    void anEmptyNativeListGivesNoWord() {
        List<String> melee = BSClientConfig.meleeExpressions;
        List<String> critical = BSClientConfig.critMeleeExpressions;
        BSClientConfig.meleeExpressions = List.of();
        BSClientConfig.critMeleeExpressions = List.of();
        // These are static lists shared by every test, so finally restores them even when an
        // assertion fails.
        try {
            Game.attack(4, false, false);
            Game.attack(4, false, true);
            // Only counters are drawn: 4.0 for the normal hit and 6.0 for the Apothic critical of
            // 4.
            assertEquals(List.of("4.0", "6.0"), Game.texts());
        } finally {
            BSClientConfig.meleeExpressions = melee;
            BSClientConfig.critMeleeExpressions = critical;
        }
    }
}
