package net.minecraft.client.main;

import com.leclowndu93150.heavier_weapons.network.HitstopServerHandler;

import java.nio.file.Path;
import java.util.Arrays;
import java.util.Locale;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraftforge.fml.ModLoader;

/**
 * The example: plays the game's part in single player. Run under the agent with -Dfml.gameDir (its
 * config/ folder), -Dfml.mods and -Dfml.dist, it starts the game, puts a zombie next to the
 * player, then plays its commands in order:
 * <ul>
 * <li>hit ATTACKER TARGET TYPE AMOUNT [vanilla|apothic]: ATTACKER player, zombie or none, TARGET
 * player or zombie, TYPE a damage type id; a player's minecraft:player_attack is the player's
 * attack, any other hit hurts the target directly; vanilla makes the player fall into the attack,
 * apothic gives the attacker a certain Apothic critical.</li>
 * <li>tick N: ticks the client N times.</li>
 * <li>reload: re-reads the config files.</li>
 * </ul>
 * After each command it prints the sounds played, any hitstop and each live popup's drawing.
 */
public final class Main {
    private Main() {
    }

    public static void main(String[] args) {
        Minecraft minecraft = Minecraft.start(Path.of(System.getProperty("fml.gameDir", "run")));
        ServerLevel level = (ServerLevel) minecraft.player.m_9236_();
        Zombie zombie = new Zombie(level);
        zombie.setPos(0.0D, 0.0D, 2.0D);
        for (int i = 0; i < args.length; i++) {
            String command = args[i];
            int start = i;
            switch (command) {
                case "hit" -> {
                    Entity attacker = entity(args[++i], minecraft, zombie);
                    LivingEntity target = (LivingEntity) entity(args[++i], minecraft, zombie);
                    ResourceLocation type = new ResourceLocation(args[++i]);
                    float amount = Float.parseFloat(args[++i]);
                    String critical = i + 1 < args.length && args[i + 1].matches("vanilla|apothic") ? args[++i] : "";
                    if (attacker instanceof LivingEntity living)
                        living.attributes.put("attributeslib:crit_chance", critical.equals("apothic") ? 1.0D : 0.0D);
                    minecraft.player.fallDistance = critical.equals("vanilla") ? 1.0F : 0.0F;
                    minecraft.player.onGround = !critical.equals("vanilla");
                    if (attacker == minecraft.player && type.toString().equals("minecraft:player_attack")) {
                        minecraft.player.attackDamage = amount;
                        minecraft.player.m_5706_(target);
                    } else {
                        target.m_6469_(level.damageSource(type, attacker), amount);
                    }
                }
                case "tick" -> {
                    for (int ticks = Integer.parseInt(args[++i]); ticks > 0; ticks--) minecraft.tick();
                }
                case "reload" -> ModLoader.reloadConfigs();
                default -> throw new IllegalArgumentException("Unknown command: " + command);
            }
            System.out.println("> " + String.join(" ", Arrays.copyOfRange(args, start, i + 1)));
            for (SoundEvent sound : level.takeSounds()) System.out.println("  sound " + sound.location());
            for (HitstopServerHandler.Hitstop hitstop : HitstopServerHandler.takeHitstops())
                System.out.println("  hitstop on entity " + hitstop.entityId());
            minecraft.render(0.0F);
            for (Font.Drawn drawn : minecraft.font.drawn())
                System.out.printf(Locale.ROOT, "  popup \"%s\" colour #%06X outline %s alpha %d scale %.4f%n", drawn.text(),
                        drawn.colour() & 0xFFFFFF, drawn.outline() == 0 ? "none" : String.format("#%06X", drawn.outline() & 0xFFFFFF),
                        drawn.colour() >>> 24, drawn.scale());
        }
    }

    private static Entity entity(String name, Minecraft minecraft, Zombie zombie) {
        return switch (name) {
            case "player" -> minecraft.player;
            case "zombie" -> zombie;
            case "none" -> null;
            default -> throw new IllegalArgumentException("Unknown entity: " + name);
        };
    }
}
