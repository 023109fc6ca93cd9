package com.lormeza;

/**
 * Per-model tables that DeviceQuirks builds on, and the capture settings ReaderTask reads through it.
 * No model needs the Samsung steps yet, so the tables are all off.
 */
class DeviceProfileBase {
    static boolean isSamsungSpecialModel = false;
    static boolean isSamsungFirstOneStepModel = false;
    static boolean isSamsungSecondOneStepModel = false;
    static boolean isSamsungThirdOneStepModel = false;
    static boolean isSamsungTwoStepModel = false;
    static boolean isSamsungThreeStepModel = false;

    /**
     * Smallest 16-bit sample amplitude that counts as signal; anything quieter is line noise.
     */
    static int getCaptureConfig() {
        return 4096;
    }

    /**
     * Models whose input filter stretches the quiet after a reply need the long gap.
     */
    static Demodulator.FrameMode getFrameMode(boolean longGap) {
        return longGap ? Demodulator.FrameMode.LONG_GAP : Demodulator.FrameMode.SHORT_GAP;
    }

    static Demodulator.CodecMode getCodecMode() {
        return Demodulator.CodecMode.F2F;
    }
}
