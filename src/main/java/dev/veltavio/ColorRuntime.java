/*
 * Turns damage into popup colours, outlines and expression words, and tracks critical hits per
 * thread. On the server, encodeType folds a base type and a colour code (a palette index, the
 * critical code or a damage type registry id) into one negative int. On the client, localizeType
 * re-resolves registry ids, and applyColor, applyOutline and expression read the packed value.
 * beginHit/endHit and beginAttack/endAttack keep thread-local stacks that markCritical,
 * heavierCritical, attackSound and endAttack consult, so every begin needs a matching end on the
 * same thread. Static fields initialise in declaration order, and COLORS and EXPLOSION need
 * PALETTE built first.
 */
package dev.veltavio;

import java.lang.ref.WeakReference;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.util.RandomSource;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageType;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;

import org.aqutheseal.blessfulled.BSClientConfig;
import org.aqutheseal.blessfulled.util.BSColor;

/** Maps damage source tags and magic damage types to palettes. */
@SuppressWarnings("java:S6548")
public final class ColorRuntime {
	/**
	 * Sign bit; set only on packed values, so any negative type is read as packed and any
	 * non-negative type as a plain base type.
	 */
	private static final int ENCODED = 0x80000000;
	// Colour code used for critical hits.
	private static final int CRITICAL_GOLD = 0;
	/**
	 * Flags a code that carries a raw damage type registry id instead of a palette index.
	 */
	private static final int REGISTRY_TYPE = 0x00800000;
	private static final int EXPLOSION_TYPE = 0x00400000;
	/**
	 * 0x3FFFFF, the 22 bits below both flags; registry ids above it are not packed.
	 */
	private static final int REGISTRY_MASK = EXPLOSION_TYPE - 1;
	record Style(BSColor main, BSColor outline) {}

	/**
	 * Key for CLIENT_CODES, held weakly so the cache does not keep the registry reachable.
	 */
	private static WeakReference<Registry<DamageType>> clientRegistry = new WeakReference<>(null);
	private static Map<String, Integer> clientCustomCodes;
	/**
	 * Registry id to custom colour code, -1 for none; cleared whenever the registry or the custom
	 * code map changes.
	 */
	private static final Map<Integer, Integer> CLIENT_CODES = new HashMap<>();
	private static final boolean APOTHIC = Compatibility.apothic();
	private static final Map<String, Style> PALETTE = createPalette();
	/**
	 * Indexed by palette code, which is the insertion order of createPalette.
	 */
	private static final Style[] STYLES = PALETTE.values().toArray(Style[]::new);
	/**
	 * Key to palette index, only for entries whose namespace is minecraft or a present integration
	 * mod.
	 */
	private static final Map<String, Integer> COLORS = createEnabledCodes();
	/**
	 * Always present, since its namespace is minecraft.
	 */
	private static final int EXPLOSION = COLORS.get("#minecraft:is_explosion");
	/**
	 * Memoises each ResourceKey's code, including -1 for keys without a colour.
	 */
	private static final Map<Object, Integer> CACHE = new ConcurrentHashMap<>();
	/**
	 * Innermost open hit of this thread; outer hits are linked through parent.
	 */
	private static final ThreadLocal<Hit> ACTIVE = new ThreadLocal<>();
	private static final ThreadLocal<Attack> ATTACK = new ThreadLocal<>();

	private ColorRuntime() {}

