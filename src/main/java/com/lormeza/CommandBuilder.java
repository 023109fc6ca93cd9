/*
 * Builds the encoded byte arrays for the device commands. Each builder checks its inputs, lays the
 * command out in a char array with one byte value per char, and passes it to FrameEncoder.encode.
 * It then usually passes the result to prependDelay, which puts a short FrameEncoder tone before
 * it. leadCells and tailBits are read from DeviceQuirks once at class load and go to every encode
 * call, and the tone length also depends on DeviceQuirks flags. Most rejected inputs and unhandled
 * codes yield the shared EMPTY array, so callers test for length zero.
 */
package com.lormeza;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

/**
 * Every frame laid out here starts with four bytes: the command code, the count of bytes after the
 * first two (255 when a later 16-bit field carries the length), the 0/1 flag that callers name
 * fourthByte, and a 0.
 */
final class CommandBuilder {
    private static final byte[] EMPTY = new byte[0];
    /**
     * Both values are read when this class initialises and are passed unchanged to every
     * FrameEncoder.encode call below.
     */
    private static final int leadCells = DeviceQuirks.getBaseDelay();
    private static final int tailBits = DeviceQuirks.getPinSlotOffset();

    /**
     * Codes are not unique: 0x07 appears twice and 0x90 three times, so a code value can't be
     * mapped back to one constant. The builders compare constants, not codes, to choose a layout.
     */
    enum CommandCode {
        GET_DEVICE_INFO(0x00),
        GET_MCU_ID(0x01),
        GET_KSN_BY_COMMAND(0x02),
        ENABLE_SWIPE_WITH_WK(0x07),
        GET_BATTERY_VOLTAGE(0x09),
        ENABLE_SWIPE_BY_COMMAND(0x07),
        ENCRYPT_EXTERNAL_DATA(0x1a),
        EXCHANGE_APDU(0x1b),
        BATCH_EXCHANGE_APDU(0x21),
        ENABLE_SWIPE_WITH_RANDOM_NUMBER(0x1c),
        ENABLE_SWIPE_WITH_PIN_BY_COMMAND(0x1d),
        ENABLE_SWIPE_WITH_WK_AND_AMOUNT(0x1e),
        PIN_ENTRY_BY_COMMAND(0x10),
        SET_ALLINPAY_MASTER_KEY(0x1f),
        SEND_PIN_KEY_LOCATION(0x20),
        EXCHANGE_DATA(0x22),
        SET_KEY(0x23),
        GET_KSN(0x90),
        ENABLE_SWIPE(0x90),
        PIN_ENTRY(0x90),
        ENABLE_SWIPE_WITH_PIN(0x80);

        private final int code;

        CommandCode(int code) {
            this.code = code;
        }

        final int getCode() {
            return code;
        }
    }

    /**
     * Each key takes 25 bytes: one index byte, then 24 bytes shared by the decoded key and IV. For
     * a positive keyCount, both arrays must have exactly keyCount entries, and a null or empty
     * entry aborts with EMPTY part-way through. A keyCount of 0 skips the array checks and gives a
     * 5-byte body with length byte 3 and count 0. The code byte is always ENABLE_SWIPE_WITH_WK's
     * 0x07. Example: keyCount 2 gives 55 bytes and length byte 53.
     */
    private static byte[] buildKeyedFrame(int fourthByte, int keyCount, String[] wkeys, String[] initVectors) {
        if ((keyCount <= 0) ||
            ((wkeys != null) && (initVectors != null) && (wkeys.length == keyCount) && (initVectors.length == keyCount) && (wkeys.length == initVectors.length))) {
            int total = 5 + (25 * keyCount);
            char[] buffer = new char[total];
            buffer[0] = (char) CommandCode.ENABLE_SWIPE_WITH_WK.getCode();
            buffer[1] = (char) (total - 2);
            buffer[2] = (char) fourthByte;
            buffer[3] = 0;
            buffer[4] = (char) keyCount;

            int offset = 5;
            for (int i = 0; i < keyCount; i++) {
                buffer[offset++] = (char) i;
                if ((wkeys[i] == null) || (wkeys[i].length() == 0)) {
                    return EMPTY;
                }

                // The codec output is turned back into a String with the platform default charset
                // and then read as hex pairs.
                byte[] wkeyBytes = StringCodec.encode(wkeys[i]);
                char[] wkeyChars = CommandBuilder.hexToChars(new String(wkeyBytes));
                System.arraycopy(wkeyChars, 0, buffer, offset, wkeyChars.length);
                offset += wkeyChars.length;
                if ((initVectors[i] == null) || (initVectors[i].length() == 0)) {
                    return EMPTY;
                }

                byte[] initBytes = StringCodec.encode(initVectors[i]);
                char[] initChars = CommandBuilder.hexToChars(new String(initBytes));
                System.arraycopy(initChars, 0, buffer, offset, initChars.length);
                offset += initChars.length;
            }

            return FrameEncoder.encode(buffer, 4000.0, false, 16, leadCells, tailBits);
        } else {
            return EMPTY;
        }
    }

