/*
 * Checks that HitPacket encodes to a fixed size, decodes back to an equal record and rejects
 * values out of bounds. It also checks how ColorRuntime packs popup types on the server with
 * encodeType and turns them back into palette or custom codes on the client with localizeType. In
 * the encoded form the flag bit is set, the base type sits in the byte below it, and the low bits
 * carry a palette code or a registry id. Registry ids carry 0x800000, and 0x400000 is set as well
 * for explosions.
 */
package dev.veltavio;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.Unpooled;

import java.util.List;
import java.util.UUID;

import net.minecraft.core.registries.Registries;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.damagesource.DamageSource;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** The packet layout and bounds, and the packing of popup types between server and client. */
class TypeRulesTest {
    /**
     * This flag bit marks a type that carries colour data.
     */
    private static final int ENCODED = 0x80000000;

    @BeforeEach
    void reset() {
        Game.reset();
    }

    @Test
    void hitPacketRoundTripsAndChecksItsBounds() {
        AccumulationNetwork.HitPacket packet = new AccumulationNetwork.HitPacket(UUID.randomUUID(), 3, 2.5F,
                ENCODED | 1 << 24 | 7, 5, 1, 2, 3);
        ByteBuf bytes = Unpooled.buffer();
        packet.encode(new FriendlyByteBuf(bytes));
        // The encoding is always 56 bytes, and decoding must give a record equal to the original.
        assertEquals(56, bytes.readableBytes());
        assertEquals(packet, AccumulationNetwork.HitPacket.decode(new FriendlyByteBuf(bytes)));
        assertTrue(packet.valid());
        // These are the accepted edges: 0 as the second value, 1 as the amount, type 6 and 200 as
        // the fifth value.
        assertTrue(new AccumulationNetwork.HitPacket(packet.target(), 0, 1, 6, 200, 0, 0, 0).valid());
        // Each bad packet changes one value from a valid one: null target, negative id, zero or
        // NaN amount, type 2, flagged base 3, 4 or 201, or an infinite double.
        for (AccumulationNetwork.HitPacket bad : List.of(
                new AccumulationNetwork.HitPacket(null, 3, 2.5F, 0, 20, 0, 0, 0),
                new AccumulationNetwork.HitPacket(packet.target(), -1, 2.5F, 0, 20, 0, 0, 0),
                new AccumulationNetwork.HitPacket(packet.target(), 3, 0, 0, 20, 0, 0, 0),
                new AccumulationNetwork.HitPacket(packet.target(), 3, Float.NaN, 0, 20, 0, 0, 0),
                new AccumulationNetwork.HitPacket(packet.target(), 3, 2.5F, 2, 20, 0, 0, 0),
                new AccumulationNetwork.HitPacket(packet.target(), 3, 2.5F, ENCODED | 3 << 24, 20, 0, 0, 0),
                new AccumulationNetwork.HitPacket(packet.target(), 3, 2.5F, 0, 4, 0, 0, 0),
                new AccumulationNetwork.HitPacket(packet.target(), 3, 2.5F, 0, 201, 0, 0, 0),
                new AccumulationNetwork.HitPacket(packet.target(), 3, 2.5F, 0, 20, 0, Double.POSITIVE_INFINITY, 0)))
            assertFalse(bad.valid(), bad.toString());
    }

    @Test
    void encodeTypePacksPaletteCodesRegistryIdsAndCriticals() {
        DamageSource fire = Game.LEVEL.damageSource(new ResourceLocation("on_fire"), Game.PLAYER);
        DamageSource explosion = Game.LEVEL.damageSource(new ResourceLocation("explosion"), Game.PLAYER);
        DamageSource melee = Game.LEVEL.damageSource(new ResourceLocation("player_attack"), Game.PLAYER);
        int fireCode = Game.code("minecraft:on_fire");
        int explosionCode = Game.code("#minecraft:is_explosion");
        int meleeId = Game.LEVEL.m_9598_().m_175515_(Registries.f_268580_).m_7447_(melee.m_269415_());
        int explosionId = Game.LEVEL.m_9598_().m_175515_(Registries.f_268580_).m_7447_(explosion.m_269415_());
        for (int type : new int[] {-1, 2, 7})
            assertEquals(type, ColorRuntime.encodeType(type, key("on_fire"), fire, Game.zombie));
        // Base 1 with a fire source packs the fire palette code.
        assertEquals(ENCODED | 1 << 24 | fireCode, ColorRuntime.encodeType(1, key("on_fire"), fire, Game.zombie));
        // Base 0 melee has no palette entry, so it packs its registry id with 0x800000.
        assertEquals(ENCODED | 0x800000 | meleeId, ColorRuntime.encodeType(0, key("player_attack"), melee, Game.zombie));
        // An explosion source adds 0x400000 to its registry id.
        assertEquals(ENCODED | 0xC00000 | explosionId, ColorRuntime.encodeType(0, key("explosion"), explosion, Game.zombie));
        // With no key and no target, the explosion still resolves to its palette code.
        assertEquals(ENCODED | explosionCode, ColorRuntime.encodeType(0, null, explosion, null));
        assertEquals(0, ColorRuntime.encodeType(0, null, melee, null), "no colour, no target: unchanged");
        ColorRuntime.beginHit(Game.zombie, fire);
        ColorRuntime.markCritical(Game.zombie, fire);
        // An open critical keeps base 5 in the type byte and packs no code.
        assertEquals(ENCODED | 5 << 24, ColorRuntime.encodeType(5, key("on_fire"), fire, Game.zombie));
        ColorRuntime.endHit();
        Game.LEVEL.takeSounds();
    }

    @Test
    void localizeTypeResolvesRegistryIdsOnTheClient() {
        // A registry-id type with id 27 and base 1, the id the next assertions read as
        // minecraft:player_attack.
        int melee = ENCODED | 1 << 24 | 0x800000 | 27;
        int explosionCode = Game.code("#minecraft:is_explosion");
        // Without 0x400000 and with no custom entry, only the base type 1 is left.
        assertEquals(1, ColorRuntime.localizeType(melee, Game.MINECRAFT.f_91073_), "no colour: the base type");
        // With 0x400000 set, the type maps to the explosion palette code.
        assertEquals(ENCODED | 1 << 24 | explosionCode, ColorRuntime.localizeType(melee | 0x400000, Game.MINECRAFT.f_91073_));
        // Palette-coded types pass through unchanged.
        assertEquals(ENCODED | 4 << 24 | 3, ColorRuntime.localizeType(ENCODED | 4 << 24 | 3, Game.MINECRAFT.f_91073_));
        Game.set(Game.CLIENT, List.of("damage_types", "minecraft:player_attack", "main_colour"), "#123456");
        int code = PopupConfig.customCodes().get("minecraft:player_attack");
        // Once player_attack has a custom entry, its custom code wins over the explosion code.
        assertEquals(ENCODED | 1 << 24 | code, ColorRuntime.localizeType(melee | 0x400000, Game.MINECRAFT.f_91073_));
        // baseType reads the byte below the flag and ignores the low bits; an unflagged type is
        // already its own base.
        assertEquals(4, ColorRuntime.baseType(ENCODED | 4 << 24 | 0xC00001));
        assertEquals(6, ColorRuntime.baseType(6));
    }

    private static ResourceKey<?> key(String path) {
        // Keys come from the same registry used to look up meleeId and explosionId above.
        return ResourceKey.create(Registries.f_268580_, new ResourceLocation(path));
    }
}