	/**
	 * Insertion order fixes each entry's code, so reordering or inserting entries renumbers every
	 * later code; an outline of -1 means none.
	 */
	private static Map<String, Style> createPalette() {
		LinkedHashMap<String, Style> colors = new LinkedHashMap<>();
		put(colors, "attributeslib:critical", 0xFFC400, -1);
		put(colors, "irons_spellbooks:fire_magic", 0xFF7700, 0x833D00);
		put(colors, "irons_spellbooks:ice_magic", 0xADD8E6, -1);
		put(colors, "irons_spellbooks:lightning_magic", 0xC0FFF9, 0x22FFE9);
		put(colors, "irons_spellbooks:holy_magic", 0xF0E68C, 0x919084);
		put(colors, "irons_spellbooks:ender_magic", 0xEE82EE, -1);
		put(colors, "irons_spellbooks:blood_magic", 0x800000, 0x400000);
		put(colors, "irons_spellbooks:evocation_magic", 0xF5FFFA, -1);
		put(colors, "irons_spellbooks:eldritch_magic", 0x8B8B, 0x665C);
		put(colors, "irons_spellbooks:nature_magic", 0xB4DD35, -1);
		put(colors, "irons_spellbooks:dragon_breath_pool", 0xE650FF, -1);
		put(colors, "irons_spellbooks:fire_field", 0xFFAA40, 0x833D00);
		put(colors, "irons_spellbooks:poison_cloud", 0x00FF7F, -1);
		put(colors, "traveloptics:aqua_magic", 0x1E90FF, -1);
		put(colors, "traveloptics:aerial_collapse", 0xB5E8FF, -1);
		put(colors, "traveloptics:blizzard_damage", 0xD6F5FF, -1);
		put(colors, "traveloptics:nullflare_blast", 0x1E90FF, 0x833D00);
		put(colors, "traveloptics:nullflare_fire", 0xFF7700, 0x356C80);
		put(colors, "traveloptics:nullflare_ice", 0xADD8E6, 0x833D00);
		put(colors, "traveloptics:primordial_crest", 0xFFBF80, -1);
		put(colors, "traveloptics:tectonic_crest", 0xD6AC64, 0x615445);
		put(colors, "traveloptics:void_uppercut", 0x9400D3, -1);
		put(colors, "traveloptics:voidstrike_reaper_bonus_damage", 0x9400D3, -1);
		put(colors, "traveloptics:blackout", 0x5050, 0x3B32);
		put(colors, "attributeslib:bleeding", 0xC95555, 0x400000);
		put(colors, "attributeslib:cold_damage", 0x38C9ED, -1);
		put(colors, "attributeslib:detonation", 0xFFD34D, -1);
		put(colors, "attributeslib:fire_damage", 0xFF5738, 0x833D00);
		put(colors, "gtbcs_geomancy_plus:geo_magic", 0xB09B83, 0x615445);
		put(colors, "iceandfire:dragon_fire", 0xFF7700, 0x833D00);
		put(colors, "iceandfire:dragon_ice", 0xADD8E6, 0x356C80);
		put(colors, "iceandfire:dragon_lightning", 0xFFCDE9, 0x763A83);
		put(colors, "iceandfire:gorgon", 0xA8AF9B, 0x4F5547);
		put(colors, "cataclysm_spellbooks:abyssal_magic", 0x6711CA, 0x696391);
		put(colors, "cataclysm_spellbooks:technomancy_magic", 0xFBC441, 0xD20000);
		put(colors, "cataclysm_spellbooks:blazing_aoe", 0xFF7700, 0x833D00);
		put(colors, "cataclysm_spellbooks:no_man_zone_aoe", 0xFBC441, 0xD20000);
		put(colors, "cataclysm_spellbooks:scorched_earth_aoe", 0xFFAA40, 0x833D00);
		put(colors, "cataclysm:laser", 0xFBC441, 0xD20000);
		put(colors, "cataclysm:deathlaser", 0x6711CA, 0x696391);
		put(colors, "cataclysm:emp", 0xFFE3A0, 0xD20000);
		put(colors, "cataclysm:abyssal_burn", 0xC58E2F, 0x8F0000);
		put(colors, "cataclysm:flame_strike", 0xFF7700, 0x833D00);
		put(colors, "cataclysm:lightning", 0xC0FFF9, 0x22FFE9);
		put(colors, "cataclysm:storm_bringer", 0x75F2DE, 0x16BFAE);
		put(colors, "cataclysm:player_ceraunus", 0x75F2DE, 0x16BFAE);
		put(colors, "cataclysm:shredder", 0xA52A16, 0x400000);
		put(colors, "cataclysm:sword_dance", 0xFFAA40, 0x833D00);
		put(colors, "cataclysm:penetrate", 0xE2D8C8, 0x655B4B);
		put(colors, "cataclysm:maledictio", 0x80D9AA, 0x2D6048);
		put(colors, "cataclysm:maledictio_anima", 0xB8F2D0, 0x2D6048);
		put(colors, "cataclysm:maledictio_magicae", 0x80D9AA, 0x2D6048);
		put(colors, "cataclysm:maledictio_sagitta", 0xA5CFA0, 0x435B3F);
		put(colors, "minecraft:freeze", 0xADD8E6, 0x356C80);
		put(colors, "minecraft:indirect_magic", 0xB58AE8, 0x50336D);
		put(colors, "minecraft:on_fire", 0xFF7700, 0x833D00);
		put(colors, "alexscaves:raygun", 0x7FFF00, 0x386B00);
		put(colors, "alexscaves:forsaken_sonic_boom", 0xC7A6E8, 0x59416F);
		put(colors, "alexscaves:desolate_dagger", 0x800000, 0x400000);
		put(colors, "alexscaves:dark_arrow", 0x800000, 0x400000);
		put(colors, "alexscaves:spirit_dinosaur", 0xFF7700, 0x833D00);
		put(colors, "alexscaves:tremorzilla_beam", 0xB6FF42, 0x386B00);
		put(colors, "alexscaves:gumball", 0xFF8FCB, 0x85365F);
		put(colors, "#minecraft:is_explosion", 0xFFBB29, 0x9C6500);
		return Collections.unmodifiableMap(colors);
	}

