package net.minecraft.util;

import java.util.Random;

/**
 * Stand-in for Minecraft's RandomSource: m_188503_ is nextInt(bound), m_188500_ nextDouble and
 * m_188583_ nextGaussian.
 */
public interface RandomSource {
    int m_188503_(int bound);

    double m_188500_();

    double m_188583_();

    static RandomSource create(long seed) {
        Random random = new Random(seed);
        return new RandomSource() {
            @Override
            public int m_188503_(int bound) {
                return random.nextInt(bound);
            }

            @Override
            public double m_188500_() {
                return random.nextDouble();
            }

            @Override
            public double m_188583_() {
                return random.nextGaussian();
            }
        };
    }
}
