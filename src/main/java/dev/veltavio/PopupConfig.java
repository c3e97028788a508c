/*
 * Builds the client spec from the tree returned by DefaultPopupConfig.create, so default values
 * and comments come from that one tree. On each load, onConfig normalizes the damage_types table,
 * turns every entry into Settings and publishes them, with the global switches and chances, as a
 * single Snapshot. Palette entries take the first indices in defaultPalette iteration order, and
 * custom entries follow, mapped by key in customCodes. Until the first load, each accessor returns
 * its own fallback instead of reading config.
 */
package dev.veltavio;

import com.electronwill.nightconfig.core.CommentedConfig;
import com.electronwill.nightconfig.core.UnmodifiableConfig;
import com.electronwill.nightconfig.core.file.CommentedFileConfig;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import net.minecraftforge.common.ForgeConfigSpec;
import net.minecraftforge.fml.event.config.ModConfigEvent;

import org.aqutheseal.blessfulled.util.BSColor;

/**
 * Hot-reloadable client configuration, mirrored into an immutable snapshot on every load.
 *
 * <p>Every load or reload compares the damage-type entries against the default tree, restores
 * missing entries and fields, resets their comments to the defaults, and saves the file once
 * when anything changed.
 */
public final class PopupConfig {
    public static final String FILE_NAME = "veltavio-client.toml";
    public static final ForgeConfigSpec SPEC;
    private static final ForgeConfigSpec.BooleanValue CUSTOM_COLOURS_ENABLED;
    private static final ForgeConfigSpec.BooleanValue RANDOMIZE_ACCUMULATED_EXPRESSIONS;
    private static final ForgeConfigSpec.DoubleValue MELEE_CHANCE;
    private static final ForgeConfigSpec.DoubleValue CRIT_MELEE_CHANCE;
    private static final ForgeConfigSpec.DoubleValue CRIT_ARROW_CHANCE;
    private static final ForgeConfigSpec.ConfigValue<UnmodifiableConfig> DAMAGE_TYPES;
    /**
     * Replaced as a whole on each load, so a reader that copies the field once sees one consistent
     * set of values; it is null before the first load.
     */
    private static volatile Snapshot snapshot;

    /**
     * values holds palette entries first, then custom ones; custom maps each custom key to its
     * index in values.
     */
    private record Snapshot(boolean colours, boolean randomize, Settings[] values, Map<String, Integer> custom,
                            double melee, double critical, double arrow) {
    }

    /**
     * main or outline is null when the resolved value is "native" or "blessfulled_critical",
     * because parse returns null for non-hex text.
     */
    record Settings(BSColor main, BSColor outline, boolean critical, double chance, String[] words) {
    }

    static {
        CommentedConfig defaults = DefaultPopupConfig.create();
        ForgeConfigSpec.Builder builder = new ForgeConfigSpec.Builder();
        CUSTOM_COLOURS_ENABLED = builder.comment(defaults.getComment("custom_colours_enabled"))
            .define("custom_colours_enabled",
                (boolean) defaults.<Boolean>get("custom_colours_enabled"));
        // Only the comment comes from the default tree; the default value is fixed at false here.
        RANDOMIZE_ACCUMULATED_EXPRESSIONS = builder.comment(defaults.getComment("randomize_accumulated_expressions"))
            .define("randomize_accumulated_expressions", false);
        builder.comment(defaults.getComment("native_expressions")).push("native_expressions");
        // The three chances sit in the native_expressions table, and the spec limits each to 0..1.
        MELEE_CHANCE = builder.defineInRange("melee_chance",
            defaults.<Number>get(List.of("native_expressions", "melee_chance")).doubleValue(), 0.0D, 1.0D);
        CRIT_MELEE_CHANCE = builder.defineInRange("critical_melee_chance",
            defaults.<Number>get(List.of("native_expressions", "critical_melee_chance")).doubleValue(), 0.0D, 1.0D);
        CRIT_ARROW_CHANCE = builder.defineInRange("critical_arrow_chance",
            defaults.<Number>get(List.of("native_expressions", "critical_arrow_chance")).doubleValue(), 0.0D, 1.0D);
        builder.pop();
        // The whole damage_types table is one value whose validator accepts any table; field-level
        // checks happen later in normalize and settings.
        DAMAGE_TYPES = builder.define("damage_types", defaults(), o -> o instanceof UnmodifiableConfig);
        SPEC = builder.build();
    }