	private static void put(Map<String, Style> target, String key, int main, int outline) {
		// A repeated key throws, which fails class initialisation.
		if (target.putIfAbsent(key, new Style(color(main), outline < 0 ? null : color(outline))) != null)
			throw new IllegalStateException("Duplicate damage palette entry: " + key);
	}

	/**
	 * Every palette entry advances the counter even when skipped, so codes stay equal to STYLES
	 * indices; if the second entry's mod is absent, the third entry still gets code 2.
	 */
	private static Map<String, Integer> createEnabledCodes() {
		Map<String, Integer> colors = new HashMap<>();
		Map<String, Boolean> loaded = new HashMap<>();
		int type = 0;
		for (String key : PALETTE.keySet()) {
			// Strips a leading # from tag keys; presence is checked once per namespace.
			String namespace = key.substring(key.startsWith("#") ? 1 : 0, key.indexOf(':'));
			if (namespace.equals("minecraft") || loaded.computeIfAbsent(namespace, IntegrationMods::present))
				colors.put(key, type);
			type++;
		}
		return Map.copyOf(colors);
	}

	public static void beginHit(Object target, Object source) {
		// Pushes onto the per-thread stack, so endHit restores the outer hit.
		ACTIVE.set(new Hit(target, source, ACTIVE.get()));
	}

	public static void beginAttack(Object player) {
		ATTACK.set(new Attack(player, ATTACK.get()));
	}

	/**
	 * Pops the attack, then plays the deferred critical sound only if markCritical set pending and
	 * attackSound did not already see the same sound event played.
	 */
	public static void endAttack(boolean critical) {
		Attack active = ATTACK.get();
		if (active == null)
			return;
		if (active.parent == null)
			ATTACK.remove();
		else
			ATTACK.set(active.parent);
		if (critical && active.pending && !active.vanillaSound && active.player instanceof Player player)
			playCritical(player);
	}

	/**
	 * Passes every sound through unchanged and only records whether the open attack played the
	 * sound event that playCritical uses.
	 */
	public static void attackSound(Level level, Player player, double x, double y, double z,
			SoundEvent sound, SoundSource source, float volume, float pitch) {
		Attack active = ATTACK.get();
		if (active != null && sound == SoundEvents.f_12313_)
			active.vanillaSound = true;
		level.m_6263_(player, x, y, z, sound, source, volume, pitch);
	}

	/**
	 * Plays nothing when the level's f_46443_ flag is set.
	 */
	private static void playCritical(Player player) {
		if (!player.m_9236_().f_46443_)
			player.m_9236_().m_6263_(null, player.m_20185_(), player.m_20186_(), player.m_20189_(),
					SoundEvents.f_12313_, SoundSource.PLAYERS, 1f, 1f);
	}

