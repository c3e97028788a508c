/*
 * Groups incoming hit packets by target, damage id and a critical flag, and keeps at most one live
 * popup per group in a static map of weak references. receive reads the ClientLevel from the
 * client instance and passes valid packets to accept. accept either merges the hit into the
 * group's existing popup, adding its damage, refreshing its idle time and moving it, or creates a
 * new Popup, records it and hands it to the sink. The map empties when the level or its damage
 * type registry instance changes, when it reaches its size cap, or through clear, and removed lets
 * a finished popup drop only its own entry.
 */
package dev.veltavio.client;

import dev.veltavio.AccumulationNetwork;
import dev.veltavio.ColorRuntime;
import dev.veltavio.PopupConfig;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.function.Consumer;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.particle.Particle;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.Registries;
import net.minecraft.util.RandomSource;

import org.aqutheseal.blessfulled.particle.DamagePopupParticle;

/** Merges repeated hits on the same target into one live damage popup per group. */
public final class ClientAccumulation {
    /**
     * Cap on tracked groups; reaching it empties the whole map instead of evicting single entries,
     * so a new group always gets a slot.
     */
    private static final int MAX_GROUPS = 4096;
    /**
     * Multiplier for each random draw added to the packet position when an existing popup is
     * moved, so merged hits do not sit exactly on top of each other.
     */
    private static final double HIT_OFFSET = 0.25D;

    private record Key(UUID target, int damageId, boolean critical) {}

    /**
     * Weak values let popups be collected without this map keeping them alive; a collected entry
     * is removed and replaced the next time its key is hit.
     */
    private static final Map<Key, WeakReference<Particle>> ACTIVE = new HashMap<>();
    /**
     * Identity of the level and registry the map was built for, held weakly so a closed level is
     * not retained here.
     */
    private static WeakReference<ClientLevel> level = new WeakReference<>(null);
    private static WeakReference<Object> registry = new WeakReference<>(null);

    private ClientAccumulation() {}

    public static void receive(final AccumulationNetwork.HitPacket packet) {
        Minecraft minecraft = Minecraft.m_91087_();
        ClientLevel current = minecraft.f_91073_;
        // With no level, every group is dropped so no popup carries over into the next world.
        if (current == null) {
            clear();
            return;
        }
        if (!packet.valid()) {
            return;
        }
        accept(packet, current, particle -> minecraft.f_91061_.m_107344_(particle));
    }

    static void accept(final AccumulationNetwork.HitPacket packet, final ClientLevel world, final Consumer<Particle> sink) {
        if (!packet.valid() || world == null) {
            return;
        }
        Registry<?> damageTypes = world.m_9598_().m_175515_(Registries.f_268580_);
        // A new world or damage type registry invalidates every existing group.
        if (level.get() != world || registry.get() != damageTypes) {
            ACTIVE.clear();
            level = new WeakReference<>(world);
            registry = new WeakReference<>(damageTypes);
        }
        // Critical hits (base types 1 and 4, or negative types without a colour)
        // accumulate separately from normal hits.
        int base = ColorRuntime.baseType(packet.type());
        // A negative type with any colour bits set, such as 0x80000001, is not critical here
        // unless ColorRuntime.baseType maps it to 1 or 4.
        boolean critical = base == 1 || base == 4
                || packet.type() < 0 && (packet.type() & 0x00FF_FFFF) == 0;
        Key key = new Key(packet.target(), packet.damageId(), critical);
        WeakReference<Particle> existing = ACTIVE.get(key);
        Particle popup = existing == null ? null : existing.get();
        // Reuse applies only when the weak reference still resolves and the popup passes the
        // m_107276_ check; the casts assume the popup also implements PopupAccumulator.
        if (popup != null && popup.m_107276_()) {
            ((Popup) popup).updatePosition(packet, world);
            PopupAccumulator acc = (PopupAccumulator) popup;
            acc.veltavio$addDamage(packet.damage());
            acc.veltavio$refresh(packet.idleTicks());
            // When this setting is on, each merged hit rerolls the expression from the level's
            // random source, using the type localized to this world.
            if (PopupConfig.randomizeAccumulatedExpressions()) {
                acc.veltavio$setExpression(
                        ColorRuntime.rerollExpression(
                            ColorRuntime.localizeType(packet.type(), world), world.f_46441_));
            }
            return;
        }
        // Clears the stale or collected entry first so it does not count toward MAX_GROUPS.
        ACTIVE.remove(key);
        if (ACTIVE.size() >= MAX_GROUPS) {
            ACTIVE.clear();
        }
        Particle created = create(world, packet);
        PopupAccumulator acc = (PopupAccumulator) created;
        // The key stored on the particle lets removed find this entry again later.
        acc.veltavio$setKey(key);
        acc.veltavio$refresh(packet.idleTicks());
        ACTIVE.put(key, new WeakReference<>(created));
        sink.accept(created);
    }

    static Particle create(final ClientLevel world, final AccumulationNetwork.HitPacket packet) {
        return new Popup(world, packet);
    }

    /** Drops the group entry only if it still belongs to this popup, not a newer one. */
    public static void removed(final PopupAccumulator popup) {
        Object key = popup.veltavio$getKey();
        WeakReference<Particle> owner = ACTIVE.get(key);
        if (owner != null && owner.get() == popup) {
            ACTIVE.remove(key);
        }
    }

    /**
     * Resetting both references makes the next accept treat any level as new and rebuild the map.
     */
    static void clear() {
        ACTIVE.clear();
        level = new WeakReference<>(null);
        registry = new WeakReference<>(null);
    }

    private static final class Popup extends DamagePopupParticle {
        private Popup(ClientLevel world, AccumulationNetwork.HitPacket packet) {
            super(world, packet.x(), packet.y(), packet.z(), packet.damage(), packet.type());
        }

        private void updatePosition(AccumulationNetwork.HitPacket packet, ClientLevel world) {
            RandomSource random = world.f_46441_;
            ((PopupAccumulator) (Object) this).veltavio$relocate(
                    packet.x() + random.m_188583_() * HIT_OFFSET,
                    packet.y() + random.m_188583_() * HIT_OFFSET,
                    packet.z() + random.m_188583_() * HIT_OFFSET);
        }
    }
}
