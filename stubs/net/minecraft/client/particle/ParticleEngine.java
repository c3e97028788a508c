package net.minecraft.client.particle;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.gui.Font;

/** Stand-in for Minecraft's ParticleEngine: adds, ticks, drops removed particles and renders the rest. */
public class ParticleEngine {
    private final List<Particle> particles = new ArrayList<>();

    public void m_107344_(Particle particle) {
        // The particle is added at once, with no cap, whereas Minecraft queues it until the next
        // tick.
        particles.add(particle);
    }

    public List<Particle> particles() {
        return List.copyOf(particles);
    }

    public void tick() {
        for (Particle particle : List.copyOf(particles)) particle.m_5989_();
        particles.removeIf(particle -> !particle.m_107276_());
    }

    public void render(Font font, float partialTick) {
        font.clear();
        for (Particle particle : particles) particle.render(font, partialTick);
    }
}