    /**
     * Unlike buildKeyedFrame, the hex key and IV strings are decoded directly. A null or empty
     * entry is skipped rather than rejected, which leaves its reserved bytes zero. Each key
     * reserves encryptionType + 9 bytes: the index byte, then encryptionType bytes and 8 bytes for
     * the key and IV data.
     */
    private static byte[] buildAmountFrame(CommandCode code, int fourthByte, String amount, int keyCount, int encryptionType, String[] wkeys, String[] initVectors) {
        if ((keyCount <= 0) ||
            ((wkeys != null) && (initVectors != null) && (wkeys.length == keyCount) && (initVectors.length == keyCount) && (wkeys.length == initVectors.length))) {
            // Example: encryptionType 16 with one key and an amount gives 6 + 25 + 4 = 35 bytes.
            // That is the 4-byte header, 4 amount bytes, the type and count bytes, then 1 + 16 + 8
            // for the key entry, with length byte 33.
            int total = 6 + ((encryptionType + 1 + 8) * keyCount);
            if (code == CommandCode.ENABLE_SWIPE_WITH_WK_AND_AMOUNT) {
                total += 4;
            }

            char[] buffer = new char[total];
            buffer[0] = (char) code.getCode();
            buffer[1] = (char) (total - 2);
            buffer[2] = (char) fourthByte;
            buffer[3] = 0;

            int offset = 4;
            if (code == CommandCode.ENABLE_SWIPE_WITH_WK_AND_AMOUNT) {
                try {
                    double value = Double.parseDouble(amount);
                    // The pattern pads to eight digits once the point is removed. For example,
                    // "12.5" becomes "000012.50", then "00001250", which packs as FF FF 12 50.
                    // The point is always '.', whatever the device's locale. Negative amounts and
                    // amounts of a million or more give a string that is not 8 digits, and the
                    // frame is then EMPTY.
                    DecimalFormat formatter = new DecimalFormat("000000.00", DecimalFormatSymbols.getInstance(Locale.US));
                    amount = formatter.format(value).replace(".", "");
                    if (amount.length() != 8) {
                        return EMPTY;
                    }
                    // isInitial stays true only while every digit so far is zero, so only the
                    // leading run of zeros is replaced; a zero after the first nonzero digit is
                    // kept.
                    boolean isInitial = true;

                    // Amount is packed two digits per byte; leading zero digits become 0xF.
                    for (int i = 0; i < 8; i += 2) {
                        int hi = Integer.parseInt(amount.substring(i, i + 1));
                        int lo = Integer.parseInt(amount.substring(i + 1, i + 2));
                        if (isInitial) {
                            isInitial = (hi == 0);
                            if (hi == 0) {
                                // 0xFF is enough because the packing masks keep one nibble: (0xFF
                                // << 4) & 0xF0 is 0xF0 and 0xFF & 0x0F is 0x0F. An amount of 0
                                // packs as FF FF FF FF.
                                hi = 0xFF;
                            }
                        }

                        if (isInitial) {
                            isInitial = (lo == 0);
                            if (lo == 0) {
                                lo = 0xFF;
                            }
                        }

                        buffer[offset++] = (char) ((lo & 0x0F) | ((hi << 4) & 0xF0));
                    }
                } catch (NumberFormatException ignored) {
                    return EMPTY;
                }
            }

            buffer[offset++] = (char) encryptionType;
            buffer[offset++] = (char) keyCount;

            for (int i = 0; i < keyCount; i++) {
                buffer[offset++] = (char) i;
                if ((wkeys[i] != null) && (wkeys[i].length() > 0)) {
                    char[] wkeyChars = CommandBuilder.hexToChars(wkeys[i]);
                    System.arraycopy(wkeyChars, 0, buffer, offset, wkeyChars.length);
                    offset += wkeyChars.length;
                }
                if ((initVectors[i] != null) && (initVectors[i].length() > 0)) {
                    char[] initChars = CommandBuilder.hexToChars(initVectors[i]);
                    System.arraycopy(initChars, 0, buffer, offset, initChars.length);
                    offset += initChars.length;
                }
            }

            return FrameEncoder.encode(buffer, 4000.0, false, 16, leadCells, tailBits);
        } else {
            return EMPTY;
        }
    }

