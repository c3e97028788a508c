package net.minecraft.client.particle;

import net.minecraft.client.gui.Font;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.util.RandomSource;

/**
 * Stand-in for Minecraft's Particle: position (f_107212_-f_107214_) and previous position
 * (f_107209_-f_107211_), age f_107224_ and lifetime f_107225_; a tick past the lifetime removes it
 * through m_107274_.
 */
public abstract class Particle {
    protected final RandomSource f_107223_;
    protected double f_107209_;
    protected double f_107210_;
    protected double f_107211_;
    protected double f_107212_;
    protected double f_107213_;
    protected double f_107214_;
    protected int f_107224_;
    protected int f_107225_;
    private boolean removed;

    protected Particle(ClientLevel level, double x, double y, double z) {
        this.f_107223_ = level.f_46441_;
        this.f_107209_ = this.f_107212_ = x;
        this.f_107210_ = this.f_107213_ = y;
        this.f_107211_ = this.f_107214_ = z;
        // This is fixed at 20, whereas Minecraft picks a random lifetime of 4 to 40 ticks.
        this.f_107225_ = 20;
    }

    public void m_5989_() {
        this.f_107209_ = this.f_107212_;
        this.f_107210_ = this.f_107213_;
        this.f_107211_ = this.f_107214_;
        // Unlike Minecraft's tick, nothing here moves the particle.
        if (this.f_107224_++ >= this.f_107225_) m_107274_();
    }

    public void m_107274_() {
        this.removed = true;
    }

    public boolean m_107276_() {
        return !removed;
    }

    public abstract void render(Font font, float partialTick);
}
