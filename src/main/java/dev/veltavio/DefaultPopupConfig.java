/*
 * Builds the default client-side popup settings as an in-memory tree of nested, comment-capable
 * configs and returns it to the caller. create() fills a root with two boolean switches, a
 * native_expressions table of three chances, and a damage_types table keyed by damage-type IDs.
 * Each damage-type entry holds a main colour, an outline colour, an expression chance and a word
 * list. Every table comes from the private config() helper, so all levels share one ordered map
 * type and one format, and the order of set calls becomes the order of keys. Only the first
 * damage-type entry carries per-setting comments, so it serves as the documented template for the
 * rest.
 */
package dev.veltavio;

import com.electronwill.nightconfig.core.CommentedConfig;
import com.electronwill.nightconfig.core.InMemoryFormat;

import java.util.LinkedHashMap;
import java.util.List;

/**
 * The class holds only static builders. The private constructor blocks instances, and
 * package-private access limits create() to code in dev.veltavio.
 */
final class DefaultPopupConfig {
    private DefaultPopupConfig() {
    }

    /**
     * Every table in the tree, the root included, comes from here. A fresh LinkedHashMap per call
     * means no two tables share storage, and insertion order makes keys come out in the order they
     * are set. The universal in-memory format accepts any value type, so Booleans, Doubles,
     * Strings, lists and nested configs can all be stored in the same tree.
     */
    private static CommentedConfig config() {
        return CommentedConfig.wrap(new LinkedHashMap<>(), InMemoryFormat.withUniversalSupport());
    }