    /**
     * dataLength is the payload size in bytes, and the buffer is sized from it, not from data.
     * EXCHANGE_APDU adds a 2-byte big-endian length. BATCH_EXCHANGE_APDU adds 10 bytes: its 2-byte
     * length (payload + 8), a delay byte and the timeout bytes.
     */
    private static byte[] buildApduFrame(CommandCode code, int fourthByte, String data, int dataLength, String delay, String timeout) {
        int total = 4 + dataLength;
        if (code == CommandCode.EXCHANGE_APDU) {
            total += 2;
        } else if (code == CommandCode.BATCH_EXCHANGE_APDU) {
            total += 8 + 2;
        }

        int secondByte = total - 2;
        // A length over 255 can't fit the single length byte, and both exchange commands always
        // use the 16-bit field. Example: SET_KEY with 16 bytes gives total 20 and length byte 18.
        if ((dataLength > 255) || (code == CommandCode.EXCHANGE_APDU) || (code == CommandCode.BATCH_EXCHANGE_APDU)) {
            secondByte = 255;
        }

        char[] buffer = new char[total];
        buffer[0] = (char) code.getCode();
        buffer[1] = (char) secondByte;
        buffer[2] = (char) fourthByte;
        buffer[3] = 0;

        int offset = 4;
        if (code == CommandCode.EXCHANGE_APDU) {
            buffer[offset++] = (char) ((dataLength >> 8) & 0xFF);
            buffer[offset++] = (char) (dataLength & 0xFF);
        } else if (code == CommandCode.BATCH_EXCHANGE_APDU) {
            int batchLength = dataLength + 8;
            buffer[offset++] = (char) ((batchLength >> 8) & 0xFF);
            buffer[offset++] = (char) (batchLength & 0xFF);
            // The two delay digits are packed into one byte, so "35" becomes 0x35. Any other
            // length gives 0, and Integer.parseInt throws on a non-digit.
            int flag = delay.length() != 2 ? 0 :
                ((Integer.parseInt(delay.substring(0, 1)) << 4) & 0xF0) |
                    (Integer.parseInt(delay.substring(1, 2)) & 0x0F);
            buffer[offset++] = (char) flag;

            // Two decimal digits per byte.
            for (int i = 0; i < timeout.length(); i += 2) {
                int p1 = Integer.parseInt(timeout.substring(i, i + 1));
                int p2 = Integer.parseInt(timeout.substring(i + 1, i + 2));
                buffer[offset++] = (char) (((p1 << 4) & 0xF0) | (p2 & 0x0F));
            }
        }

        if ((data != null) && (data.length() > 0)) {
            char[] payload = CommandBuilder.hexToChars(data);
            System.arraycopy(payload, 0, buffer, offset, payload.length);
        }

        return FrameEncoder.encode(buffer, 4000.0, false, 16, leadCells, tailBits);
    }