    private PopupConfig() {
    }

    /**
     * Calls DefaultPopupConfig.create on every call instead of caching the tree.
     */
    private static CommentedConfig defaults() {
        return DefaultPopupConfig.create().get("damage_types");
    }

    /**
     * Example: r=255, g=128, b=0 gives "#FF8000"; Locale.ROOT keeps the formatting independent of
     * the user's locale.
     */
    private static String hex(BSColor color) {
        return String.format(Locale.ROOT, "#%02X%02X%02X", color.r(), color.g(), color.b());
    }

    /**
     * Needs "#" plus exactly six hex digits in either case: "#ff8000" passes, while "#fff" and
     * "ff8000" fail.
     */
    private static boolean validHex(Object value) {
        return value instanceof String text && text.matches("#[0-9a-fA-F]{6}");
    }

    private static boolean validMain(Object value) {
        return validHex(value) || "native".equals(value) || "blessfulled_critical".equals(value);
    }

    private static boolean validOutline(Object value) {
        return validHex(value) || "native".equals(value);
    }

    /**
     * Expects text already accepted by validMain or validOutline. Example: "#FF8000" gives rgb
     * 0xFF8000, so rgb>>>16 = 255 (no mask needed for a 24-bit value), (rgb>>>8)&0xFF = 128 and
     * rgb&0xFF = 0; the first argument is always 255.
     */
    private static BSColor parse(String value) {
        if (!value.startsWith("#")) return null;
        int rgb = Integer.parseInt(value.substring(1), 16);
        return new BSColor(255, rgb >>> 16, rgb >>> 8 & 0xFF, rgb & 0xFF);
    }

    public static void onConfig(ModConfigEvent event) {
        // normalize runs before parsing, so restored defaults are already in place when settings
        // reads them.
        if (event.getConfig().getSpec() != SPEC) return;
        UnmodifiableConfig root = DAMAGE_TYPES.get();
        boolean changed = normalize(root);
        // Parse every palette entry independently; invalid fields fall back to the shipped
        // colours. The critical entry falls back to Blessfulled's own critical style.
        List<Settings> ordered = new ArrayList<>();
        // Index i in the snapshot is the i-th key of defaultPalette, and settings(int) relies on
        // that ordering. A palette entry with no outline falls back to "native".
        for (var entry : ColorRuntime.defaultPalette().entrySet()) {
            ordered.add(settings(fields(root.valueMap().get(entry.getKey())),
                entry.getKey().equals("attributeslib:critical") ? "blessfulled_critical" : hex(entry.getValue().main()),
                entry.getValue().outline() == null ? "native" : hex(entry.getValue().outline())));
        }
        Map<String, Integer> custom = new HashMap<>();
        for (var entry : root.valueMap().entrySet()) {
            String key = entry.getKey();
            // Keys must look like "namespace:path", for example "mymod:fire_damage". Palette keys
            // and non-table values are skipped.
            if (ColorRuntime.defaultPalette().containsKey(key) || !key.matches("[a-z0-9_.-]+:[a-z0-9/._-]+")
                || !(entry.getValue() instanceof UnmodifiableConfig)) continue;
            // Custom entries use the same field rules but fall back to native colours.
            custom.put(key, ordered.size());
            ordered.add(settings(fields(entry.getValue()), "native", "native"));
        }
        snapshot = new Snapshot(CUSTOM_COLOURS_ENABLED.get(), RANDOMIZE_ACCUMULATED_EXPRESSIONS.get(),
            ordered.toArray(Settings[]::new), Map.copyOf(custom),
            MELEE_CHANCE.get(), CRIT_MELEE_CHANCE.get(), CRIT_ARROW_CHANCE.get());
        // The file is saved only after the snapshot is published, only when normalize changed
        // something, and only when the data is file-backed.
        if (changed && event.getConfig().getConfigData() instanceof CommentedFileConfig) event.getConfig().save();
    }

