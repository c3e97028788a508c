/*
 * Checks, in the shared Game, when ColorRuntime treats a hit as an Apothic critical and how often
 * the critical sound plays. Hits are scoped by beginHit and endHit, which nest, and markCritical
 * affects only the innermost open hit whose DamageSource is that very object. takeSounds drains
 * the level's sound list, so each assertion sees only the sounds of its own step.
 */
package dev.veltavio;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.damagesource.DamageSource;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** When a hit counts as an Apothic critical, and when its sound plays. */
class CriticalTest {
    @BeforeEach
    void reset() {
        Game.reset();
    }

    @Test
    void theCriticalSoundPlaysOnce() {
        // The attack is both a vanilla and an Apothic critical, yet f_12313_ must be played only
        // once.
        Game.attack(4, true, true);
        assertEquals(List.of(SoundEvents.f_12313_), Game.LEVEL.takeSounds(), "not doubled after the vanilla one");
        // A crit_chance of 1.0 makes the Apothic roll certain; a magic hit is outside an attack,
        // so the sound comes straight away.
        Game.PLAYER.attributes.put("attributeslib:crit_chance", 1.0);
        Game.hit(Game.PLAYER, Game.zombie, "minecraft:magic", 4);
        assertEquals(List.of(SoundEvents.f_12313_), Game.LEVEL.takeSounds(), "outside an attack: at once");
        Game.zombie.attributes.put("attributeslib:crit_chance", 1.0);
        // A zombie attacker with a certain critical plays nothing, because the sound applies only
        // to players.
        Game.hit(Game.zombie, Game.PLAYER, "minecraft:mob_attack", 4);
        assertEquals(List.of(), Game.LEVEL.takeSounds(), "only players' criticals");
    }

    @Test
    void markCriticalMatchesOnlyTheInnermostHitByIdentity() {
        // Both sources have the same type and attacker but are distinct objects, so matching by
        // equality would fail the test.
        DamageSource outer = Game.LEVEL.damageSource(new ResourceLocation("magic"), Game.zombie);
        DamageSource inner = Game.LEVEL.damageSource(new ResourceLocation("magic"), Game.zombie);
        ColorRuntime.beginHit(Game.PLAYER, outer);
        ColorRuntime.beginHit(Game.PLAYER, inner);
        // Marking the outer source while inner is innermost has no effect.
        ColorRuntime.markCritical(Game.PLAYER, outer);
        assertNotEquals(0x80000000, ColorRuntime.encodeType(0, null, inner, Game.PLAYER), "the outer source is not the innermost hit");
        ColorRuntime.markCritical(Game.PLAYER, inner);
        // A marked critical encodes as the flag bit alone here, since the base type is 0 and no
        // colour code is packed.
        assertEquals(0x80000000, ColorRuntime.encodeType(0, null, inner, Game.PLAYER));
        // heavierCritical accepts the target either as its m_19879_ value or as the entity itself,
        // as the next check shows.
        assertTrue(ColorRuntime.heavierCritical(false, Game.zombie, Game.PLAYER.m_19879_(), inner));
        // Closing the inner hit makes outer innermost again, and outer was never marked.
        ColorRuntime.endHit();
        assertNotEquals(0x80000000, ColorRuntime.encodeType(0, null, outer, Game.PLAYER), "the outer hit stays normal");
        assertFalse(ColorRuntime.heavierCritical(false, Game.zombie, Game.PLAYER, outer));
        // The second endHit closes the outer hit, leaving no hit open.
        ColorRuntime.endHit();
    }

    @Test
    void heavierCriticalNeverTurnsACriticalOff() {
        // A true first argument is returned as true even when every other argument is null.
        assertTrue(ColorRuntime.heavierCritical(true, null, 0, null));
        assertTrue(ColorRuntime.heavierCritical(true, null, null, null));
        DamageSource source = Game.LEVEL.damageSource(new ResourceLocation("magic"), Game.PLAYER);
        ColorRuntime.beginHit(Game.zombie, source);
        ColorRuntime.markCritical(Game.zombie, source);
        assertTrue(ColorRuntime.heavierCritical(false, Game.PLAYER, Game.zombie, source));
        // Passing the zombie instead of the source's attacker gives false, and so does an entity
        // id one past the marked target's.
        assertFalse(ColorRuntime.heavierCritical(false, Game.zombie, Game.zombie, source), "another attacker");
        assertFalse(ColorRuntime.heavierCritical(false, Game.PLAYER, Game.zombie.m_19879_() + 1, source), "another entity");
        ColorRuntime.endHit();
        // Drains any sound the marked critical queued.
        Game.LEVEL.takeSounds();
    }
}