    /**
     * These three codes are not encoded as frames. Each is a generateTone call whose last argument
     * is chosen by code and flag (2 or 3, 5 or 9, 7 or 8), followed by the lead-in tone.
     */
    static byte[] buildTimedCommand(CommandCode code, boolean fourthByteBinary) {
        FrameEncoder.PhaseMode mode = FrameEncoder.PhaseMode.IN_PHASE;
        byte[] frame;
        if (code == CommandCode.GET_KSN) {
            frame = FrameEncoder.generateTone(0.2, mode, fourthByteBinary ? 3 : 2);
        } else if (code == CommandCode.ENABLE_SWIPE) {
            frame = FrameEncoder.generateTone(0.2, mode, fourthByteBinary ? 9 : 5);
        } else if (code == CommandCode.PIN_ENTRY) {
            frame = FrameEncoder.generateTone(0.2, mode, fourthByteBinary ? 8 : 7);
        } else {
            return EMPTY;
        }

        return prependDelay(code, frame);
    }

    /**
     * length must match the decoded payload size, since a shorter payload leaves trailing zero
     * bytes. Example: length 4 with commandSet 0x0102 gives a 12-byte buffer: length byte FF, 00
     * 06 as the 16-bit length, then 01 02 before the payload. Only EXCHANGE_DATA is handled.
     */
    static byte[] buildExchangeData(CommandCode code, boolean fourthByteBinary, int commandSet, String data, int length) {
        if ((data == null) || (data.length() == 0)) {
            return EMPTY;
        }

        byte[] result = EMPTY;
        int fourthByte = fourthByteBinary ? 1 : 0;
        if (code == CommandCode.EXCHANGE_DATA) {
            // length is the payload size in bytes, and the 8 header bytes come before it. The
            // 16-bit field holds length + 2 to account for the data word that follows.
            char[] buffer = new char[length + 8];
            buffer[0] = (char) code.getCode();
            buffer[1] = 255;
            buffer[2] = (char) fourthByte;
            buffer[3] = 0;
            int secondByte = length + 2;
            buffer[4] = (char) ((secondByte >> 8) & 0xFF);
            buffer[5] = (char) (secondByte & 0xFF);
            buffer[6] = (char) ((commandSet >> 8) & 0xFF);
            buffer[7] = (char) (commandSet & 0xFF);
            int offset = 8;
            if ((data != null) && (data.length() > 0)) {
                char[] payload = CommandBuilder.hexToChars(data);
                System.arraycopy(payload, 0, buffer, offset, payload.length);
            }

            result = FrameEncoder.encode(buffer, 4000.0, false, 16, leadCells, tailBits);
            result = prependDelay(code, result);
        }

        return result;
    }

    /**
     * The slot byte is set per constant by name, not by ordinal, so reordering KeyLocation doesn't
     * change what is sent, and an unlisted constant leaves it 0. This frame gets no lead-in tone.
     */
    static byte[] buildLocationCommand(CommandCode code, boolean fourthByteBinary, LormeZaController.KeyLocation location) {
        byte[] result = EMPTY;
        if (code == CommandCode.SEND_PIN_KEY_LOCATION) {
            int fourthByte = fourthByteBinary ? 1 : 0;
            char[] buffer = new char[5];
            buffer[0] = (char) code.getCode();
            buffer[1] = 3;
            buffer[2] = (char) fourthByte;
            buffer[3] = 0;
            switch (location) {
                case LOCATION_1: {
                    buffer[4] = 1;
                    break;
                }
                case LOCATION_2: {
                    buffer[4] = 4;
                    break;
                }
                case LOCATION_3: {
                    buffer[4] = 8;
                    break;
                }
                case LOCATION_4: {
                    buffer[4] = 2;
                    break;
                }
                case LOCATION_5: {
                    buffer[4] = 5;
                    break;
                }
                case LOCATION_6: {
                    buffer[4] = 9;
                    break;
                }
                case LOCATION_7: {
                    buffer[4] = 3;
                    break;
                }
                case LOCATION_8: {
                    buffer[4] = 6;
                    break;
                }
                case LOCATION_9: {
                    buffer[4] = 10;
                    break;
                }
                case LOCATION_0: {
                    buffer[4] = 7;
                    break;
                }
                case LOCATION_C: {
                    buffer[4] = 11;
                    break;
                }
                case LOCATION_E: {
                    buffer[4] = 12;
                    break;
                }
                default:
                    break;
            }

            result = FrameEncoder.encode(buffer, 4000.0, false, 16, leadCells, tailBits);
        }

        return result;
    }