    /**
     * Restores missing default entries and fields, resets their comments to the defaults and
     * returns whether anything changed.
     */
    private static boolean normalize(UnmodifiableConfig actualConfig) {
        // A config without comment support is left as it is and counts as unchanged.
        if (!(actualConfig instanceof CommentedConfig actual)) return false;
        boolean changed = false;
        CommentedConfig defaults = defaults();
        for (String key : ColorRuntime.defaultPalette().keySet()) {
            Object value = actual.valueMap().get(key);
            // A missing entry, or one holding a non-table value, is replaced by the whole default
            // entry.
            if (!(value instanceof CommentedConfig)) {
                value = defaults.valueMap().get(key);
                actual.set(List.of(key), value);
                changed = true;
            }
            CommentedConfig entry = (CommentedConfig)value;
            // Only fields present in the default entry are restored; extra user fields are kept.
            for (String field : fields(defaults.valueMap().get(key)).keySet()) {
                if (!entry.valueMap().containsKey(field)) {
                    entry.set(field, fields(defaults.valueMap().get(key)).get(field));
                    changed = true;
                }
                // Field comments are forced back to the defaults, and removed when the default has
                // none. A user edit to a comment therefore counts as a change and triggers a save.
                String comment = ((CommentedConfig)defaults.valueMap().get(key)).getComment(field);
                if (!Objects.equals(entry.getComment(field), comment)) {
                    if (comment == null) entry.removeComment(field);
                    else entry.setComment(field, comment);
                    changed = true;
                }
            }
            // The same reset is applied to the comment on the entry itself.
            String comment = defaults.getComment(List.of(key));
            if (!Objects.equals(actual.getComment(List.of(key)), comment)) {
                if (comment == null) actual.removeComment(List.of(key));
                else actual.setComment(List.of(key), comment);
                changed = true;
            }
        }
        return changed;
    }

    private static Settings settings(Map<String, Object> fields, String fallbackMain, String fallbackOutline) {
        Object mainValue = fields.get("main_colour");
        Object outlineValue = fields.get("outline_colour");
        String main = validMain(mainValue) ? (String)mainValue : fallbackMain;
        String outline = validOutline(outlineValue) ? (String)outlineValue : fallbackOutline;
        // Any missing, non-numeric, non-finite or out-of-range chance becomes 0.4; for example,
        // 1.5 gives 0.4.
        double chance = fields.get("expression_chance") instanceof Number number
            && Double.isFinite(number.doubleValue()) && number.doubleValue() >= 0D && number.doubleValue() <= 1D
            ? number.doubleValue() : 0.4D;
        // Non-string, blank or longer-than-128-character words are dropped. A value that is not a
        // list gives an empty array.
        String[] words = fields.get("expressions") instanceof List<?> values
            ? values.stream().filter(String.class::isInstance).map(String.class::cast)
            .filter(word -> !word.isBlank() && word.length() <= 128).toArray(String[]::new) : new String[0];
        // critical is derived from the resolved main value, so a palette entry whose fallback is
        // "blessfulled_critical" is also critical when its own value is invalid.
        return new Settings(parse(main), parse(outline), "blessfulled_critical".equals(main), chance, words);
    }

    private static Map<String, Object> fields(Object value) {
        // A non-table value gives an empty map, so every lookup misses and all fallbacks apply.
        return value instanceof UnmodifiableConfig config ? config.valueMap() : Map.of();
    }

    static Map<String, Integer> customCodes() {
        Snapshot current = snapshot;
        return current == null ? Map.of() : current.custom;
    }

    // Source types: 0 melee, 1 critical melee, 4 arrow.
    static double nativeChance(int sourceType, boolean critical) {
        Snapshot current = snapshot;
        if (current == null) return 1.0D;
        // The arrow check comes first, so type 4 uses the arrow chance even when critical.
        // Example: (0, true) gives the critical chance, and an unlisted type such as 2 gives 1.0.
        return sourceType == 4 ? current.arrow
            : critical || sourceType == 1 ? current.critical
            : sourceType == 0 ? current.melee : 1.0D;
    }

    static Settings settings(int index) {
        Snapshot current = snapshot;
        // Returns null before the first load and for any index outside the snapshot.
        return current == null || index < 0 || index >= current.values.length ? null : current.values[index];
    }

    static boolean customColoursEnabled() {
        Snapshot current = snapshot;
        // Custom colours count as enabled before the first load, while randomizing counts as off.
        return current == null || current.colours;
    }

    public static boolean randomizeAccumulatedExpressions() {
        Snapshot current = snapshot;
        return current != null && current.randomize;
    }
}
