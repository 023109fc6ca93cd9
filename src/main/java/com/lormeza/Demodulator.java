package com.lormeza;

/**
 * Reads the F2F line code that FrameEncoder writes, one sample at a time: it finds the flips of
 * the level, tells half cells from whole cells, and hands the bits to a FrameDecoder. A frame ends
 * when the line stays quiet for the gap of the frame mode.
 */
final class Demodulator {

    /**
     * How many quiet cells end a frame.
     */
    enum FrameMode {
        SHORT_GAP(3),
        LONG_GAP(12);

        private final int gapCells;

        FrameMode(int gapCells) {
            this.gapCells = gapCells;
        }
    }

    /**
     * The line code; the reader speaks F2F only.
     */
    enum CodecMode {
        F2F
    }

    private final FrameDecoder decoder = new FrameDecoder();
    private final double cell;
    private final int gap;
    private final int threshold;
    // 1 or -1 while the line sounds, 0 while it is quiet
    private int level = 0;
    private int run = 0;
    private int quiet = 0;
    // The first half of a 1 has been seen
    private boolean halfBit = false;

    /**
     * bitRate and sampleRate give the cell length in samples; captureConfig is the smallest
     * amplitude that counts as signal. F2F is the only code, and nothing is written to the sink.
     */
    Demodulator(FrameMode frameMode, int bitRate, int sampleRate, CodecMode codecMode, Object sink, int captureConfig) {
        this.cell = (double) sampleRate / bitRate;
        this.gap = (int) (frameMode.gapCells * this.cell);
        this.threshold = captureConfig;
    }

    /**
     * True exactly when a frame is complete; getFrame then returns it.
     */
    boolean process(short sample) {
        int now = sample > threshold ? 1 : (sample < -threshold ? -1 : 0);
        run++;
        if (now == 0) {
            if (level != 0 && ++quiet >= gap) {
                level = 0;
                halfBit = false;
                return decoder.endOfSignal();
            }
            return false;
        }

        quiet = 0;
        if (level == 0) {
            // The first flip out of the quiet opens the first cell
            level = now;
            run = 0;
            decoder.startOfSignal();
        } else if (now != level) {
            level = now;
            interval(run);
            run = 0;
        }
        return false;
    }

    private void interval(int length) {
        if (length < cell * 0.75) {
            if (halfBit) {
                decoder.bit(1);
            }
            halfBit = !halfBit;
        } else if (length < cell * 1.5 && !halfBit) {
            decoder.bit(0);
        } else {
            // Neither a half nor a whole cell: out of step
            halfBit = false;
            decoder.lostSync();
        }
    }

    byte[] getFrame() {
        return decoder.takeFrame();
    }

    FrameDecoder.DataPhase getPhase() {
        return decoder.getPhase();
    }

    boolean hasByte() {
        return decoder.hasByte();
    }

    byte getLastByte() {
        return decoder.getLastByte();
    }
}