	/**
	 * Removes the ThreadLocal entry at the outermost level rather than storing null.
	 */
	public static void endHit() {
		Hit active = ACTIVE.get();
		if (active != null && active.parent != null)
			ACTIVE.set(active.parent);
		else
			ACTIVE.remove();
	}

	/**
	 * Only the innermost hit counts, matched by identity on both target and source. The first mark
	 * of a player-caused hit plays the critical sound, or defers it to endAttack when that
	 * player's attack is open. Later marks only keep critical set, so the sound plays once per
	 * hit.
	 */
	public static void markCritical(Object target, Object source) {
		Hit active = ACTIVE.get();
		if (active == null || active.target != target || active.source != source)
			return;
		if (!active.critical && source instanceof DamageSource damage
				&& damage.m_7639_() instanceof Player player && !player.m_9236_().f_46443_) {
			Attack attack = ATTACK.get();
			if (attack != null && attack.player == player)
				attack.pending = true;
			else
				playCritical(player);
		}
		active.critical = true;
	}

	// Packs the base type above bit 24 and a colour code or registry id into the low 24 bits;
	// the sign bit marks an encoded value.
	public static int encodeType(int type, Object registry, Object source, Object target) {
		// Type 2, negative types and types above 6 pass through unpacked.
		if (type < 0 || type > 6 || type == 2)
			return type;
		// Critical tracking is consulted only when Compatibility.apothic() held at class load.
		Hit active = APOTHIC ? ACTIVE.get() : null;
		// Priority: the critical code, then the palette code of the damage key, then the registry
		// fallback below.
		int id = active != null && active.critical && active.target == target && active.source == source
				? CRITICAL_GOLD
				: registry instanceof ResourceKey<?> key
				? CACHE.computeIfAbsent(key, damageKey -> COLORS.getOrDefault(key.m_135782_().toString(), -1))
				: -1;
		// Example: type 0, registry id 10 and the explosion tag give 0x00C0000A, packed as
		// 0x80C0000A. Without a usable id, explosions fall back to the shared explosion colour.
		if (id < 0 && source instanceof DamageSource damage) {
			boolean explosion = damage.m_269533_(DamageTypeTags.f_268415_);
			if (target instanceof Entity entity) {
				int gameId = entity.m_9236_().m_9598_().m_175515_(Registries.f_268580_)
						.m_7447_(damage.m_269415_());
				if (gameId >= 0 && gameId <= REGISTRY_MASK)
					id = REGISTRY_TYPE | gameId | (explosion ? EXPLOSION_TYPE : 0);
			}
			if (id < 0 && explosion)
				id = EXPLOSION;
		}
		// Example: type 1 with palette code 5 gives 0x80000000 | 0x01000000 | 5 = 0x81000005; with
		// no code the plain type is returned.
		return id < 0 ? type : ENCODED | type << 24 | id;
	}

	/**
	 * Treats the hit as critical when the active hit was marked critical for the entity with this id
	 * and the damage came from the given attacker.
	 */
	public static boolean heavierCritical(boolean current, Object attacker, int id, Object source) {
		if (current)
			return true;
		// Matches the target by its entity id, not by identity.
		Hit active = APOTHIC ? ACTIVE.get() : null;
		return active != null && active.critical && active.source == source
				&& active.target instanceof Entity entity && entity.m_19879_() == id
				&& source instanceof DamageSource damage && damage.m_7639_() == attacker;
	}

	/**
	 * Treats the hit as critical when the active hit was marked critical for this exact target and
	 * source and the damage came from the given attacker.
	 */
	public static boolean heavierCritical(boolean current, Object attacker, Object entity, Object source) {
		if (current)
			return true;
		// Without Apothic tracking a hit that is not already critical stays non-critical.
		Hit active = APOTHIC ? ACTIVE.get() : null;
		return active != null && active.critical && active.target == entity && active.source == source
				&& source instanceof DamageSource damage && damage.m_7639_() == attacker;
	}

