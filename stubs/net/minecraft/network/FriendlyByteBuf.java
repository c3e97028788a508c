/*
 * Minecraft's FriendlyByteBuf itself extends ByteBuf, while this one exposes only eight reads and
 * writes.
 */
package net.minecraft.network;

import io.netty.buffer.ByteBuf;

/** Stand-in for Minecraft's FriendlyByteBuf: a wrapper over a netty ByteBuf. */
public class FriendlyByteBuf {
    private final ByteBuf source;

    public FriendlyByteBuf(ByteBuf source) {
        this.source = source;
    }

    public void writeLong(long value) {
        source.writeLong(value);
    }

    public void writeInt(int value) {
        source.writeInt(value);
    }

    public void writeFloat(float value) {
        source.writeFloat(value);
    }

    public void writeDouble(double value) {
        source.writeDouble(value);
    }

    public long readLong() {
        return source.readLong();
    }

    public int readInt() {
        return source.readInt();
    }

    public float readFloat() {
        return source.readFloat();
    }

    public double readDouble() {
        return source.readDouble();
    }
}