    /**
     * Returns a new tree on every call, so a caller may change the result without affecting later
     * calls. The steps run top to bottom: the root switches, the native chance table, then each
     * damage-type entry, which is built and added to damageTypes. damageTypes is attached to the
     * root only at the very end.
     */
    static CommentedConfig create() {
        var root = config();
        // The Java literal true is stored as a Boolean. A quoted "true" would be stored as a
        // String instead, because nothing here converts types.
        root.set("custom_colours_enabled", true);
        // The comment is stored against the same key as the value just set. Each text line begins
        // with a space, which leaves a gap after the comment marker once the text is written out.
        // The \n followed by a space repeats that gap for the second line.
        root.setComment("custom_colours_enabled",
                " Client-side popup appearance. Changes apply to newly spawned popups.\n " +
                "False restores native noncritical colours; critical colouring remains active.");
        // This is the second plain Boolean at root level. Both switches are set before any table,
        // so they come ahead of every table heading in key order.
        root.set("randomize_accumulated_expressions", false);
        root.setComment("randomize_accumulated_expressions",
                " Reroll the expression and its chance on every matching accumulated hit. " +
                        "False keeps the initial expression. Only affects accumulated popups."
        );
        // This is a separate nested table so that the three chances sit under one
        // native_expressions heading. Its keys use plain string paths, which is fine because none
        // of them contains a dot.
        var nativeExpressions = config();
        // 1.0D is a double literal, so the value is stored as a Double. An integer literal 1 would
        // be stored as an Integer, a different type from every other chance in the tree. Per the
        // attached text, 1.0 means every eligible popup may show a native word.
        nativeExpressions.set("melee_chance", 1.0D);
        nativeExpressions.set("critical_melee_chance", 1.0D);
        nativeExpressions.set("critical_arrow_chance", 1.0D);
        // The child table is complete before it is attached. Attaching it after the two switches
        // makes it the third root key.
        root.set("native_expressions", nativeExpressions);
        root.setComment("native_expressions",
                " Blessfulled's Show Expressions setting controls native and custom expressions.\n" +
                        " Chances for native expressions: 0.0 never, 1.0 every eligible popup.\n" +
                        " Entries with listed words use their own chance instead.");
        // Each damage type ID is a single path element so its colon stays in the key.
        var damageTypes = config();

        // This first entry doubles as the documented template. It is the only entry whose settings
        // get their own comments, so a user reading the output sees the meaning of each field
        // once, at the top of damage_types.
        var attributesLibCritical = config();
        // The value here is a keyword rather than a hex code. This is the only entry whose
        // main_colour is not a #RRGGBB string.
        attributesLibCritical.set("main_colour", "blessfulled_critical");
        attributesLibCritical.setComment("main_colour",
                " #RRGGBB or native. blessfulled_critical follows Blessfulled's critical-hit colour.");
        // native leaves the outline to the calculated default instead of fixing a hex value. Many
        // later entries use the same keyword.
        attributesLibCritical.set("outline_colour", "native");
        attributesLibCritical.setComment("outline_colour",
                " #RRGGBB or native for Blessfulled's calculated outline.");
        // 0.9 without a D suffix is still a double literal in Java, so it is stored as a Double
        // just like the 0.6D values below. The expressions list for this entry is empty, and the
        // attached text says that an empty list uses the native chances instead. So this value
        // only comes into play once words are added.
        attributesLibCritical.set("expression_chance", 0.9);
        attributesLibCritical.setComment("expression_chance",
                " Chance of a listed expression: 0.0 never, 1.0 every eligible popup.");
        // List.of() gives an empty, unmodifiable list. Storing it, rather than leaving the key
        // out, writes an explicit [] so users can see where words go.
        attributesLibCritical.set("expressions", List.of());
        attributesLibCritical.setComment("expressions",
                " Choose randomly from these words. [] uses native words and the native chances above.\n" +
                        " An empty native list shows no words. Custom and native chances are not multiplied.");

        // The ID is passed as a one-element list path. A string path is split at each dot, so an
        // ID containing a dot would turn into nested tables. The list form keeps the whole ID as a
        // single key.
        damageTypes.set(List.of("attributeslib:critical"), attributesLibCritical);
        // Calling setComment with the same list path attaches the how-to text to this entry's
        // heading, so the text appears once, above the first damage type. The sample block inside
        // the text is only text; no entry for that sample ID is created.
        damageTypes.setComment(List.of("attributeslib:critical"),
                " Add another type by copying an entry to the end and changing the ID in its heading:\n" +
                        " [damage_types.\"anothermod:damage_name\"]\n" +
                        " main_colour = \"#FF7700\"\n" +
                        " outline_colour = \"native\"\n" +
                        " expression_chance = 0.4\n" +
                        " expressions = [\"FWOOSH!\", \"SIZZLE!\"]\n" +
                        " Use an existing registered ID; unknown IDs do nothing. Do not duplicate a heading.\n" +
                        " Missing settings use native colours, chance 0.4 and [].");

        // From here on every entry follows one pattern: a fresh table, then main_colour,
        // outline_colour, expression_chance and expressions, then damageTypes.set under the ID.
        // Setting the four keys in that order makes each entry list them the same way as the
        // commented template.
        var fireMagic = config();
        fireMagic.set("main_colour", "#FF7700");
        fireMagic.set("outline_colour", "#833D00");
        // Per the chance text on the template, 0.6 means roughly 6 of every 10 eligible popups for
        // this type show one of the listed words.
        fireMagic.set("expression_chance", 0.6D);
        // Each word is stored exactly as written, exclamation marks and spaces included. List.of
        // throws a NullPointerException for a null element, so a null word would fail here, when
        // the list is built.
        fireMagic.set("expressions", List.of(
                "CHARRED!",
                "CRACKLE!",
                "DECIMATE!",
                "FZZZZ!",
                "HELLFIRE!",
                "HISS!",
                "HOT!",
                "OUCH!",
                "ROASTED!",
                "SCORCH!",
                "SHWOOSH!",
                "SIZZLE!",
                "SPUTTER!",
                "THAT BURNS!"
        ));
        // Suppose this ID were set again later in the method. The map would replace this table but
        // keep the key at its first position, so the later values would win while the key order
        // stayed the same.
        damageTypes.set(List.of("irons_spellbooks:fire_magic"), fireMagic);

        // ice keeps native for its outline, while fireMagic set a hex outline. Both forms fit the
        // #RRGGBB-or-native choice documented on the template, so entries can mix them.
        var ice = config();
        ice.set("main_colour", "#ADD8E6");
        ice.set("outline_colour", "native");
        ice.set("expression_chance", 0.6D);
        ice.set("expressions", List.of(
                "C-COLD...!",
                "CHILL!",
                "CRACKLE!",
                "FROSTBITE!",
                "FROZEN STILL!",
                "ICECUT!",
                "SPLINTER!",
                "THUD!",
                "TING!",
                "WHACK!",
                "WHISH!",
                "WHOOSH!"
        ));
        damageTypes.set(List.of("irons_spellbooks:ice_magic"), ice);

        // Words may mix upper and lower case, as in BuZZZZ! and zzzzzz-PANG!. Nothing here changes
        // case, so each word is stored exactly as typed.
        var lightning = config();
        lightning.set("main_colour", "#C0FFF9");
        lightning.set("outline_colour", "#22FFE9");
        // 0.7D is above the common 0.6D, so per the template text about 7 of every 10 eligible
        // lightning popups get a word.
        lightning.set("expression_chance", 0.7D);
        lightning.set("expressions", List.of(
                "BAM!",
                "BuZZZZ!",
                "BZZZT!",
                "CCRACK!",
                "CHARRED!",
                "ELECTROCUTED!",
                "FLASH!",
                "FRIED!",
                "KRA-THOOM!",
                "POW!",
                "SNAP!",
                "THUNDERSTRUCK!",
                "ZAP!",
                "ZAP-POW!",
                "ZEUS'D!",
                "ZZzzzZAP!",
                "zzzzzz-PANG!"
        ));
        damageTypes.set(List.of("irons_spellbooks:lightning_magic"), lightning);

        // main_colour and outline_colour are independent strings, so any main colour can be paired
        // with any outline. This entry sets both to hex values.
        var holy = config();
        holy.set("main_colour", "#F0E68C");
        holy.set("outline_colour", "#919084");
        holy.set("expression_chance", 0.6D);
        holy.set("expressions", List.of(
                "ANGELIC BLAST!",
                "BLAM!",
                "BLESSED!",
                "CLEANSED!",
                "DIVINE!",
                "DIVINE STRIKE!",
                "ENLIGHTENED!",
                "HEAVENLY!",
                "HEAVEN'S PIERCE!",
                "HOLY POWER!",
                "KRAKADOOM!",
                "PHUT!",
                "PULVERIZE!",
                "SHWOOSH!",
                "WHOOSH!"
        ));
        damageTypes.set(List.of("irons_spellbooks:holy_magic"), holy);

        // Some words here, such as ZAP! and WHISH!, also appear in other entries. Each entry has
        // its own List.of list, so a repeated word in two entries creates no link between them.
        var enderMagic = config();
        enderMagic.set("main_colour", "#EE82EE");
        enderMagic.set("outline_colour", "native");
        enderMagic.set("expression_chance", 0.6D);
        enderMagic.set("expressions", List.of(
                "ANNIHILATE!",
                "BAMF!",
                "CLINK!",
                "CRACK!",
                "ENDERSTRIKE!",
                "FWOOOSH!",
                "OMNI-DIMENSIONAL!",
                "OTHERWORLDLY!",
                "POP!",
                "SWOOSH!",
                "THE END!",
                "THWIP!",
                "VWOORP!",
                "WHISH!",
                "ZAP!"
        ));
        damageTypes.set(List.of("irons_spellbooks:ender_magic"), enderMagic);

        var blood = config();
        blood.set("main_colour", "#800000");
        blood.set("outline_colour", "#400000");
        // 0.7D matches the lightning entry. Any value from 0.0 to 1.0 fits the range documented on
        // the template.
        blood.set("expression_chance", 0.7D);
        blood.set("expressions", List.of(
                "CRAZED!",
                "CRUNCH!",
                "CUT!",
                "DELICIOUS!",
                "DESTROY!",
                "DISMEMBERED!",
                "GURGLE!",
                "HAHAHA!",
                "HISS!",
                "LETHAL!",
                "RRRIP!",
                "SCHLIKT!",
                "SCHNITT!",
                "SEGMENTED!",
                "SLASH!",
                "SPLATTER!",
                "SPLINTER!",
                "SPLURT!",
                "STITCHED THROUGH!",
                "SWOOSH!",
                "WHISH!"
        ));
        damageTypes.set(List.of("irons_spellbooks:blood_magic"), blood);

        // As with ice and enderMagic, only the main colour is hex here and the outline stays
        // native.
        var evocation = config();
        evocation.set("main_colour", "#F5FFFA");
        evocation.set("outline_colour", "native");
        evocation.set("expression_chance", 0.6D);
        evocation.set("expressions", List.of(
                "BAMF!",
                "CHOMP!",
                "CLACK!",
                "CRACK!",
                "CRASH!",
                "CRICK!",
                "POOF!",
                "SHATTERED!",
                "SHWOOSH!",
                "SMASH!",
                "SNAP!",
                "TRAH!",
                "TWAH!",
                "WHACK!",
                "WHAM!",
                "WHISH!"
        ));
        damageTypes.set(List.of("irons_spellbooks:evocation_magic"), evocation);

        var eldritch = config();
        eldritch.set("main_colour", "#008B8B");
        eldritch.set("outline_colour", "#00665C");
        eldritch.set("expression_chance", 0.6D);
        // Punctuation such as ?! or !!! inside a word is plain string content and needs no
        // escaping in Java source.
        eldritch.set("expressions", List.of(
                "ANNIHILATE!",
                "BLAM!",
                "BOOOM!",
                "BRRRAAAAMMMMM!",
                "CLATTER!",
                "COSMIC!",
                "DESTROYYY!!!",
                "KRAKATOA!",
                "OMNI-DIMENSIONAL!",
                "OTHERWORLDLY!",
                "PAHH!",
                "PAMMM!",
                "POW!",
                "PULVERIZE!!!",
                "SMASH!!!",
                "SPUTTER!",
                "SWOOSH!",
                "THUD!",
                "W-WHAT IS THAT?!"
        ));
        damageTypes.set(List.of("irons_spellbooks:eldritch_magic"), eldritch);

        // nature follows the same hex-main, native-outline form.
        var nature = config();
        nature.set("main_colour", "#B4DD35");
        nature.set("outline_colour", "native");
        nature.set("expression_chance", 0.6D);
        nature.set("expressions", List.of(
                "CRASH!",
                "CRATP!",
                "ENTANGLED!",
                "OVERGROWN!",
                "PRICK!",
                "PUNISH!",
                "RUSTLE!",
                "SMASH!",
                "SNAP!",
                "TANGLED!",
                "THWIP!",
                "WHIP!",
                "WHISH!"
        ));
        damageTypes.set(List.of("irons_spellbooks:nature_magic"), nature);

        var dragonBreath = config();
        dragonBreath.set("main_colour", "#E650FF");
        dragonBreath.set("outline_colour", "native");
        // Per the template text, 0.4 gives about 4 eligible popups in 10 a word. Several of the
        // entries that follow use lower values still.
        dragonBreath.set("expression_chance", 0.4D);
        dragonBreath.set("expressions", List.of(
                "FSSSH!",
                "HISSS!",
                "MELTING!",
                "SEARED!",
                "SIZZLE!",
                "SZZZTL!"
        ));
        damageTypes.set(List.of("irons_spellbooks:dragon_breath_pool"), dragonBreath);
        // fireField is built straight after dragonBreath is added. Blank lines in the source have
        // no effect on the tree; only the order of calls does.
        var fireField = config();
        fireField.set("main_colour", "#FFAA40");
        fireField.set("outline_colour", "#833D00");
        // 0.35D sits between the 0.3D and 0.4D values used nearby. About 35 popups in 100 would
        // show a word.
        fireField.set("expression_chance", 0.35D);
        fireField.set("expressions", List.of(
                "CRACKLE!",
                "FWOOSH!",
                "OUCH!",
                "SCORCH!",
                "SIZZLE!",
                "TOASTY!"
        ));
        damageTypes.set(List.of("irons_spellbooks:fire_field"), fireField);

        var poisonCloud = config();
        poisonCloud.set("main_colour", "#00FF7F");
        poisonCloud.set("outline_colour", "native");
        // At 0.3D roughly 3 eligible popups in 10 show one of the seven words below.
        poisonCloud.set("expression_chance", 0.3D);
        poisonCloud.set("expressions", List.of(
                "CHOKE!",
                "COUGH!",
                "HISS!",
                "SSST!",
                "SZZZTL!",
                "TOXIC!",
                "WHEEZE!"
        ));
        damageTypes.set(List.of("irons_spellbooks:poison_cloud"), poisonCloud);

        // Each entry is built and stored the same way regardless of which namespace prefixes its
        // ID.
        var aquaMagic = config();
        aquaMagic.set("main_colour", "#1E90FF");
        aquaMagic.set("outline_colour", "native");
        aquaMagic.set("expression_chance", 0.6D);
        aquaMagic.set("expressions", List.of(
                "BLUB!",
                "DROWNED!",
                "GURGLE!",
                "PLIP!",
                "PLOP!",
                "SPLASH!",
                "SPLISH!",
                "SPLISH, SPLASH!",
                "SWIZZLE!",
                "SWOOSH!",
                "TRICKLE!",
                "TSUNAMI!"
        ));
        // Only the string passed to damageTypes.set decides the key. The variable name plays no part
        // in it.
        damageTypes.set(List.of("traveloptics:aqua_magic"), aquaMagic);


        var aerialCollapse = config();
        aerialCollapse.set("main_colour", "#B5E8FF");
        aerialCollapse.set("outline_colour", "native");
        // 0.9D is the highest chance used by the damage-type entries. Per the template text, about
        // 9 eligible popups in 10 get a word.
        aerialCollapse.set("expression_chance", 0.9D);
        aerialCollapse.set("expressions", List.of(
                "ANNIHILATED!",
                "BAWWWW!!!",
                "CRASH!",
                "KRA-THUD!",
                "POWWW!",
                "SLAM!",
                "STAR-RAGE!"
        ));
        damageTypes.set(List.of("traveloptics:aerial_collapse"), aerialCollapse);

        // blizzardDamage keeps the native outline and a low 0.35D chance.
        var blizzardDamage = config();
        blizzardDamage.set("main_colour", "#D6F5FF");
        blizzardDamage.set("outline_colour", "native");
        blizzardDamage.set("expression_chance", 0.35D);
        blizzardDamage.set("expressions", List.of(
                "BRRR!",
                "FREEZING!",
                "FSSSH!",
                "HOWL!",
                "ICECUT!",
                "WHOOSH!"
        ));
        damageTypes.set(List.of("traveloptics:blizzard_damage"), blizzardDamage);

        // nullflareBlast uses the same main colour string as aquaMagic. Colours are plain strings,
        // so repeating one across entries links nothing.
        var nullflareBlast = config();
        nullflareBlast.set("main_colour", "#1E90FF");
        nullflareBlast.set("outline_colour", "#833D00");
        nullflareBlast.set("expression_chance", 0.9D);
        nullflareBlast.set("expressions", List.of(
                "FLASH-FROZEN!",
                "FROZEN INFERNO!",
                "KRA-BOOM!",
                "SHATTERBURN!",
                "TURNED TO ASHES!"
        ));
        damageTypes.set(List.of("traveloptics:nullflare_blast"), nullflareBlast);

        // The next two entries each set both a main and an outline colour, with 0.5D, an even
        // split, as their chance.
        var nullflareFire = config();
        nullflareFire.set("main_colour", "#FF7700");
        nullflareFire.set("outline_colour", "#356C80");
        nullflareFire.set("expression_chance", 0.5D);
        nullflareFire.set("expressions", List.of(
                "COLD FLAME!",
                "FSSSH!",
                "ICY BURN!",
                "SIZZLE!"
        ));
        damageTypes.set(List.of("traveloptics:nullflare_fire"), nullflareFire);

        var nullflareIce = config();
        nullflareIce.set("main_colour", "#ADD8E6");
        nullflareIce.set("outline_colour", "#833D00");
        // At 0.5D, about half of the eligible popups for this type would show one of its four
        // words.
        nullflareIce.set("expression_chance", 0.5D);
        nullflareIce.set("expressions", List.of(
                "FROSTBURN!",
                "KRIK!",
                "SEARING CHILL!",
                "SHATTER!"
        ));
        damageTypes.set(List.of("traveloptics:nullflare_ice"), nullflareIce);

        // primordialCrest keeps the native outline. The tectonicCrest entry after it sets a hex
        // outline instead.
        var primordialCrest = config();
        primordialCrest.set("main_colour", "#FFBF80");
        primordialCrest.set("outline_colour", "native");
        primordialCrest.set("expression_chance", 0.6D);
        primordialCrest.set("expressions", List.of(
                "ANCIENT POWER!",
                "AWAKENED!",
                "PRIMAL!",
                "SURGE!",
                "THOOM!"
        ));
        damageTypes.set(List.of("traveloptics:primordial_crest"), primordialCrest);

        var tectonicCrest = config();
        tectonicCrest.set("main_colour", "#D6AC64");
        tectonicCrest.set("outline_colour", "#615445");
        tectonicCrest.set("expression_chance", 0.5D);
        tectonicCrest.set("expressions", List.of(
                "CRACK!",
                "KRUNCH!",
                "QUAKE!",
                "RUMBLE!",
                "SHATTERED!"
        ));
        damageTypes.set(List.of("traveloptics:tectonic_crest"), tectonicCrest);

        // The two void-themed entries below share the same main colour and chance. They are still
        // separate tables, because each one comes from its own config() call.
        var voidUppercut = config();
        voidUppercut.set("main_colour", "#9400D3");
        voidUppercut.set("outline_colour", "native");
        voidUppercut.set("expression_chance", 0.8D);
        voidUppercut.set("expressions", List.of(
                "K.O.!",
                "KRA-POW!",
                "LAUNCHED!",
                "SKY-HIGH!",
                "UPPERCUT!",
                "WHAM!"
        ));
        damageTypes.set(List.of("traveloptics:void_uppercut"), voidUppercut);

        var voidstrikeReaper = config();
        voidstrikeReaper.set("main_colour", "#9400D3");
        voidstrikeReaper.set("outline_colour", "native");
        voidstrikeReaper.set("expression_chance", 0.8D);
        voidstrikeReaper.set("expressions", List.of(
                "HARVESTED!",
                "REAP!",
                "REND!",
                "SCHWING!",
                "SLICE!"
        ));
        // The key is the full ID string, however long. Here the ID contains only underscores and a
        // colon, and no dot, so the list path stores it unchanged.
        damageTypes.set(List.of("traveloptics:voidstrike_reaper_bonus_damage"), voidstrikeReaper);

        var blackout = config();
        blackout.set("main_colour", "#005050");
        blackout.set("outline_colour", "#003B32");
        blackout.set("expression_chance", 0.6D);
        blackout.set("expressions", List.of(
                "BLACKOUT!",
                "CONSUMED!",
                "LIGHTS OUT!",
                "SNUFFED OUT!",
                "SWALLOWED!",
                "VWOOM!"
        ));
        damageTypes.set(List.of("traveloptics:blackout"), blackout);

        // IDs from different namespaces all go into the same damageTypes table. Only the full
        // string, namespace and path together, tells two entries apart.
        var bleeding = config();
        bleeding.set("main_colour", "#C95555");
        bleeding.set("outline_colour", "#400000");
        bleeding.set("expression_chance", 0.4D);
        bleeding.set("expressions", List.of(
                "BLEED!",
                "DRIP!",
                "DRIP, DROP!",
                "GUSH!",
                "PLIP, PLOP...",
                "SPLURT!"
        ));
        // This ID shares its namespace with the commented template at the top but is a separate
        // key. Because it is added later, the template stays first in key order.
        damageTypes.set(List.of("attributeslib:bleeding"), bleeding);

        var cold = config();
        cold.set("main_colour", "#38C9ED");
        cold.set("outline_colour", "native");
        cold.set("expression_chance", 0.5D);
        cold.set("expressions", List.of(
                "BRRR!",
                "CHILL!",
                "FROZEN STILL!",
                "ICECUT!",
                "KRIK!",
                "SPLINTER!",
                "TING!",
                "WHACK!",
                "WHISH!",
                "WHOOSH!"
        ));
        // cold has ten words, and its 0.5D chance means about one eligible popup in two shows one
        // of them.
        damageTypes.set(List.of("attributeslib:cold_damage"), cold);

        var detonation = config();
        detonation.set("main_colour", "#FFD34D");
        detonation.set("outline_colour", "native");
        detonation.set("expression_chance", 0.9D);
        detonation.set("expressions", List.of(
                "BLOWN APART!",
                "BOOOOOOOOM!!!",
                "BURST!",
                "KA-BLAM!",
                "KABOOM!",
                "KA-POW!",
                "POW!!!"
        ));
        // detonation is another 0.9D entry, the highest chance used in damage_types.
        damageTypes.set(List.of("attributeslib:detonation"), detonation);

        // This burning entry and the on_fire entry further down are separate keys. Each has its
        // own colours, chance and words.
        var fire = config();
        fire.set("main_colour", "#FF5738");
        fire.set("outline_colour", "#833D00");
        fire.set("expression_chance", 0.5D);
        fire.set("expressions", List.of(
                "CRACKLE!",
                "FWOOSH!",
                "FZZZZ!",
                "HISS!",
                "HOT!",
                "IT BURNS!",
                "PURE FURY!",
                "ROASTED!",
                "SCORCH!",
                "SHWOOSH!",
                "SIZZLE!",
                "SPUTTER!"
        ));
        damageTypes.set(List.of("attributeslib:fire_damage"), fire);

        // geomancy pairs a hex main colour with the same outline string used by tectonicCrest.
        var geomancy = config();
        geomancy.set("main_colour", "#B09B83");
        geomancy.set("outline_colour", "#615445");
        geomancy.set("expression_chance", 0.6D);
        geomancy.set("expressions", List.of(
                "BAM!",
                "BOULDER!",
                "CRACK!",
                "CRUNCH!",
                "CRUSH!",
                "INCOMING!",
                "KRAK!",
                "KRUNCH!",
                "THUD!",
                "THUMP!"
        ));
        damageTypes.set(List.of("gtbcs_geomancy_plus:geo_magic"), geomancy);

        // The next three entries share a namespace, and each gets its own ID key.
        var dragonFire = config();
        dragonFire.set("main_colour", "#FF7700");
        dragonFire.set("outline_colour", "#833D00");
        dragonFire.set("expression_chance", 0.5D);
        dragonFire.set("expressions", List.of(
                "FWOOSH!",
                "INCINERATED!",
                "ROASTED!",
                "SCORCH!",
                "TOASTED!"
        ));
        damageTypes.set(List.of("iceandfire:dragon_fire"), dragonFire);

        var dragonIce = config();
        dragonIce.set("main_colour", "#ADD8E6");
        dragonIce.set("outline_colour", "#356C80");
        dragonIce.set("expression_chance", 0.5D);
        dragonIce.set("expressions", List.of(
                "DEEP FREEZE!",
                "FROZEN!",
                "FSSSH!",
                "ICED!",
                "KRAK!"
        ));
        damageTypes.set(List.of("iceandfire:dragon_ice"), dragonIce);

        var dragonLightning = config();
        dragonLightning.set("main_colour", "#FFCDE9");
        dragonLightning.set("outline_colour", "#763A83");
        dragonLightning.set("expression_chance", 0.5D);
        dragonLightning.set("expressions", List.of(
                "BZZZT!",
                "FRIED!",
                "KRA-ZAP!",
                "THUNDERSTRUCK!",
                "ZAP!"
        ));
        damageTypes.set(List.of("iceandfire:dragon_lightning"), dragonLightning);

        // gorgon uses 0.9D, so nearly every eligible popup for this type would show one of its
        // five words.
        var gorgon = config();
        gorgon.set("main_colour", "#A8AF9B");
        gorgon.set("outline_colour", "#4F5547");
        gorgon.set("expression_chance", 0.9D);
        gorgon.set("expressions", List.of(
                "KRRRK!",
                "PETRIFIED!",
                "STATUE!",
                "STONE COLD!",
                "TURNED TO STONE!"
        ));
        damageTypes.set(List.of("iceandfire:gorgon"), gorgon);

        // Words such as C-C-C-CLICK! contain hyphens. Like every other word, they are stored
        // verbatim.
        var abyssalMagic = config();
        abyssalMagic.set("main_colour", "#6711CA");
        abyssalMagic.set("outline_colour", "#696391");
        abyssalMagic.set("expression_chance", 0.6D);
        abyssalMagic.set("expressions", List.of(
                "ABYSSAL!",
                "BAMF!",
                "C-C-C-CLICK!",
                "CHURN!",
                "DEVOUR!",
                "GLOOP!",
                "GLUG!",
                "PLUNK!",
                "SKITTER!",
                "SQUELCH!",
                "THRRUUM!",
                "VWOOM!",
                "VWOORP!"
        ));

        damageTypes.set(List.of("cataclysm_spellbooks:abyssal_magic"), abyssalMagic);
        // technomancyMagic is built straight after abyssalMagic is added. As elsewhere, only the
        // order of calls matters, not the spacing in the source.
        var technomancyMagic = config();
        technomancyMagic.set("main_colour", "#FBC441");
        technomancyMagic.set("outline_colour", "#D20000");
        technomancyMagic.set("expression_chance", 0.6D);
        technomancyMagic.set("expressions", List.of(
                "BANG!",
                "CLANK!",
                "CLATTER!",
                "CLINK!",
                "INCOMING!",
                "KRRRRK!",
                "LASER-BEAM!",
                "PIW, PAW!",
                "PULVERIZED!",
                "RATATAT!",
                "RATTLE!",
                "THUD!"
        ));

        damageTypes.set(List.of("cataclysm_spellbooks:technomancy_magic"), technomancyMagic);
        // The three area entries from here use 0.3D to 0.4D chances. That is lower than most
        // single-hit entries in the file.
        var blazingAoe = config();
        blazingAoe.set("main_colour", "#FF7700");
        blazingAoe.set("outline_colour", "#833D00");
        blazingAoe.set("expression_chance", 0.3D);
        blazingAoe.set("expressions", List.of(
                "ABLAZE!",
                "CRACKLE!",
                "FWOOSH!",
                "SCORCH!",
                "SIZZLE!"
        ));
        damageTypes.set(List.of("cataclysm_spellbooks:blazing_aoe"), blazingAoe);

        var noManZoneAoe = config();
        noManZoneAoe.set("main_colour", "#FBC441");
        noManZoneAoe.set("outline_colour", "#D20000");
        noManZoneAoe.set("expression_chance", 0.4D);
        noManZoneAoe.set("expressions", List.of(
                "BZAP!",
                "CROSSFIRE!",
                "PEW!",
                "RATATAT!",
                "ZAP!"
        ));
        damageTypes.set(List.of("cataclysm_spellbooks:no_man_zone_aoe"), noManZoneAoe);

        var scorchedEarthAoe = config();
        scorchedEarthAoe.set("main_colour", "#FFAA40");
        scorchedEarthAoe.set("outline_colour", "#833D00");
        scorchedEarthAoe.set("expression_chance", 0.3D);
        scorchedEarthAoe.set("expressions", List.of(
                "CHARRED!",
                "CRACKLE!",
                "FSSSH!",
                "SCORCH!",
                "SIZZLE!"
        ));
        damageTypes.set(List.of("cataclysm_spellbooks:scorched_earth_aoe"), scorchedEarthAoe);

        // laser and the later emp entry reuse the same outline string as technomancyMagic, with no
        // link between the tables.
        var laser = config();
        laser.set("main_colour", "#FBC441");
        laser.set("outline_colour", "#D20000");
        laser.set("expression_chance", 0.6D);
        laser.set("expressions", List.of(
                "ANNIHILATED!",
                "BZAAAP!",
                "LASER-BEAM!",
                "PAWWW!!!",
                "PEW!",
                "PULVERIZE!",
                "ZING!"
        ));
        damageTypes.set(List.of("cataclysm:laser"), laser);

        // deathLaser repeats the main and outline colours of abyssalMagic, again as independent
        // strings.
        var deathLaser = config();
        deathLaser.set("main_colour", "#6711CA");
        deathLaser.set("outline_colour", "#696391");
        deathLaser.set("expression_chance", 0.6D);
        deathLaser.set("expressions", List.of(
                "ABYSSAL!",
                "CHURN!",
                "DEVOUR!",
                "DISINTEGRATE!",
                "ERASED!",
                "GLUG!",
                "POOOWWWW!!!",
                "THRRUUM!",
                "VRAAAAM!",
                "VWOOM!"
        ));
        damageTypes.set(List.of("cataclysm:deathlaser"), deathLaser);

        // At 0.8D, about 8 eligible popups in 10 would show a word for this type.
        var emp = config();
        emp.set("main_colour", "#FFE3A0");
        emp.set("outline_colour", "#D20000");
        emp.set("expression_chance", 0.8D);
        emp.set("expressions", List.of(
                "BWOM!",
                "KRA-ZZT!",
                "OVERLOAD!",
                "SHORT CIRCUIT!",
                "SYSTEM FAILURE!"
        ));
        damageTypes.set(List.of("cataclysm:emp"), emp);

        // At 0.35D, abyssalBurn is in the same low range as the other burn and field entries.
        var abyssalBurn = config();
        abyssalBurn.set("main_colour", "#C58E2F");
        abyssalBurn.set("outline_colour", "#8F0000");
        abyssalBurn.set("expression_chance", 0.35D);
        abyssalBurn.set("expressions", List.of(
                "ABYSS-SEARED!",
                "HISSS!",
                "SEETHE!",
                "SMOLDER!",
                "WITHER!"
        ));
        damageTypes.set(List.of("cataclysm:abyssal_burn"), abyssalBurn);

        var flameStrike = config();
        flameStrike.set("main_colour", "#FF7700");
        flameStrike.set("outline_colour", "#833D00");
        flameStrike.set("expression_chance", 0.7D);
        flameStrike.set("expressions", List.of(
                "ENGULFED!",
                "FWOOM!",
                "INCINERATE!",
                "KRA-BOOM!",
                "SCORCHED!"
        ));
        damageTypes.set(List.of("cataclysm:flame_strike"), flameStrike);

        // The colours match the lightning entry above. Even when values match, entries never share
        // a table, because each comes from its own config() call.
        var cataclysmLightning = config();
        cataclysmLightning.set("main_colour", "#C0FFF9");
        cataclysmLightning.set("outline_colour", "#22FFE9");
        cataclysmLightning.set("expression_chance", 0.6D);
        cataclysmLightning.set("expressions", List.of(
                "BZZZT!",
                "CRACK!",
                "ELECTROCUTED!",
                "KRA-ZAP!",
                "zzzzzz-PANG!"
        ));
        damageTypes.set(List.of("cataclysm:lightning"), cataclysmLightning);

        // stormBringer and ceraunus set identical colours and chances but keep separate word
        // lists.
        var stormBringer = config();
        stormBringer.set("main_colour", "#75F2DE");
        stormBringer.set("outline_colour", "#16BFAE");
        stormBringer.set("expression_chance", 0.6D);
        stormBringer.set("expressions", List.of(
                "KRA-SPLASH!",
                "SHWASH!",
                "STORMSTRUCK!",
                "SURGE!",
                "TEMPEST!"
        ));
        damageTypes.set(List.of("cataclysm:storm_bringer"), stormBringer);

        var ceraunus = config();
        ceraunus.set("main_colour", "#75F2DE");
        ceraunus.set("outline_colour", "#16BFAE");
        ceraunus.set("expression_chance", 0.6D);
        ceraunus.set("expressions", List.of(
                "KRA-ZAP!",
                "SPLASH!",
                "STORM SURGE!",
                "THOOM!",
                "WHOOOSH!"
        ));
        damageTypes.set(List.of("cataclysm:player_ceraunus"), ceraunus);

        // At 0.4D with eight words, about 4 eligible popups in 10 get a word, per the template
        // text.
        var shredder = config();
        shredder.set("main_colour", "#A52A16");
        shredder.set("outline_colour", "#400000");
        shredder.set("expression_chance", 0.4D);
        shredder.set("expressions", List.of(
                "BANGO!",
                "BINGO!",
                "BONGO!",
                "BRRRRT!",
                "GRIND!",
                "KRRRRRRRT!",
                "RRRIP!",
                "SLISHHHH!"
        ));
        damageTypes.set(List.of("cataclysm:shredder"), shredder);

        var swordDance = config();
        swordDance.set("main_colour", "#FFAA40");
        swordDance.set("outline_colour", "#833D00");
        swordDance.set("expression_chance", 0.4D);
        swordDance.set("expressions", List.of(
                "SCHWING!",
                "SLASH!",
                "SLICE!",
                "SWISH!",
                "WHIRL!"
        ));
        damageTypes.set(List.of("cataclysm:sword_dance"), swordDance);

        var penetrate = config();
        penetrate.set("main_colour", "#E2D8C8");
        penetrate.set("outline_colour", "#655B4B");
        penetrate.set("expression_chance", 0.6D);
        penetrate.set("expressions", List.of(
                "PENETRATED..!",
                "PIERCE!",
                "PUNCTURED!",
                "SHUNK!",
                "SKEWERED!",
                "THWACK!"
        ));
        damageTypes.set(List.of("cataclysm:penetrate"), penetrate);

        // The four maledictio entries all use 0.5D. Their colours vary, but every one of them sets
        // a hex outline.
        var maledictio = config();
        maledictio.set("main_colour", "#80D9AA");
        maledictio.set("outline_colour", "#2D6048");
        maledictio.set("expression_chance", 0.5D);
        maledictio.set("expressions", List.of(
                "CURSED!",
                "DOOM!",
                "HEXED!",
                "KRAK!",
                "WHAM!"
        ));
        damageTypes.set(List.of("cataclysm:maledictio"), maledictio);

        var maledictioAnima = config();
        maledictioAnima.set("main_colour", "#B8F2D0");
        maledictioAnima.set("outline_colour", "#2D6048");
        maledictioAnima.set("expression_chance", 0.5D);
        maledictioAnima.set("expressions", List.of(
                "HAUNTED!",
                "REND!",
                "SOULSTRUCK!",
                "VWOOM!",
                "WAIL!"
        ));
        damageTypes.set(List.of("cataclysm:maledictio_anima"), maledictioAnima);

        var maledictioMagicae = config();
        maledictioMagicae.set("main_colour", "#80D9AA");
        maledictioMagicae.set("outline_colour", "#2D6048");
        maledictioMagicae.set("expression_chance", 0.5D);
        maledictioMagicae.set("expressions", List.of(
                "BLAM!",
                "CURSED!",
                "FWOOM!",
                "HEXED!",
                "JINXED!"
        ));
        damageTypes.set(List.of("cataclysm:maledictio_magicae"), maledictioMagicae);

        var maledictioSagitta = config();
        maledictioSagitta.set("main_colour", "#A5CFA0");
        maledictioSagitta.set("outline_colour", "#435B3F");
        maledictioSagitta.set("expression_chance", 0.5D);
        maledictioSagitta.set("expressions", List.of(
                "CURSED SHOT!",
                "MARKED!",
                "SHUNK!",
                "THWIP!",
                "ZIP!"
        ));
        damageTypes.set(List.of("cataclysm:maledictio_sagitta"), maledictioSagitta);

        // Entries under the platform's own minecraft namespace are stored exactly like the others.
        var freeze = config();
        freeze.set("main_colour", "#ADD8E6");
        freeze.set("outline_colour", "#356C80");
        freeze.set("expression_chance", 0.3D);
        freeze.set("expressions", List.of(
                "B-BRRR!",
                "C-CHILL!",
                "C-COLD...!",
                "CRICK!",
                "FROSTBITE!",
                "ICECUT!"
        ));
        damageTypes.set(List.of("minecraft:freeze"), freeze);

        var indirectMagic = config();
        indirectMagic.set("main_colour", "#B58AE8");
        indirectMagic.set("outline_colour", "#50336D");
        indirectMagic.set("expression_chance", 0.5D);
        indirectMagic.set("expressions", List.of(
                "BEWITCHED!",
                "FIZZ!",
                "HEXED!",
                "POOF!",
                "ZAP!"
        ));
        damageTypes.set(List.of("minecraft:indirect_magic"), indirectMagic);

        // 0.25D is the lowest chance set on any entry. Per the template text, about 1 eligible
        // popup in 4 would show a word.
        var onFire = config();
        onFire.set("main_colour", "#FF7700");
        onFire.set("outline_colour", "#833D00");
        onFire.set("expression_chance", 0.25D);
        onFire.set("expressions", List.of(
                "ABLAZE!",
                "HOT!",
                "IT BURNS!",
                "ON FIRE!",
                "OUCH!",
                "SIZZLE!",
                "SPUTTER!"
        ));
        damageTypes.set(List.of("minecraft:on_fire"), onFire);

        // raygun is another 0.9D entry, paired with a hex outline.
        var raygun = config();
        raygun.set("main_colour", "#7FFF00");
        raygun.set("outline_colour", "#386B00");
        raygun.set("expression_chance", 0.9D);
        raygun.set("expressions", List.of(
                "BZEEEE!",
                "IRRADIATED!",
                "PEW!",
                "ZAP!",
                "ZAPPED!"
        ));
        damageTypes.set(List.of("alexscaves:raygun"), raygun);

        // sonicBoom uses 0.8D, the same chance as the void entries and emp.
        var sonicBoom = config();
        sonicBoom.set("main_colour", "#C7A6E8");
        sonicBoom.set("outline_colour", "#59416F");
        sonicBoom.set("expression_chance", 0.8D);
        sonicBoom.set("expressions", List.of(
                "BOOOM!",
                "BWAAAM!",
                "DEAFENING!",
                "EAR-SPLITTING!",
                "KRA-THOOM!"
        ));
        damageTypes.set(List.of("alexscaves:forsaken_sonic_boom"), sonicBoom);

        var desolateDagger = config();
        desolateDagger.set("main_colour", "#800000");
        desolateDagger.set("outline_colour", "#400000");
        desolateDagger.set("expression_chance", 0.5D);
        desolateDagger.set("expressions", List.of(
                "DRAIN!",
                "SAPPED!",
                "SCHLIKT!",
                "SHUNK!",
                "STAB!"
        ));
        damageTypes.set(List.of("alexscaves:desolate_dagger"), desolateDagger);

        // darkArrow sets the same colour pair as desolateDagger and blood. Only the words and the
        // ID differ.
        var darkArrow = config();
        darkArrow.set("main_colour", "#800000");
        darkArrow.set("outline_colour", "#400000");
        darkArrow.set("expression_chance", 0.5D);
        darkArrow.set("expressions", List.of(
                "DARK SHOT!",
                "PIERCE!",
                "SHUNK!",
                "THWIP!",
                "WHIZ!"
        ));
        damageTypes.set(List.of("alexscaves:dark_arrow"), darkArrow);

        var spiritDinosaur = config();
        spiritDinosaur.set("main_colour", "#FF7700");
        spiritDinosaur.set("outline_colour", "#833D00");
        spiritDinosaur.set("expression_chance", 0.6D);
        spiritDinosaur.set("expressions", List.of(
                "CHOMP!",
                "CRUNCH!",
                "FWOOSH!",
                "GNACH!",
                "RAWR!",
                "ROAR!",
                "SCORCH!",
                "TASTY!"
        ));
        damageTypes.set(List.of("alexscaves:spirit_dinosaur"), spiritDinosaur);

        // tremorzillaBeam uses 0.9D, like the other highest-chance entries.
        var tremorzillaBeam = config();
        tremorzillaBeam.set("main_colour", "#B6FF42");
        tremorzillaBeam.set("outline_colour", "#386B00");
        tremorzillaBeam.set("expression_chance", 0.9D);
        tremorzillaBeam.set("expressions", List.of(
                "ATOMIZED!",
                "DELETED!",
                "ERADICATED!",
                "NUCLEAR!",
                "PULVERIZE!",
                "TURNED TO ASHES!",
                "VRAAAAAAM!"
        ));
        damageTypes.set(List.of("alexscaves:tremorzilla_beam"), tremorzillaBeam);

        // gumball sets its own hex outline and a 0.5D chance.
        var gumball = config();
        gumball.set("main_colour", "#FF8FCB");
        gumball.set("outline_colour", "#85365F");
        gumball.set("expression_chance", 0.5D);
        gumball.set("expressions", List.of(
                "BOING!",
                "BONK!",
                "POP!",
                "SPLAT!",
                "SPLOTCH!"
        ));
        damageTypes.set(List.of("alexscaves:gumball"), gumball);

        var explosion = config();
        explosion.set("main_colour", "#FFBB29");
        explosion.set("outline_colour", "#9C6500");
        explosion.set("expression_chance", 0.9D);
        explosion.set("expressions", List.of(
                "BANG!",
                "BLAM!",
                "BLOWN AWAY!",
                "BOOOM!",
                "KABOOM!",
                "KRA-BOOM!",
                "POOOOOOWWW!"
        ));
        // The key keeps its leading # as part of the single path element. In the platform's
        // resource-location syntax, a # prefix names a tag rather than one ID.
        damageTypes.set(List.of("#minecraft:is_explosion"), explosion);
        // damageTypes is attached only after every entry has been added, which makes it the fourth
        // and last root key. All the entries built above reach the root through this one call.
        root.set("damage_types", damageTypes);
        // Nothing is cached, so each create() call rebuilds the full tree from scratch.
        return root;
    }
}
