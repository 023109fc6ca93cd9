package com.lormeza;

/**
 * Posted when a command finds no reader on the headset jack.
 */
final class NoDeviceNotifier implements Runnable {
    private final CardReaderSession session;

    NoDeviceNotifier(CardReaderSession session) {
        this.session = session;
    }

    @Override
    public final void run() {
        if (this.session.callback != null) {
            this.session.callback.onNoDeviceDetected();
        }
    }
}
