/*
 * Plays hits through the shared Game with accumulate_damage on, then reads back the popup
 * particles and the text they draw. Some tests feed hand-built HitPackets straight to
 * ClientAccumulation.receive to exercise client grouping alone. The others make a real attack, so
 * the server decides which clients get a packet. Game.reset deletes the config files before each
 * test, so every test starts from defaults with no live popups.
 */
package dev.veltavio;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.veltavio.client.ClientAccumulation;
import dev.veltavio.client.PopupAccumulator;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import net.minecraft.client.gui.Font;
import net.minecraft.client.particle.Particle;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** How the client groups accumulated hits, and which clients the server sends them to. */
class AccumulationTest {
    /**
     * Accumulation is switched on after reset, because reset deletes the common config and reloads
     * its defaults.
     */
    @BeforeEach
    void reset() {
        Game.reset();
        Game.set(Game.COMMON, List.of("accumulate_damage"), true);
    }

    private static List<Particle> particles() {
        return Game.MINECRAFT.f_91061_.particles();
    }

    @Test
    void criticalAndNormalHitsStayApart() {
        Game.attack(4, false, false);
        Game.attack(2, true, false);
        Game.attack(1, false, false);
        // Both normal hits share one group, 4 + 1 = 5.0, while the critical hit of 2 gets its own
        // counter and shows as 3.0.
        assertEquals(List.of("5.0", "3.0"), Game.counters().stream().map(Font.Drawn::text).toList());
    }

    @Test
    void aRemovedPopupIsForgottenOnlyByItsOwnGroup() {
        // The same packet is received several times, and each receive either merges into its
        // group's live popup or creates a new one.
        AccumulationNetwork.HitPacket packet = new AccumulationNetwork.HitPacket(Game.zombie.m_20148_(), 27, 2, 0, 20, 0, 1, 2);
        ClientAccumulation.receive(packet);
        Particle first = particles().get(0);
        // Because m_107274_ is called on the first popup before the next receive, that receive
        // creates a second particle rather than merging.
        first.m_107274_();
        ClientAccumulation.receive(packet);
        Particle second = particles().get(1);
        // The first popup is reported removed while the second is still live, so the group must go
        // on merging into the second one.
        ClientAccumulation.removed((PopupAccumulator) first);
        ClientAccumulation.receive(packet);
        ClientAccumulation.receive(new AccumulationNetwork.HitPacket(null, 27, 2, 0, 20, 0, 1, 2));
        // The first popup stays listed until the next tick, and the second holds the third packet;
        // the packet with a null target added no particle.
        assertEquals(2, particles().size());
        Game.MINECRAFT.tick();
        assertEquals(List.of(second), particles());
        // The surviving popup reads 2 + 2 = 4.0, so the null-target packet added nothing.
        assertEquals("4.0", Game.texts().get(0));
    }

    @Test
    void mergedHitsRerollTheWordOnlyWhenAsked() {
        // A chance of 1.0 gives every on_fire popup a word, so index 1 is always the word drawn
        // after the counter.
        Game.set(Game.CLIENT, List.of("damage_types", "minecraft:on_fire", "expression_chance"), 1.0);
        for (boolean randomize : new boolean[] {false, true}) {
            Game.set(Game.CLIENT, List.of("randomize_accumulated_expressions"), randomize);
            Set<String> words = new HashSet<>();
            for (int hit = 0; hit < 10; hit++) {
                Game.hit(Game.PLAYER, Game.zombie, "minecraft:on_fire", 1);
                words.add(Game.texts().get(1));
            }
            // Ten merged hits show more than one word only when rerolling is on; otherwise the
            // first hit's word stays.
            assertEquals(randomize, words.size() > 1, words.toString());
            while (!particles().isEmpty()) Game.MINECRAFT.tick();
        }
    }

    @Test
    void onlyClientsWithin32BlocksGetTheHit() {
        // 40 blocks lies outside the 32-block radius and 30 lies inside it.
        Game.PLAYER.setPos(0, 0, 40);
        Game.attack(4, false, false);
        assertTrue(particles().isEmpty());
        Game.PLAYER.setPos(0, 0, 30);
        Game.attack(4, false, false);
        assertEquals(1, particles().size());
    }
}
