package com.lormeza;

/**
 * Posted when a command starts: the session now waits for the reader.
 */
final class WaitingForDeviceNotifier implements Runnable {
    private final CardReaderSession session;

    WaitingForDeviceNotifier(CardReaderSession session) {
        this.session = session;
    }

    @Override
    public final void run() {
        if (this.session.callback != null) {
            this.session.callback.onWaitingForDevice();
        }
    }
}