    /**
     * With an input type, a fifth byte carries inputType.ordinal(), so reordering InputType's
     * constants changes the byte sent.
     */
    static byte[] buildPinByCommand(CommandCode code, boolean fourthByteBinary, LormeZaController.InputType inputType) {
        int fourthByte = fourthByteBinary ? 1 : 0;
        byte[] result = EMPTY;
        if (code == CommandCode.PIN_ENTRY_BY_COMMAND) {
            char[] buffer;
            if (inputType == null) {
                buffer = new char[]{(char) code.getCode(), 2, (char) fourthByte, 0};
            } else {
                buffer = new char[]{(char) code.getCode(), 3, (char) fourthByte, 0, (char) inputType.ordinal()};
            }

            result = FrameEncoder.encode(buffer, 4000.0, false, 16, leadCells, tailBits);
            result = prependDelay(code, result);
        }

        return result;
    }

    /**
     * All five accepted codes pass empty delay and timeout strings, which buildApduFrame reads
     * only for BATCH_EXCHANGE_APDU. Only EXCHANGE_APDU gets the 16-bit length field.
     */
    static byte[] buildApdu(CommandCode code, boolean fourthByteBinary, String data, int length) {
        if ((data == null) || (data.length() == 0)) {
            return EMPTY;
        }

        if ((code == CommandCode.EXCHANGE_APDU) ||
            (code == CommandCode.SET_KEY) ||
            (code == CommandCode.SET_ALLINPAY_MASTER_KEY) ||
            (code == CommandCode.ENABLE_SWIPE_WITH_RANDOM_NUMBER) ||
            (code == CommandCode.ENCRYPT_EXTERNAL_DATA)) {
            byte[] frame = CommandBuilder.buildApduFrame(code, fourthByteBinary ? 1 : 0, data, length, "", "");
            return prependDelay(code, frame);
        }

        return EMPTY;
    }

    /**
     * Only ENABLE_SWIPE_WITH_WK_AND_AMOUNT parses amount. ENABLE_SWIPE_WITH_WK ignores both amount
     * and encryptionType.
     */
    static byte[] buildSwipeWithPin(CommandCode code, boolean fourthByteBinary, String amount, int keyCount, int encryptionType, String[] wkeys, String[] initVectors) {
        int fourthByte = fourthByteBinary ? 1 : 0;
        byte[] frame;
        if (code == CommandCode.ENABLE_SWIPE_WITH_WK) {
            frame = CommandBuilder.buildKeyedFrame(fourthByte, keyCount, wkeys, initVectors);
        } else if (code == CommandCode.ENABLE_SWIPE_WITH_PIN_BY_COMMAND) {
            frame = CommandBuilder.buildAmountFrame(code, fourthByte, "", keyCount, encryptionType, wkeys, initVectors);
        } else if (code == CommandCode.ENABLE_SWIPE_WITH_WK_AND_AMOUNT) {
            frame = CommandBuilder.buildAmountFrame(code, fourthByte, amount, keyCount, encryptionType, wkeys, initVectors);
        } else {
            return EMPTY;
        }

        // An EMPTY frame stays EMPTY, so the task sends nothing rather than the leading tone alone.
        return frame.length == 0 ? EMPTY : prependDelay(code, frame);
    }

