/*
 * Each test drives one feature through the shared Game with real hits or config writes. It then
 * reads back drawn popups, played sounds, hitstops or the config files. Game.set rewrites a file
 * and reloads the configs, so later assertions see the new value, and Game.reset restores defaults
 * before each test. One test also starts a separate JVM with the same class path and an empty mod
 * list, to show that without Blessfulled the mod neither draws popups nor writes config files.
 */
package dev.veltavio;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.leclowndu93150.heavier_weapons.network.HitstopServerHandler;

import dev.veltavio.client.PopupAccumulator;
import dev.veltavio.mixin.ColorsMixinPlugin;

import java.io.File;
import java.lang.management.ManagementFactory;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.gui.Font;
import net.minecraft.sounds.SoundEvents;
import net.minecraftforge.fml.ModLoader;
import net.minecraftforge.fml.config.ModConfig;
import net.minecraftforge.fml.loading.FMLLoader;

import org.aqutheseal.blessfulled.BSClientConfig;
import org.aqutheseal.blessfulled.particle.DamagePopupParticle;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** One test for each job, played through the game as the stand-in launcher joins the mod to it. */
class JobsTest {
    @BeforeEach
    void reset() {
        Game.reset();
    }

    @Test
    void modStartRegistersBothConfigsAndForwardsTheirEvents() throws Exception {
        // A non-null root shows that veltavio is loaded as a mod file described by mods.toml.
        assertNotNull(FMLLoader.getLoadingModList().getModFileById("veltavio").root(), "veltavio comes from mods.toml");
        List<String> registered = ModLoader.configs().stream().map(config -> config.getType() + " " + config.getFileName()).toList();
        // Registration order is part of the contract: COMMON comes before CLIENT.
        assertEquals(List.of("COMMON veltavio-common.toml", "CLIENT veltavio-client.toml"), registered);
        Game.set(Game.COMMON, List.of("all_damage_sources"), true);
        // This passes only if the reload triggered by Game.set reaches DamagePopupConfig, and the
        // next check needs the same for PopupConfig.
        assertTrue(DamagePopupConfig.allSources());
        Game.set(Game.CLIENT, List.of("randomize_accumulated_expressions"), true);
        assertTrue(PopupConfig.randomizeAccumulatedExpressions());

        // A fresh temporary game directory means any file found in its config folder was written
        // by the child run.
        Path game = Files.createTempDirectory("veltavio-none");
        List<String> command = new ArrayList<>(List.of(Path.of(System.getProperty("java.home"), "bin", "java").toString()));
        // The child gets the same -javaagent arguments as this JVM, so it runs under the same
        // agents.
        ManagementFactory.getRuntimeMXBean().getInputArguments().stream().filter(arg -> arg.startsWith("-javaagent")).forEach(command::add);
        // An empty fml.mods leaves Blessfulled out, and the Main arguments make the player hit the
        // zombie for 5 on_fire damage.
        command.addAll(List.of("-Dfml.mods=", "-Dfml.gameDir=" + game, "-cp", System.getProperty("java.class.path"),
                "net.minecraft.client.main.Main", "hit", "player", "zombie", "minecraft:on_fire", "5"));
        Process process = new ProcessBuilder(command).redirectErrorStream(true).start();
        // All output is read before waitFor, so the child cannot stall on a full pipe; stderr is
        // merged into the same stream.
        String output = new String(process.getInputStream().readAllBytes());
        assertEquals(0, process.waitFor(), output);
        // The only output is the echoed command, so the hit drew no popup.
        assertEquals("> hit player zombie minecraft:on_fire 5", output.strip(), "no popup without Blessfulled");
        // Files.list throws if the folder is missing, so the child must still create config while
        // leaving it empty.
        try (var files = Files.list(game.resolve("config"))) {
            assertEquals(0, files.count(), "no config files without Blessfulled");
        }
    }

    @Test
    void integrationChecksPassForTheInstalledMods() {
        assertTrue(Compatibility.blessfulled());
        assertTrue(Compatibility.apothic());
    }

    @Test
    void mixinsAreSelectedForTheInstalledModsAndTheirTargetsRewritten() {
        // The order of the names matters, as does each integration's mixin being present.
        assertEquals(List.of("PopupMixin", "PopupParticleMixin", "ApothicCriticalMixin", "DamageScopeMixin",
                "AttackSoundMixin", "HeavierWeaponsMixin"), new ColorsMixinPlugin().getMixins());
        // After its mixin is applied, Blessfulled's particle class implements PopupAccumulator.
        assertTrue(PopupAccumulator.class.isAssignableFrom(DamagePopupParticle.class));
        // On a server dist the client-only particle mixin is left out; finally restores client, so
        // later tests run as before.
        System.setProperty("fml.dist", "server");
        try {
            assertFalse(new ColorsMixinPlugin().getMixins().contains("PopupParticleMixin"));
        } finally {
            System.setProperty("fml.dist", "client");
        }
    }

