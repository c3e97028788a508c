package net.minecraftforge.network;

/** Stand-in for Forge's NetworkEvent: the context a message handler gets on the receiving side. */
public final class NetworkEvent {
    private NetworkEvent() {
    }

    public static final class Context {
        private boolean handled;

        /** The single-player client and server share one thread, so the work runs at once. */
        public void enqueueWork(Runnable work) {
            work.run();
        }

        public void setPacketHandled(boolean handled) {
            this.handled = handled;
        }

        public boolean getPacketHandled() {
            return handled;
        }
    }
}
