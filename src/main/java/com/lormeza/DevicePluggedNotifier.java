package com.lormeza;

/**
 * Posted under monitoring when a headset with a microphone is plugged in.
 */
final class DevicePluggedNotifier implements Runnable {
    private final CardReaderSession session;

    DevicePluggedNotifier(CardReaderSession session) {
        this.session = session;
    }

    @Override
    public final void run() {
        if (this.session.callback != null) {
            this.session.callback.onDevicePlugged();
        }
    }
}
