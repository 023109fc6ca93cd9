package com.lormeza;

/**
 * Posted when a command was started without a task to run.
 */
final class NoTaskNotifier implements Runnable {
    private final CardReaderSession session;

    NoTaskNotifier(CardReaderSession session) {
        this.session = session;
    }

    @Override
    public final void run() {
        if (this.session.callback != null) {
            this.session.callback.onError(LormeZaController.ERROR, "No task to run");
        }
    }
}
