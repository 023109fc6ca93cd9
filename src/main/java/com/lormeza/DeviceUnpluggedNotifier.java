package com.lormeza;

/**
 * Posted under monitoring when the reader is pulled out.
 */
final class DeviceUnpluggedNotifier implements Runnable {
    private final CardReaderSession session;

    DeviceUnpluggedNotifier(CardReaderSession session) {
        this.session = session;
    }

    @Override
    public final void run() {
        if (this.session.callback != null) {
            this.session.callback.onDeviceUnplugged();
        }
    }
}
