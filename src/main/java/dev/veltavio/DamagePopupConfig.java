/*
 * Declares the mod's common config as a Forge spec and keeps a volatile copy of each value for
 * fast reads. The static block defines six entries and builds SPEC once. onConfig copies the
 * loaded values into the cached fields, and the package-private getters return those fields. Until
 * onConfig first runs, the getters return the field initializers, which match the spec defaults.
 */
package dev.veltavio;

import net.minecraftforge.common.ForgeConfigSpec;
import net.minecraftforge.fml.event.config.ModConfigEvent;

public final class DamagePopupConfig {
    public static final String FILE_NAME = "veltavio-common.toml";
    public static final ForgeConfigSpec SPEC;

    /**
     * Handles into the spec; their get() reads the loaded file, so the rest of the package reads
     * the cached fields instead.
     */
    private static final ForgeConfigSpec.BooleanValue ALL_DAMAGE_SOURCES;
    private static final ForgeConfigSpec.BooleanValue PLAYER_POPUPS;
    private static final ForgeConfigSpec.BooleanValue PLAYER_DAMAGE_POPUPS;
    private static final ForgeConfigSpec.BooleanValue PLAYER_HEAL_POPUPS;
    private static final ForgeConfigSpec.BooleanValue ACCUMULATE_DAMAGE;
    private static final ForgeConfigSpec.IntValue ACCUMULATION_IDLE_TICKS;

    // Cached values, refreshed from the spec whenever the config is loaded or reloaded.
    private static volatile boolean allDamageSources;
    private static volatile boolean playerPopups;
    /**
     * Initialized to true to match the defaults defined below, so reads before the first load
     * agree with a fresh config file.
     */
    private static volatile boolean playerDamagePopups = true;
    private static volatile boolean playerHealPopups = true;

    private static volatile boolean accumulateDamage;
    /**
     * Matches the default of 20 given to defineInRange, where the allowed range is 5 to 200.
     */
    private static volatile int idleTicks = 20;

    private DamagePopupConfig() {}

    static {
        // The order of the define calls sets the order of entries in the generated file.
        var builder = new ForgeConfigSpec.Builder();

        ALL_DAMAGE_SOURCES = builder
                .comment(
                        "Show damage popups for all damage sources, including mobs, summons and environmental damage.",
                        "False keeps Blessfulled's player-attacker filter. Healing is unaffected.",
                        "Applied by the server, including the integrated server in single player.",
                        "Enabling this can increase popup traffic and the number of particles clients render."
                )
                .define("all_damage_sources", false);

        // This class stores player_popups and the two player settings independently; the gating
        // described in the comment is left to the code that reads them.
        PLAYER_POPUPS = builder
                .comment(
                        "Show popups when a player is the one taking damage or being healed.",
                        "False keeps the existing behaviour: damage popups on players follow all_damage_sources and healing popups are never shown for players.",
                        "player_damage_popups and player_heal_popups only take effect while this is true.",
                        "Applied by the server, including the integrated server in single player."
                )
                .define("player_popups", false);

        PLAYER_DAMAGE_POPUPS = builder
                .comment(
                        "Only used while player_popups is true. Show damage popups on players, from any damage source.",
                        "False hides damage popups on players, even if all_damage_sources is true."
                )
                .define("player_damage_popups", true);

        PLAYER_HEAL_POPUPS = builder
                .comment(
                        "Only used while player_popups is true. Show healing popups on players."
                )
                .define("player_heal_popups", true);

        ACCUMULATE_DAMAGE = builder
                .comment(
                        "Add matching hits to an active popup instead of spawning another one.",
                        "Groups by target and exact damage type; critical and ordinary hits stay separate.",
                        "Works independently of all_damage_sources. Applied by the server."
                )
                .define("accumulate_damage", false);

        // For example, a value of 100 keeps a popup for about five seconds after its last matching
        // hit.
        ACCUMULATION_IDLE_TICKS = builder
                .comment("Popup lifetime after its most recent matching hit, in client ticks (20 ticks is about one second).")
                .defineInRange("accumulation_idle_ticks", 20, 5, 200);

        // build() must come after every define call, because entries added later would not be part
        // of SPEC.
        SPEC = builder.build();
    }

    public static void onConfig(ModConfigEvent event) {
        // Events for other config specs are ignored, so only this spec refreshes the cache.
        if (event.getConfig().getSpec() != SPEC) {
            return;
        }

        // Each field is written separately, so a thread reading during a reload may briefly see a
        // mix of old and new values.
        allDamageSources = ALL_DAMAGE_SOURCES.get();
        playerPopups = PLAYER_POPUPS.get();
        playerDamagePopups = PLAYER_DAMAGE_POPUPS.get();
        playerHealPopups = PLAYER_HEAL_POPUPS.get();
        accumulateDamage = ACCUMULATE_DAMAGE.get();
        idleTicks = ACCUMULATION_IDLE_TICKS.get();
    }

    /**
     * Getters are package-private and return cached values without touching the spec.
     */
    static boolean accumulate() {
        return accumulateDamage;
    }

    static int idleTicks() {
        return idleTicks;
    }

    static boolean allSources() {
        return allDamageSources;
    }

    static boolean playerPopups() {
        return playerPopups;
    }

    static boolean playerDamage() {
        return playerDamagePopups;
    }

    static boolean playerHeal() {
        return playerHealPopups;
    }
}
