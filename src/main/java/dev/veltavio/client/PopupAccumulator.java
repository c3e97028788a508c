/*
 * Hooks that ClientAccumulation reaches through casts on popup particles to add damage, refresh
 * display time, move them, swap expressions and store group keys.
 */
package dev.veltavio.client;

/** Accumulation hooks carried by damage popup particles. */
public interface PopupAccumulator {
    void veltavio$addDamage(float damage);
    void veltavio$setExpression(String expression);
    void veltavio$refresh(int displayTicks);
    Object veltavio$getKey();
    void veltavio$setKey(Object key);
    void veltavio$relocate(double x, double y, double z);
}