    /**
     * All three strings must be non-empty, and emitDelay lets the caller leave out the lead-in
     * tone.
     */
    static byte[] buildBatchApdu(CommandCode code, boolean fourthByteBinary, boolean emitDelay, String delay, String timeout, String data, int length) {
        if ((data == null) || (data.length() == 0)) {
            return EMPTY;
        }

        if ((timeout == null) || (timeout.length() == 0)) {
            return EMPTY;
        }

        if ((delay == null) || (delay.length() == 0)) {
            return EMPTY;
        }

        byte[] frame = EMPTY;
        if (code == CommandCode.BATCH_EXCHANGE_APDU) {
            frame = CommandBuilder.buildApduFrame(code, fourthByteBinary ? 1 : 0, data, length, delay, timeout);
            if (emitDelay) {
                frame = prependDelay(code, frame);
            }
        }

        return frame;
    }

    // Prefixes a short tone before the frame; its length depends on the command and the device.
    private static byte[] prependDelay(CommandCode code, byte[] frame) {
        // On the ZTE N881E the frame is returned with no lead-in.
        if (DeviceQuirks.isZteN881E) {
            return frame;
        }

        ByteArrayOutputStream prefix = new ByteArrayOutputStream();
        try {
            // Example: EXCHANGE_APDU normally gets 0.05 s. On any HTC phone isSlowModelA holds, so
            // it stays 0.2, and on the HTC S720t it becomes 0.2 × 2.5 = 0.5.
            double duration = 0.2;
            if ((code == CommandCode.EXCHANGE_DATA) || (code == CommandCode.EXCHANGE_APDU) || (code == CommandCode.BATCH_EXCHANGE_APDU)) {
                if (!(DeviceQuirks.isSlowModelA || DeviceQuirks.isSlowModelB)) {
                    duration = 0.05;
                }
            }

            if (DeviceQuirks.isSlowModelB) {
                duration *= 1.5;
            }

            if (DeviceQuirks.isHtcS720t) {
                duration *= 2.5;
            }

            byte[] delay = FrameEncoder.generateTone(duration, FrameEncoder.PhaseMode.IN_PHASE, 1);
            prefix.write(delay);
            prefix.write(frame);
            return prefix.toByteArray();
        } catch (IOException ignored) {
            return EMPTY;
        }
    }

    /**
     * Accepts upper- or lower-case hex digits. An odd trailing digit is dropped, so "ABC" gives
     * one char, 0xAB, and an empty string gives an empty array.
     */
    private static char[] hexToChars(String hex) {
        int size = hex.trim().length();
        if (size % 2 != 0) {
            size--;
        }

        char[] result = new char[size / 2];
        for (int i = 0; i < size; i += 2) {
            result[i / 2] = (char) ((Character.digit(hex.charAt(i), 16) << 4) + Character.digit(hex.charAt(i + 1), 16));
        }

        return result;
    }

    /**
     * ENABLE_SWIPE_BY_COMMAND reuses buildKeyedFrame with no keys, whose hard-coded 0x07 equals
     * this command's own code. Example: GET_BATTERY_VOLTAGE with the flag set encodes 09 02 01 00.
     */
    static byte[] buildPlainCommand(CommandCode code, boolean fourthByteNonZero) {
        int fourthByte = fourthByteNonZero ? 1 : 0;
        byte[] frame = EMPTY;
        if ((code == CommandCode.GET_DEVICE_INFO) || (code == CommandCode.GET_BATTERY_VOLTAGE) || (code == CommandCode.GET_KSN_BY_COMMAND)) {
            char[] buffer = new char[]{(char) code.getCode(), 2, (char) fourthByte, 0};
            frame = FrameEncoder.encode(buffer, 4000.0, false, 16, leadCells, tailBits);
            frame = prependDelay(code, frame);
        } else if (code == CommandCode.ENABLE_SWIPE_BY_COMMAND) {
            frame = buildKeyedFrame(fourthByte, 0, null, null);
            frame = prependDelay(code, frame);
        } else {
            return EMPTY;
        }

        return frame;
    }
}
