package org.aqutheseal.blessfulled.particle;

import net.minecraft.client.gui.Font;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.particle.Particle;

import org.aqutheseal.blessfulled.BSClientConfig;
import org.aqutheseal.blessfulled.util.BSColor;

/**
 * Stand-in for Blessfulled's damage popup: the damage counter in the popup's colour with a shaded
 * outline, and below it a native word for melee, critical melee and critical projectile hits. It
 * swells to half of its lifetime and shrinks back by its end.
 */
public class DamagePopupParticle extends Particle {
    private static final BSColor DAMAGE = new BSColor(255, 255, 255, 255);
    private static final BSColor HEAL = new BSColor(255, 85, 255, 85);
    private static final BSColor ENVIRONMENT = new BSColor(255, 170, 170, 170);
    private final float damage;
    private final double xf;
    private final double yf;
    private final double zf;
    private BSColor uniqueColor;
    private final String onomatopoeia;

    public DamagePopupParticle(ClientLevel level, double x, double y, double z, float damage, int type) {
        super(level, x, y, z);
        this.damage = damage;
        this.xf = x;
        this.yf = y;
        this.zf = z;
        this.f_107225_ = 30;
        this.uniqueColor = type == 2 ? HEAL : type == 1 || type == 4 ? BSClientConfig.criticalColor
                : type == 6 ? ENVIRONMENT : DAMAGE;
        String word = "";
        if (BSClientConfig.showExpressions) {
            if (type == 0)
                word = BSClientConfig.meleeExpressions.get(this.f_107223_.m_188503_(BSClientConfig.meleeExpressions.size()));
            else if (type == 1)
                word = BSClientConfig.critMeleeExpressions.get(this.f_107223_.m_188503_(BSClientConfig.critMeleeExpressions.size()));
            else if (type == 4)
                word = BSClientConfig.critArrowExpressions.get(this.f_107223_.m_188503_(BSClientConfig.critArrowExpressions.size()));
        }
        this.onomatopoeia = word;
    }

    @Override
    public void m_5989_() {
        super.m_5989_();
        this.f_107212_ = this.xf;
        this.f_107213_ = this.yf + 0.02D * this.f_107224_;
        this.f_107214_ = this.zf;
    }

    @Override
    public void render(Font font, float partialTick) {
        renderCounter(font, 0.0D, 0.0D, 15728880, partialTick);
        if (!this.onomatopoeia.isEmpty()) renderText(font, 0.0D, -10.0D, 15728880, partialTick);
    }

    private void renderCounter(Font font, double x, double y, int light, float partialTick) {
        float progress = (this.f_107224_ + partialTick) / this.f_107225_;
        float scale = 0.025F * (1.0F + Math.min(progress, 1.0F - progress));
        BSColor outline = this.uniqueColor.shadeWithBlueShift(0.5F, 0.3F);
        font.drawInBatch8xOutline(String.valueOf(Math.round(this.damage * 10.0F) / 10.0F), this.uniqueColor.asNum(),
                outline.asNum(), scale);
    }

    private void renderText(Font font, double x, double y, int light, float partialTick) {
        float progress = (this.f_107224_ + partialTick) / this.f_107225_;
        font.drawInBatch8xOutline(this.onomatopoeia, this.uniqueColor.asNum(), 0, 0.02F * Math.min(1.0F, 0.5F + progress));
    }
}
