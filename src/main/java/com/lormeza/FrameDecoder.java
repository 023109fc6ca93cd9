package com.lormeza;

import java.io.ByteArrayOutputStream;

/**
 * Bits to bytes to a frame: at least 8 preamble 0 bits, then the 1 sync bit, then bytes least
 * significant bit first until the line goes quiet. Once the first byte is in, the phase stays DATA
 * until the frame has been taken, so a broken frame is still handed on (ResponseDecoder rejects it)
 * rather than lost.
 */
final class FrameDecoder {
    private static final int MIN_PREAMBLE = 8;

    enum DataPhase {
        IDLE,
        SYNC,
        DATA
    }

    private DataPhase phase = DataPhase.IDLE;
    private int zeros = 0;
    private int bits = 0;
    private int current = 0;
    private final ByteArrayOutputStream bytes = new ByteArrayOutputStream();
    private boolean byteSeen = false;
    private byte lastByte = 0;
    private byte[] frame = null;

    void startOfSignal() {
        if (phase == DataPhase.IDLE) {
            phase = DataPhase.SYNC;
            zeros = 0;
        }
    }

    void bit(int bit) {
        if (phase == DataPhase.SYNC) {
            if (bit == 0) {
                zeros++;
            } else if (zeros >= MIN_PREAMBLE) {
                phase = DataPhase.DATA;
                bits = 0;
                current = 0;
            } else {
                zeros = 0;
            }
        } else if (phase == DataPhase.DATA) {
            current |= bit << bits;
            if (++bits == 8) {
                bytes.write(current);
                lastByte = (byte) current;
                byteSeen = true;
                bits = 0;
                current = 0;
            }
        }
    }

    void lostSync() {
        if (phase == DataPhase.SYNC) {
            zeros = 0;
        }
    }

    /**
     * The line went quiet: true when a frame of at least one byte is complete. Leftover bits are
     * the tail and are dropped; a signal that never synced is forgotten.
     */
    boolean endOfSignal() {
        if (phase == DataPhase.DATA && bytes.size() > 0) {
            frame = bytes.toByteArray();
            return true;
        }
        reset();
        return false;
    }

    byte[] takeFrame() {
        byte[] result = frame != null ? frame : new byte[0];
        reset();
        return result;
    }

    DataPhase getPhase() {
        return phase;
    }

    boolean hasByte() {
        return byteSeen;
    }

    byte getLastByte() {
        return lastByte;
    }

    private void reset() {
        phase = DataPhase.IDLE;
        zeros = 0;
        bits = 0;
        current = 0;
        bytes.reset();
        byteSeen = false;
        frame = null;
    }
}
