package org.aqutheseal.blessfulled;

import java.util.List;

import org.aqutheseal.blessfulled.util.BSColor;

/** Stand-in for Blessfulled's client settings: the critical colour and the native word lists. */
public final class BSClientConfig {
    public static boolean showExpressions = true;
    public static BSColor criticalColor = new BSColor(255, 255, 85, 85);
    public static List<String> meleeExpressions = List.of("BAM!", "POW!", "WHACK!");
    public static List<String> critMeleeExpressions = List.of("CRITICAL!", "SMASH!");
    public static List<String> critArrowExpressions = List.of("BULLSEYE!", "HEADSHOT!");

    private BSClientConfig() {
    }
}
