package dev.veltavio.client;

/** Pure helpers for popup scale timing and fade-out. */
public final class PopupAnimation {
    private PopupAnimation() {}

    /** Grows from the baseline up to half of the maximum, then eases to the
     *  maximum over the final part of the lifetime. */
    public static float time(final int baseline, final int age, final int life,
                             final int maximum, final float partialTick) {
        // Example: baseline 2, maximum 20, life 30 gives half 10, cap 10, hold 20. Elapsed 5
        // returns 7, elapsed 20 returns 10, 25 returns 15, and 30 returns 20.
        float half = maximum * 0.5F;
        float cap = Math.min(half, life * 0.5F);
        float hold = life - cap;
        float elapsed = age + partialTick;
        if (elapsed <= hold) {
            return Math.min(half, baseline + elapsed);
        }
        float plateau = Math.min(half, baseline + hold);
        return Math.min(maximum, plateau + (maximum - plateau) * (elapsed - hold) / cap);
    }

    /**
     * Alpha fades linearly over the final fade ticks but is kept at 4 or more. Example: alpha 255,
     * fade 10, 5 ticks left gives 128. A null group key leaves the colour unchanged.
     */
    public static int colour(final int color, final Object groupKey, final int age, final int life,
                             final int maximum, final float partialTick) {
        if (groupKey == null) {
            return color;
        }
        float fade = Math.min(maximum * 0.5F, life * 0.5F);
        float remaining = life - age - partialTick;
        if (remaining >= fade) {
            return color;
        }
        float opacity = Math.max(0.0F, remaining / fade);
        return color & 0x00FF_FFFF
                | Math.max(4, Math.round((color >>> 24) * opacity)) << 24;
    }
}