	/**
	 * Players always qualify; other attackers need allSources and a base type other than 2.
	 */
	public static boolean popupSourceAllowed(Entity attacker, int type) {
		return attacker instanceof Player || (DamagePopupConfig.allSources() && baseType(type) != 2);
	}

	public static int baseType(int type) {
		// Example: 0x81000005 >>> 24 = 0x81, and & 7 gives 1. Non-negative values are already base
		// types.
		return type < 0 ? (type >>> 24) & 7 : type;
	}

	/**
	 * Resolves a registry-encoded damage type against the client's own damage type registry and
	 * the configured custom colour codes.
	 */
	public static int localizeType(int type, ClientLevel level) {
		// Only packed values with REGISTRY_TYPE set are resolved; others, including palette codes,
		// return unchanged.
		int id = type & 0xFFFFFF;
		if (type >= 0 || (id & REGISTRY_TYPE) == 0)
			return type;
		// The explosion flag gives the shared explosion colour as the default.
		int color = (id & EXPLOSION_TYPE) == 0 ? -1 : EXPLOSION;
		Map<String, Integer> codes = PopupConfig.customCodes();
		if (!codes.isEmpty() && level != null) {
			Registry<DamageType> registry = level.m_9598_().m_175515_(Registries.f_268580_);
			// A different registry instance or custom code map invalidates the cache, since cached
			// entries were resolved against the previous pair.
			if (clientRegistry.get() != registry || clientCustomCodes != codes) {
				CLIENT_CODES.clear();
				clientRegistry = new WeakReference<>(registry);
				clientCustomCodes = codes;
			}
			// Unknown ids and ids without a custom code are cached as -1, so the lookup runs once
			// per id.
			Integer resolved = CLIENT_CODES.get(id & REGISTRY_MASK);
			if (resolved == null) {
				DamageType damageType = registry.m_7942_(id & REGISTRY_MASK);
				ResourceLocation key = damageType == null ? null : registry.m_7981_(damageType);
				resolved = key == null ? -1 : codes.getOrDefault(key.toString(), -1);
				CLIENT_CODES.put(id & REGISTRY_MASK, resolved);
			}
			if (resolved >= 0)
				color = resolved;
		}
		// With no colour, the flags are dropped and only the base type remains; 0x8080000A with no
		// custom code becomes 0.
		return color < 0 ? baseType(type) : ENCODED | baseType(type) << 24 | color;
	}

	/**
	 * Plain types keep the original colour. Settings for a code win over the palette, and the
	 * critical code still works when custom colours are off. Registry-encoded values exceed
	 * STYLES.length, so without settings they keep the original.
	 */
	public static BSColor applyColor(BSColor original, int type) {
		Style style = style(type);
		if (type >= 0)
			return original;
		int lookup = type & 0x00FFFFFF;
		if (lookup != CRITICAL_GOLD && !PopupConfig.customColoursEnabled()) return original;
		PopupConfig.Settings settings = PopupConfig.settings(lookup);
		if (settings != null)
			return settings.critical() ? criticalColor(original) : settings.main() == null ? original : settings.main();
		if (lookup == CRITICAL_GOLD)
			return criticalColor(original);
		return style == null ? original : style.main;
	}

	private static BSColor criticalColor(BSColor original) {
		BSColor override = BSClientConfig.criticalColor;
		return override == null ? original : override;
	}

	/**
	 * Same precedence as applyColor, but settings have no critical mode here, and palette entries
	 * without an outline keep the original.
	 */
	public static BSColor applyOutline(BSColor original, int type) {
		Style style = style(type);
		if (type >= 0)
			return original;
		int lookup = type & 0x00FFFFFF;
		if (lookup != CRITICAL_GOLD && !PopupConfig.customColoursEnabled()) return original;
		PopupConfig.Settings settings = PopupConfig.settings(lookup);
		if (settings != null)
			return settings.outline() == null ? original : settings.outline();
		return style == null || style.outline == null ? original : style.outline;
	}

	static Map<String, Style> defaultPalette() {
		return PALETTE;
	}

