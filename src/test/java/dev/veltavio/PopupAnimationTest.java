/*
 * Pins PopupAnimation.time and colour to fixed inputs and outputs. colour fades only when a group
 * is given, and alpha falls toward the end of the fade without reaching zero.
 */
package dev.veltavio;

import static org.junit.jupiter.api.Assertions.assertEquals;

import dev.veltavio.client.PopupAnimation;

import org.junit.jupiter.api.Test;

/** PopupAnimation's documented examples. */
class PopupAnimationTest {
    @Test
    void timeHoldsAtHalfThenEasesToTheMaximum() {
        // With a maximum of 20, a second argument of 5 of 30 gives 7, then 10 at 20, 15 at 25 and
        // the full 20 at 30.
        assertEquals(7, PopupAnimation.time(2, 5, 30, 20, 0), 1e-6);
        assertEquals(10, PopupAnimation.time(2, 20, 30, 20, 0), 1e-6);
        assertEquals(15, PopupAnimation.time(2, 25, 30, 20, 0), 1e-6);
        assertEquals(20, PopupAnimation.time(2, 30, 30, 20, 0), 1e-6);
    }

    @Test
    void colourFadesOverTheLastTicksButKeepsSomeAlpha() {
        // At 15 of 20 alpha is 128, and at 20 of 20 it is still 4 rather than 0; RGB never
        // changes.
        assertEquals(128 << 24 | 0x123456, PopupAnimation.colour(0xFF123456, "group", 15, 20, 20, 0));
        assertEquals(0xFF123456, PopupAnimation.colour(0xFF123456, "group", 5, 20, 20, 0));
        assertEquals(4 << 24 | 0x123456, PopupAnimation.colour(0xFF123456, "group", 20, 20, 20, 0));
        // A null group keeps full alpha, even at 19 of 20.
        assertEquals(0xFF123456, PopupAnimation.colour(0xFF123456, null, 19, 20, 20, 0));
    }
}