    @Test
    void allDamageSourcesShowsMobDamageButNotMobHealing() {
        // By default, a mob hitting the player shows no popup.
        Game.hit(Game.zombie, Game.PLAYER, "minecraft:mob_attack", 3);
        assertEquals(List.of(), Game.texts());
        Game.set(Game.COMMON, List.of("all_damage_sources"), true);
        Game.hit(Game.zombie, Game.PLAYER, "minecraft:mob_attack", 3);
        // The fall hit has a null attacker, and the m_5634_ call on the zombie adds no popup.
        Game.hit(null, Game.zombie, "minecraft:fall", 2);
        Game.zombie.m_5634_(1);
        List<String> texts = Game.texts();
        // The texts are 3.0, a native melee word for the mob attack, then 2.0 with no word for the
        // fall, three in all.
        assertEquals(List.of("3.0", "2.0"), List.of(texts.get(0), texts.get(2)));
        assertTrue(BSClientConfig.meleeExpressions.contains(texts.get(1)));
        assertEquals(3, texts.size());
    }

    @Test
    void damageTypesTakeTheirPaletteColours() {
        // Counters come back in hit order, one per damage type.
        Game.hit(Game.PLAYER, Game.zombie, "minecraft:on_fire", 5);
        Game.hit(Game.PLAYER, Game.zombie, "minecraft:player_explosion", 4);
        List<Font.Drawn> drawn = Game.counters();
        assertEquals(0xFF7700, Game.rgb(drawn.get(0)));
        // The outline colour is masked to RGB, just as rgb masks the main colour.
        assertEquals(0x833D00, drawn.get(0).outline() & 0xFFFFFF);
        assertEquals(0xFFBB29, Game.rgb(drawn.get(1)));
        assertEquals(0x9C6500, drawn.get(1).outline() & 0xFFFFFF);
    }

    @Test
    void customEntriesAndDisabledColours() {
        Game.set(Game.CLIENT, List.of("damage_types", "minecraft:player_attack", "main_colour"), "#123456");
        // The overridden player_attack entry colours a plain melee counter.
        Game.attack(4, false, false);
        assertEquals(0x123456, Game.rgb(Game.drawn().get(0)));
        // With custom colours off, the fire counter, at index 1 after the earlier attack, falls
        // back to white. The Apothic critical at index 2 still gets Blessfulled's critical colour.
        Game.set(Game.CLIENT, List.of("custom_colours_enabled"), false);
        Game.hit(Game.PLAYER, Game.zombie, "minecraft:on_fire", 5);
        Game.attack(4, false, true);
        List<Font.Drawn> counters = Game.counters();
        assertEquals(0xFFFFFF, Game.rgb(counters.get(1)), "Blessfulled's own colour");
        assertEquals(BSClientConfig.criticalColor.asNum(), counters.get(2).colour(), "the critical colour stays");
    }

    @Test
    void expressionsComeFromTheEntryThenTheNativeLists() {
        Game.set(Game.CLIENT, List.of("damage_types", "minecraft:on_fire", "expression_chance"), 1.0);
        // A chance of 1.0 and a single word make the fire popup always show HOT!.
        Game.set(Game.CLIENT, List.of("damage_types", "minecraft:on_fire", "expressions"), List.of("HOT!"));
        Game.hit(Game.PLAYER, Game.zombie, "minecraft:on_fire", 5);
        Game.attack(4, false, true);
        // A melee chance of 0 removes the native word, so the last drawing is the third counter
        // alone.
        Game.set(Game.CLIENT, List.of("native_expressions", "melee_chance"), 0.0);
        Game.attack(4, false, false);
        List<String> texts = Game.texts();
        // The drawings run as fire counter, HOT!, critical counter, then a word from the critical
        // melee list.
        assertEquals("HOT!", texts.get(1));
        assertTrue(BSClientConfig.critMeleeExpressions.contains(texts.get(3)), "the critical swap");
        assertEquals("4.0", texts.get(texts.size() - 1), "no native word at chance 0");
    }

    @Test
    void apothicCriticalTakesTheCriticalColourAndPlaysTheSoundOnce() {
        Game.attack(4, false, true);
        Font.Drawn counter = Game.drawn().get(0);
        // An Apothic critical on a base of 4 shows 6.0.
        assertEquals("6.0", counter.text());
        assertEquals(BSClientConfig.criticalColor.asNum(), counter.colour());
        // Each sound plays once, the strong attack before f_12313_.
        assertEquals(List.of(SoundEvents.PLAYER_ATTACK_STRONG, SoundEvents.f_12313_), Game.LEVEL.takeSounds());
    }