	/**
	 * Configured words for the code replace everything and roll settings.chance. Otherwise
	 * critical hits whose base type is neither 1 nor 4 swap in a random critical melee word. The
	 * result is shown only if it is non-empty and passes the native chance.
	 */
	public static String expression(String original, int type, RandomSource random) {
		int codeLookup = type < 0 ? type & 0x00FFFFFF : -1;
		PopupConfig.Settings settings = codeLookup < 0 ? null : PopupConfig.settings(codeLookup);
		if (settings != null && settings.words().length != 0) {
			return passes(settings.chance(), random)
					? settings.words()[random.m_188503_(settings.words().length)] : "";
		}
		boolean critical = codeLookup == CRITICAL_GOLD;
		int base = baseType(type);
		String source = original;
		if (critical && base != 1 && base != 4) {
			List<?> crits = BSClientConfig.critMeleeExpressions;
			if (crits == null || crits.isEmpty()) return "";
			source = (String) nativeWord(crits, nativeIndex(random, crits.size()));
		}
		return !source.isEmpty() && passes(PopupConfig.nativeChance(base, critical), random) ? source : "";
	}

	/**
	 * Picks a new expression for the hit, using the configured words when there are any and
	 * otherwise the native list for the base type.
	 */
	public static String rerollExpression(int type, RandomSource random) {
		// Base types other than 0, 1 and 4 use an empty list, so nativeWord yields an empty string
		// and the result is empty unless the critical branch of expression substitutes a word.
		int codeLookup = type < 0 ? type & 0x00FFFFFF : -1;
		PopupConfig.Settings settings = codeLookup < 0 ? null : PopupConfig.settings(codeLookup);
		if (settings != null && settings.words().length != 0) return expression("", type, random);
		List<?> words = switch (baseType(type)) {
			case 0 -> BSClientConfig.meleeExpressions;
			case 1 -> BSClientConfig.critMeleeExpressions;
			case 4 -> BSClientConfig.critArrowExpressions;
			default -> List.of();
		};
		return expression((String) nativeWord(words, nativeIndex(random, nativeSize(words))), type, random);
	}

	private static boolean passes(double chance, RandomSource random) {
		// Chance 1 or more always passes and 0 or less never draws; in between, a random draw
		// below chance passes, so 0.25 passes about one draw in four.
		return chance >= 1d || (chance > 0d && random.m_188500_() < chance);
	}

	public static int nativeSize(List<?> words) {
		return words == null ? 0 : words.size();
	}

	public static int nativeIndex(RandomSource random, int size) {
		// Returns 0 for an empty or null list, so nativeWord returns an empty string instead of
		// failing.
		return size <= 0 ? 0 : random.m_188503_(size);
	}

	public static Object nativeWord(List<?> words, int index) {
		// Out-of-range indexes and non-String entries yield an empty string.
		return words == null || index < 0 || index >= words.size() || !(words.get(index) instanceof String word)
				? "" : word;
	}

	private static Style style(int type) {
		int lookup = type & 0x00FFFFFF;
		// Non-negative types and codes past the palette, such as registry-encoded or custom codes,
		// have no style.
		return type < 0 && lookup < STYLES.length ? STYLES[lookup] : null;
	}

	private static BSColor color(int value) {
		// Fully opaque; 0xFFC400 becomes alpha 255, red 255, green 196, blue 0.
		return new BSColor(255, (value >>> 16) & 0xFF, (value >>> 8) & 0xFF, value & 0xFF);
	}

	/**
	 * One frame of the thread's hit stack; markCritical sets critical, and encodeType and
	 * heavierCritical read it.
	 */
	private static final class Hit {
		final Object target;
		final Object source;
		final Hit parent;
		boolean critical;

		Hit(Object target, Object source, Hit parent) {
			this.target = target;
			this.source = source;
			this.parent = parent;
		}
	}

	/**
	 * One frame of the thread's attack stack; pending defers the critical sound to endAttack, and
	 * vanillaSound suppresses it.
	 */
	private static final class Attack {
		final Object player;
		final Attack parent;
		boolean pending;
		boolean vanillaSound;

		Attack(Object player, Attack parent) {
			this.player = player;
			this.parent = parent;
		}
	}
}
