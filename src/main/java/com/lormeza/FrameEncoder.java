package com.lormeza;

/**
 * Turns frames into audio: the commands played to the reader (8-bit unsigned stereo PCM) and, on
 * the reader's side, its replies (16-bit mono PCM), both at 44100 Hz. The line code is Aiken
 * biphase (F2F): the level flips at the start of every bit cell, and once more in the middle of
 * the cell for a 1. A frame is a run of 0 bits (the preamble), one 1 bit (the sync), the bytes
 * least significant bit first, a few 0 bits, and a last flip that closes the final cell; then the
 * line goes quiet. Demodulator reads it back.
 */
final class FrameEncoder {
    static final int SAMPLE_RATE = 44100;
    /**
     * Bit rate of the replies; ReaderTask builds its Demodulator with the same.
     */
    static final int REPLY_BIT_RATE = 2000;
    private static final int LEVEL_8BIT = 100;
    private static final int LEVEL_16BIT = 16000;

    /**
     * How the right channel follows the left one.
     */
    enum PhaseMode {
        IN_PHASE,
        ANTI_PHASE
    }

    /**
     * frame holds one byte value per char. frequency is the bit rate: a run of 1 bits sounds at
     * that frequency, a run of 0 bits at half of it. antiPhase drives the right channel inverted.
     * leadCells cells of quiet come first, tailBits 0 bits follow the last byte.
     */
    static byte[] encode(char[] frame, double frequency, boolean antiPhase, int preambleBits, int leadCells, int tailBits) {
        byte[] bytes = new byte[frame.length];
        for (int i = 0; i < frame.length; i++) {
            bytes[i] = (byte) frame[i];
        }

        byte[] levels = modulate(bytes, frequency, preambleBits, leadCells, tailBits);
        byte[] pcm = new byte[levels.length * 2];
        for (int i = 0; i < levels.length; i++) {
            pcm[i * 2] = (byte) (128 + levels[i] * LEVEL_8BIT);
            pcm[i * 2 + 1] = (byte) (128 + (antiPhase ? -levels[i] : levels[i]) * LEVEL_8BIT);
        }
        return pcm;
    }

    /**
     * The reader's side: a reply frame as it arrives on the microphone line.
     */
    static short[] encodeReply(byte[] frame) {
        byte[] levels = modulate(frame, REPLY_BIT_RATE, 16, 1, 2);
        short[] pcm = new short[levels.length];
        for (int i = 0; i < levels.length; i++) {
            pcm[i] = (short) (levels[i] * LEVEL_16BIT);
        }
        return pcm;
    }

    /**
     * A sine of pattern kHz; pattern 1 is the lead tone that wakes the reader before a frame.
     */
    static byte[] generateTone(double seconds, PhaseMode mode, int pattern) {
        int samples = (int) (seconds * SAMPLE_RATE);
        byte[] pcm = new byte[samples * 2];
        for (int i = 0; i < samples; i++) {
            int value = (int) Math.round(Math.sin(2 * Math.PI * pattern * 1000.0 * i / SAMPLE_RATE) * LEVEL_8BIT);
            pcm[i * 2] = (byte) (128 + value);
            pcm[i * 2 + 1] = (byte) (128 + (mode == PhaseMode.IN_PHASE ? value : -value));
        }
        return pcm;
    }

    /**
     * One level per sample: 1 or -1 while the frame sounds, 0 for quiet.
     */
    private static byte[] modulate(byte[] frame, double bitRate, int preambleBits, int leadCells, int tailBits) {
        double cell = SAMPLE_RATE / bitRate;
        int bitCount = preambleBits + 1 + frame.length * 8 + tailBits;
        byte[] levels = new byte[(int) Math.ceil((leadCells + bitCount + 0.5) * cell) + 1];
        byte level = 1;
        int end = 0;
        for (int i = 0; i < bitCount; i++) {
            int bit;
            if (i < preambleBits) {
                bit = 0;
            } else if (i == preambleBits) {
                bit = 1;
            } else if (i - preambleBits - 1 < frame.length * 8) {
                int index = i - preambleBits - 1;
                bit = (frame[index / 8] >> (index % 8)) & 1;
            } else {
                bit = 0;
            }

            int start = (int) Math.round((leadCells + i) * cell);
            int middle = (int) Math.round((leadCells + i + 0.5) * cell);
            end = (int) Math.round((leadCells + i + 1) * cell);
            level = (byte) -level;
            fill(levels, start, middle, level);
            if (bit == 1) {
                level = (byte) -level;
            }
            fill(levels, middle, end, level);
        }

        // The closing flip, held for half a cell
        fill(levels, end, (int) Math.round(end + cell / 2), (byte) -level);
        return levels;
    }

    private static void fill(byte[] levels, int from, int to, byte level) {
        for (int i = from; i < to && i < levels.length; i++) {
            levels[i] = level;
        }
    }
}