    @Test
    void apothicCriticalCausesAHitstop() {
        Game.attack(4, false, false);
        assertEquals(List.of(), HitstopServerHandler.takeHitstops());
        Game.attack(4, false, true);
        // Only the Apothic critical queues a hitstop, exactly one.
        assertEquals(1, HitstopServerHandler.takeHitstops().size());
    }

    @Test
    void accumulatedHitsMergeUntilThePopupIsGone() {
        Game.set(Game.COMMON, List.of("accumulate_damage"), true);
        // With a 10-tick idle window, hits of 4, 3 and 2 merge into 9.0, even with a tick between
        // the first two.
        Game.set(Game.COMMON, List.of("accumulation_idle_ticks"), 10);
        Game.attack(4, false, false);
        Game.MINECRAFT.tick();
        Game.attack(3, false, false);
        Game.attack(2, false, false);
        assertEquals("9.0", Game.texts().get(0));
        assertEquals(1, Game.MINECRAFT.f_91061_.particles().size());
        // Eleven ticks pass one beyond the idle window, so the popup is gone and the next hit
        // starts a new group at 1.0.
        for (int tick = 0; tick < 11; tick++) Game.MINECRAFT.tick();
        assertEquals(List.of(), Game.texts(), "gone after accumulation_idle_ticks");
        Game.attack(1, false, false);
        assertEquals("1.0", Game.texts().get(0));
    }

    @Test
    void groupedPopupsFadeByPopupAnimation() {
        // This attack lands before accumulation is on, so its popup is ungrouped, while the fire
        // hit below is grouped.
        Game.attack(4, false, false);
        Game.set(Game.COMMON, List.of("accumulate_damage"), true);
        Game.hit(Game.PLAYER, Game.zombie, "minecraft:on_fire", 5);
        for (int tick = 0; tick < 18; tick++) Game.MINECRAFT.tick();
        List<Font.Drawn> drawn = Game.drawn();
        // Index 0 is the ungrouped counter and 1 its word; index 2 is the grouped counter.
        assertEquals(255, drawn.get(0).colour() >>> 24, "ungrouped keeps Blessfulled's timing");
        // The scale is 0.025 × (1 + 12/30) = 0.035.
        assertEquals(0.025F * (1 + 12F / 30), drawn.get(0).scale(), 1e-6);
        // Alpha is round(255 × 2/10) = 51 for the grouped popup.
        assertEquals(Math.round(255 * 2 / 10F), drawn.get(2).colour() >>> 24, "grouped fades");
        // The scale is 0.025 × (1 + 4/30) ≈ 0.02833.
        assertEquals(0.025F * (1 + 4F / 30), drawn.get(2).scale(), 1e-6, "at time 26 of 30");
    }

    @Test
    void commonConfigIsWrittenAndOutOfRangeValuesReset() throws Exception {
        // Game.reset deleted the file and the reload wrote it back with its comments and defaults.
        String file = Files.readString(Game.COMMON);
        assertTrue(file.contains("#Show damage popups for all damage sources"));
        assertTrue(file.contains("accumulation_idle_ticks = 20"));
        // 500 is out of range, so the value falls back to 20 and the file is rewritten with it.
        Game.set(Game.COMMON, List.of("accumulation_idle_ticks"), 500);
        assertEquals(20, DamagePopupConfig.idleTicks());
        assertTrue(Files.readString(Game.COMMON).contains("accumulation_idle_ticks = 20"));
    }

    @Test
    void clientConfigRestoresEntriesAndAppliesCustomOnes() throws Exception {
        // The tab indentation must match exactly, since the check is a plain substring search.
        String entry = "[damage_types.\"minecraft:on_fire\"]\n\t\tmain_colour = \"#FF7700\"";
        assertTrue(Files.readString(Game.CLIENT).contains(entry));
        // Replacing the on_fire table with a string is undone on reload, which writes the default
        // table back.
        Game.set(Game.CLIENT, List.of("damage_types", "minecraft:on_fire"), "gone");
        Game.set(Game.CLIENT, List.of("damage_types", "mymod:zap", "main_colour"), "#ABCDEF");
        assertTrue(Files.readString(Game.CLIENT).contains(entry), "restored");
        // The custom id gets a code from customCodes, and its parsed colour is compared without
        // alpha.
        assertEquals(0xABCDEF, PopupConfig.settings(PopupConfig.customCodes().get("mymod:zap")).main().asNum() & 0xFFFFFF);
    }
}
