package dev.veltavio;

import com.electronwill.nightconfig.core.file.CommentedFileConfig;
import com.electronwill.nightconfig.toml.TomlFormat;
import com.leclowndu93150.heavier_weapons.network.HitstopServerHandler;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraftforge.fml.ModLoader;

/** The single-player game the tests play in, started once per test run. */
final class Game {
    static final Path CONFIG = Path.of(System.getProperty("fml.gameDir")).resolve("config");
    static final Path COMMON = CONFIG.resolve(DamagePopupConfig.FILE_NAME);
    static final Path CLIENT = CONFIG.resolve(PopupConfig.FILE_NAME);
    static final Minecraft MINECRAFT;
    static final ServerPlayer PLAYER;
    static final ServerLevel LEVEL;
    static Zombie zombie;

    static {
        MINECRAFT = Minecraft.start(CONFIG.getParent());
        PLAYER = MINECRAFT.player;
        LEVEL = (ServerLevel) PLAYER.m_9236_();
    }

    private Game() {
    }

    /** Default config files, no popups, sounds or hitstops, a fresh zombie and a player on the ground. */
    static void reset() {
        try {
            Files.deleteIfExists(COMMON);
            Files.deleteIfExists(CLIENT);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        ModLoader.reloadConfigs();
        PLAYER.setPos(0, 0, 0);
        PLAYER.fallDistance = 0;
        PLAYER.onGround = true;
        PLAYER.attributes.clear();
        PLAYER.m_5634_(100);
        zombie = new Zombie(LEVEL);
        zombie.setPos(0, 0, 2);
        while (!MINECRAFT.f_91061_.particles().isEmpty()) MINECRAFT.tick();
        LEVEL.takeSounds();
        HitstopServerHandler.takeHitstops();
    }

    /** Writes one value into a config file and reloads the configs. */
    static void set(Path file, List<String> path, Object value) {
        try (CommentedFileConfig config = CommentedFileConfig.builder(file, TomlFormat.instance()).sync().build()) {
            config.load();
            config.set(path, value);
            config.save();
        }
        ModLoader.reloadConfigs();
    }

    static void hit(Entity attacker, LivingEntity target, String type, float amount) {
        target.m_6469_(LEVEL.damageSource(new ResourceLocation(type), attacker), amount);
    }

    /** The player's attack on the zombie; apothic makes it a certain Apothic critical. */
    static void attack(float damage, boolean vanilla, boolean apothic) {
        PLAYER.attackDamage = damage;
        PLAYER.fallDistance = vanilla ? 1 : 0;
        PLAYER.onGround = !vanilla;
        PLAYER.attributes.put("attributeslib:crit_chance", apothic ? 1.0 : 0.0);
        PLAYER.m_5706_(zombie);
    }

    /** What the live popups draw this frame: each popup's counter, then its word if it has one. */
    static List<Font.Drawn> drawn() {
        MINECRAFT.render(0);
        return MINECRAFT.font.drawn();
    }

    /** The popups' damage counters, the drawings with an outline. */
    static List<Font.Drawn> counters() {
        return drawn().stream().filter(drawn -> drawn.outline() != 0).toList();
    }

    /** A palette entry's colour code. */
    static int code(String key) {
        return List.copyOf(ColorRuntime.defaultPalette().keySet()).indexOf(key);
    }

    static List<String> texts() {
        return drawn().stream().map(Font.Drawn::text).toList();
    }

    static int rgb(Font.Drawn drawn) {
        return drawn.colour() & 0xFFFFFF;
    }
}
