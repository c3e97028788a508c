package org.aqutheseal.blessfulled.util.mixinhelper;

/** Stand-in for Blessfulled's CritTracker, which its mixin adds to living entities. */
public interface CritTracker {
    boolean blessfulled$hasCritted();

    void blessfulled$setHasCritted();

    void blessfulled$disableHasCritted();
}
