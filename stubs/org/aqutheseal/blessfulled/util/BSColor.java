package org.aqutheseal.blessfulled.util;

/** Stand-in for Blessfulled's BSColor: an ARGB colour. */
public record BSColor(int a, int r, int g, int b) {
    /** Darkens by shade and lifts the blue channel by blueShift of the lost brightness. */
    public BSColor shadeWithBlueShift(float shade, float blueShift) {
        float keep = 1.0F - shade;
        return new BSColor(a, Math.round(r * keep), Math.round(g * keep),
                Math.min(255, Math.round(b * keep + 255 * shade * blueShift)));
    }

    public int asNum() {
        return a << 24 | r << 16 | g << 8 | b;
    }
}
