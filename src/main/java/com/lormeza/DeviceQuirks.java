/*
 * Reads the phone's manufacturer and model once from android.os.Build and turns them into static
 * per-model flags and small integer adjustments. CommandBuilder reads getBaseDelay and
 * getPinSlotOffset once when it initialises. It checks isZteN881E, isSlowModelA, isSlowModelB and
 * isHtcS720t each time it adds a lead-in tone. Every match uses equalsIgnoreCase against fixed
 * strings, so an unlisted model keeps the default result.
 */
package com.lormeza;

import android.os.Build;

import java.util.Locale;

final class DeviceQuirks extends DeviceProfileBase {
    /**
     * Upper-casing under Locale.US keeps the stored text independent of the phone's language
     * setting.
     */
    private static final String manufacturer = Build.MANUFACTURER.toUpperCase(Locale.US);
    private static final String model = Build.MODEL.toUpperCase(Locale.US);

    static boolean isZteN881E = model.equalsIgnoreCase("ZTE N881E");
    /**
     * Any HTC manufacturer counts here, so the HTC T528w and HTC S720t are also slow model A. That
     * keeps exchange commands on the longer 0.2 s tone before the later multipliers.
     */
    static boolean isSlowModelA = manufacturer.equalsIgnoreCase("HTC") || model.equalsIgnoreCase("ZTE-U V880") || model.equalsIgnoreCase("GT-I9100G") || model.equalsIgnoreCase("GT-I8268") || model.equalsIgnoreCase("Lenovo A60") || model.equalsIgnoreCase("Lenovo A288t");
    static boolean isSlowModelB = model.equalsIgnoreCase("HTC T528w") || model.equalsIgnoreCase("ST25i");
    static boolean isHtcS720t = model.equalsIgnoreCase("HTC S720t");
    static boolean isHtcOneFamily = model.equalsIgnoreCase("HTC One") || model.equalsIgnoreCase("HTC One S") || model.equalsIgnoreCase("HTC One X") || model.equalsIgnoreCase("HTC Wildfire") || model.equalsIgnoreCase("HTC T328w") || model.equalsIgnoreCase("HTC T528w") || model.equalsIgnoreCase("HTC S720t") || model.equalsIgnoreCase("HTC Z560e") || model.equalsIgnoreCase("HTC 603e") || model.equalsIgnoreCase("HTC 802t") || model.equalsIgnoreCase("HTC6435LVW") || model.equalsIgnoreCase("GT-I9082i");
    static boolean isHtcLegacy = model.equalsIgnoreCase("HTC Wildfire") || model.equalsIgnoreCase("TOOKY T85") || model.equalsIgnoreCase("TOOKY T1982") || model.equalsIgnoreCase("HYUNDAI H6") || model.equalsIgnoreCase("Lenovo A360") || model.equalsIgnoreCase("Lenovo A690") || model.equalsIgnoreCase("Lenovo S880") || model.equalsIgnoreCase("HUAWEI C8800") || model.equalsIgnoreCase("HUAWEI C8812");

    /**
     * Read once into CommandBuilder's leadCells, so changing the value here affects every
     * encoded frame.
     */
    static int getBaseDelay() {
        return 1;
    }

    /**
     * Lowers delay by a model-specific step and returns it unchanged for unlisted models. Nothing
     * keeps the result at zero or above: 2 on a 7260A gives -4. The Samsung flags tested here are
     * inherited, since this class doesn't declare them.
     */
    static int adjustDelay(int delay) {
        if (!manufacturer.equalsIgnoreCase("motorola") && !manufacturer.equalsIgnoreCase("moto") && !manufacturer.equalsIgnoreCase("mot")) {
            if (manufacturer.equalsIgnoreCase("samsung")) {
                if (isSamsungSpecialModel || isSamsungFirstOneStepModel || isSamsungSecondOneStepModel || isSamsungThirdOneStepModel || model.equalsIgnoreCase("GT-S7568") || model.equalsIgnoreCase("SCH-R930") || model.equalsIgnoreCase("GT-I9082i")) {
                    --delay;
                } else if (isSamsungTwoStepModel || model.equalsIgnoreCase("GT-I9103") || model.equalsIgnoreCase("SGH-T759")) {
                    delay -= 2;
                } else if (model.equalsIgnoreCase("GT-S5570I") || isSamsungThreeStepModel) {
                    delay -= 3;
                } else if (model.equalsIgnoreCase("Galaxy Nexus")) {
                    delay -= 3;
                }
            } else if (manufacturer.equalsIgnoreCase("HTC")) {
                if (model.equalsIgnoreCase("HTC One")) {
                    delay -= 2;
                } else if (model.equalsIgnoreCase("HTC 603e")) {
                    delay -= 3;
                }
            } else if (manufacturer.equalsIgnoreCase("Sony")) {
                if (model.equalsIgnoreCase("S36H")) {
                    delay -= 1;
                }
            } else if (model.equalsIgnoreCase("T9200") || model.equalsIgnoreCase("U9200") || model.equalsIgnoreCase("U9500")) {
                delay -= 2;
            } else if (model.equalsIgnoreCase("7260A")) {
                delay -= 6;
            } else if (model.equalsIgnoreCase("Lenovo A288t")) {
                delay -= 1;
            }
        } else if (!model.equalsIgnoreCase("MT620") && !model.equalsIgnoreCase("MT680")) {
            if (model.equalsIgnoreCase("milestone") || model.equalsIgnoreCase("XT702")) {
                delay -= 4;
            } else if (model.equalsIgnoreCase("MB525") || model.equalsIgnoreCase("DROIDX")) {
                delay -= 2;
            } else if (model.equalsIgnoreCase("MT870")) {
                delay -= 2;
            } else {
                delay -= 3;
            }
        }

        return delay;
    }

    /**
     * Read once into CommandBuilder's tailBits. HTC Wildfire and GT-I9082i get 2, two Lenovo
     * models get 0, and everything else gets 1.
     */
    static int getPinSlotOffset() {
        if (model.equalsIgnoreCase("HTC Wildfire") || model.equalsIgnoreCase("GT-I9082i")) {
            return 2;
        }

        if (model.equalsIgnoreCase("Lenovo A789") || model.equalsIgnoreCase("Lenovo P700I")) {
            return 0;
        }

        return 1;
    }

    /**
     * Returns true for the listed models, or when either of two inherited Samsung flags is set.
     */
    static boolean isSpecialDevice() {
        if (model.equalsIgnoreCase("MB860") || model.equalsIgnoreCase("MB855") || model.equalsIgnoreCase("MT870") || model.equalsIgnoreCase("DROID2") || model.equalsIgnoreCase("ME722") || model.equalsIgnoreCase("DROIDX") || model.equalsIgnoreCase("DROID X2") || model.equalsIgnoreCase("XT882") || model.equalsIgnoreCase("U9200") || model.equalsIgnoreCase("ST25i") || model.equalsIgnoreCase("LT22i") || model.equalsIgnoreCase("LG-LS970") || isSamsungThreeStepModel) {
            return true;
        }

        return isSamsungSpecialModel;
    }
}
