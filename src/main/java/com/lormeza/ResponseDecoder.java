package com.lormeza;

import java.io.ByteArrayOutputStream;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * The reader's replies. On the line a reply is [type][length][payload...][checksum], where length
 * counts the payload and checksum is the XOR of every byte before it. unwrap checks and strips
 * that envelope and leaves [type][payload...]; every parser below reads that form. A reply of the
 * type byte alone is a device status.
 * Card data starts with a format id from FORMAT_ID_34 to FORMAT_ID_55 and a flag byte, followed by
 * fields as [tag][length][value...] with the tags of CARD_FIELDS.
 */
final class ResponseDecoder {

    enum ResponseCode {
        DEVICE_INFO(0x01),
        BATTERY_VOLTAGE(0x02),
        KSN(0x03),
        ENCRYPTED_DATA(0x04),
        ACK(0x06),
        KEY_RESPONSE(0x0B),
        PIN_KEY(0x10),
        COMMAND_GET_EPB(0x11),
        APDU_RESPONSE(0x1B),
        EXCHANGE_DATA(0x22),
        FORMAT_ID_34(0x34),
        FORMAT_ID_55(0x55),
        SWIPE_FAIL(0x60),
        TRACK1_ERROR(0x61),
        TRACK2_ERROR(0x62),
        TRACK3_ERROR(0x63),
        TIMEOUT(0x64);

        private final byte code;

        ResponseCode(int code) {
            this.code = (byte) code;
        }

        final byte getCode() {
            return code;
        }

        /**
         * Seconds the reader takes to answer a command, by CommandCode ordinal; a batch entry
         * waits on the card as well.
         */
        static double getDelay(int commandOrdinal) {
            return commandOrdinal == CommandBuilder.CommandCode.BATCH_EXCHANGE_APDU.ordinal() ? 2.0 : 1.0;
        }
    }

    /**
     * Tag i of a card field is its index here; the first two are text, the others binary and given
     * as hex.
     */
    static final String[] CARD_FIELDS = {null, "maskedPAN", "expiryDate", "encTrack2", "encTrack3", "randomNumber", "ksn"};

    /**
     * The reader's side: puts a reply into its envelope.
     */
    static byte[] wrap(ResponseCode type, byte[] payload) {
        ByteArrayOutputStream frame = new ByteArrayOutputStream();
        frame.write(type.getCode());
        frame.write(payload.length);
        frame.write(payload, 0, payload.length);
        byte[] bytes = frame.toByteArray();
        byte sum = 0;
        for (byte b : bytes) {
            sum ^= b;
        }
        frame.write(sum);
        return frame.toByteArray();
    }

    /**
     * [type][payload...], or null when the length or checksum is wrong; an empty array when the
     * frame is too short to hold an envelope at all.
     */
    static byte[] unwrap(byte[] frame) {
        if (frame == null || frame.length < 3) {
            return new byte[0];
        }
        if ((frame[1] & 0xFF) != frame.length - 3) {
            return null;
        }
        byte sum = 0;
        for (int i = 0; i < frame.length - 1; i++) {
            sum ^= frame[i];
        }
        if (sum != frame[frame.length - 1]) {
            return null;
        }

        byte[] response = new byte[frame.length - 2];
        response[0] = frame[0];
        System.arraycopy(frame, 2, response, 1, frame.length - 3);
        return response;
    }

    /**
     * A broken frame is a CRC error, a frame too short for an envelope a communication error;
     * a status names the failure.
     */
    static LormeZaController.DecodeResult getDecodeResult(byte[] status) {
        if (status == null) {
            return LormeZaController.DecodeResult.DECODE_CRC_ERROR;
        }
        if (status.length == 0) {
            return LormeZaController.DecodeResult.DECODE_COMM_ERROR;
        }
        if (is(status, ResponseCode.SWIPE_FAIL)) {
            return LormeZaController.DecodeResult.DECODE_SWIPE_FAIL;
        }
        if (is(status, ResponseCode.TRACK1_ERROR)) {
            return LormeZaController.DecodeResult.DECODE_TRACK1_ERROR;
        }
        if (is(status, ResponseCode.TRACK2_ERROR)) {
            return LormeZaController.DecodeResult.DECODE_TRACK2_ERROR;
        }
        if (is(status, ResponseCode.TRACK3_ERROR)) {
            return LormeZaController.DecodeResult.DECODE_TRACK3_ERROR;
        }
        return LormeZaController.DecodeResult.DECODE_UNKNOWN_ERROR;
    }

    static boolean isTimeout(byte[] response) {
        return is(response, ResponseCode.TIMEOUT);
    }

    /**
     * [DEVICE_INFO][product id][firmware version as text]
     */
    static HashMap<String, String> parseDeviceInfo(byte[] response) {
        if (!is(response, ResponseCode.DEVICE_INFO) || response.length < 3) {
            return null;
        }
        HashMap<String, String> info = new HashMap<String, String>();
        info.put("productID", Integer.toString(response[1] & 0xFF));
        info.put("firmwareVersion", new String(response, 2, response.length - 2));
        return info;
    }

    /**
     * [BATTERY_VOLTAGE][millivolts, 2 bytes]
     */
    static double parseBatteryVoltage(byte[] response) {
        if (!is(response, ResponseCode.BATTERY_VOLTAGE) || response.length != 3) {
            return -1.0;
        }
        return (((response[1] & 0xFF) << 8) | (response[2] & 0xFF)) / 1000.0;
    }

    /**
     * [KSN][ksn, 10 bytes], or the encrypted data reply, which starts the same way.
     */
    static String parseKsn(byte[] response) {
        if ((!is(response, ResponseCode.KSN) && !is(response, ResponseCode.ENCRYPTED_DATA)) || response.length < 11) {
            return null;
        }
        return hex(response, 1, 10);
    }

    /**
     * [ENCRYPTED_DATA][ksn, 10 bytes][encrypted working key, 16 bytes][encrypted data...]
     */
    static String parseEncWorkingKey(byte[] response) {
        if (!is(response, ResponseCode.ENCRYPTED_DATA) || response.length < 28) {
            return null;
        }
        return hex(response, 11, 16);
    }

    static String parseEncData(byte[] response) {
        if (!is(response, ResponseCode.ENCRYPTED_DATA) || response.length < 28) {
            return null;
        }
        return hex(response, 27, response.length - 27);
    }

    /**
     * [KEY_RESPONSE][result code, 1 = accepted][PIN pad flag]
     */
    static boolean isKeyResponse(byte[] response) {
        return is(response, ResponseCode.KEY_RESPONSE) && response.length >= 2;
    }

    static boolean isAckResponse(byte[] response) {
        return is(response, ResponseCode.ACK);
    }

    static int getResultCode(byte[] response) {
        return response[1] & 0xFF;
    }

    static int getPinFlag(byte[] response) {
        return response.length > 2 ? response[2] & 0xFF : 0;
    }

    /**
     * [PIN_KEY][result]: 10 digit, 11 back, 12 cancel, 13 enter, 14 timeout, 15 clear, 16 enter
     * without PIN.
     */
    static boolean isPinResponse(byte[] response) {
        return is(response, ResponseCode.PIN_KEY) && response.length >= 2;
    }

    static int getPinResult(byte[] response) {
        return response[1] & 0xFF;
    }

    /**
     * [COMMAND_GET_EPB][EPB, 8 bytes][ksn, 10 bytes]
     */
    static boolean isEpbResponse(byte[] response) {
        return is(response, ResponseCode.COMMAND_GET_EPB);
    }

    static void parseEpbFields(byte[] response, HashMap<String, String> fields) {
        if (response.length >= 9) {
            fields.put("epb", hex(response, 1, 8));
        }
        if (response.length >= 19) {
            fields.put("ksn", hex(response, 9, 10));
        }
    }

    static boolean isValidEpb(HashMap<String, String> fields) {
        String epb = fields.get("epb");
        return epb != null && epb.length() == 16;
    }

    /**
     * [EXCHANGE_DATA][command set, 2 bytes][data...]; the data goes on as hex.
     */
    static boolean isExchangeResponse(byte[] response) {
        return is(response, ResponseCode.EXCHANGE_DATA);
    }

    static HashMap<String, Object> parseExchangeData(byte[] response) {
        if (response.length < 3) {
            return null;
        }
        HashMap<String, Object> data = new HashMap<String, Object>();
        data.put("cmdSetID", Integer.valueOf(((response[1] & 0xFF) << 8) | (response[2] & 0xFF)));
        data.put("data", hex(response, 3, response.length - 3));
        return data;
    }

    /**
     * [APDU_RESPONSE][response data...][SW1][SW2]; the hex keeps the status word.
     */
    static boolean isApduResponse(byte[] response) {
        return is(response, ResponseCode.APDU_RESPONSE);
    }

    static String parseApduResponse(byte[] response) {
        if (response.length < 3) {
            return null;
        }
        return hex(response, 1, response.length - 1);
    }

    static void parseCardFields(byte[] response, HashMap<String, String> fields) {
        int offset = 2;
        while (offset + 2 <= response.length) {
            int tag = response[offset] & 0xFF;
            int length = response[offset + 1] & 0xFF;
            if (offset + 2 + length > response.length) {
                return;
            }
            if (tag > 0 && tag < CARD_FIELDS.length) {
                fields.put(CARD_FIELDS[tag], tag <= 2 ? new String(response, offset + 2, length) : hex(response, offset + 2, length));
            }
            offset += 2 + length;
        }
    }

    /**
     * A card reply carries a known format id, its fields fill it exactly, and the PAN has content.
     */
    static boolean validateCardFields(byte[] response, HashMap<String, String> fields) {
        if (response.length < 2 || response[0] < ResponseCode.FORMAT_ID_34.getCode() || response[0] > ResponseCode.FORMAT_ID_55.getCode()) {
            return false;
        }
        int offset = 2;
        while (offset + 2 <= response.length) {
            offset += 2 + (response[offset + 1] & 0xFF);
        }
        String pan = fields.get("maskedPAN");
        return offset == response.length && pan != null && pan.trim().length() > 0;
    }

    /**
     * Flag byte of a card reply: bit 0 says the reader reports the PIN need, bit 1 that a PIN
     * is needed.
     */
    static boolean hasPinFlag(byte[] response) {
        return (response[1] & 0x01) != 0;
    }

    static boolean isPinEntryRequired(byte[] response) {
        return (response[1] & 0x02) != 0;
    }

    /**
     * Fields the reader left empty are dropped, so every value handed on has content.
     */
    static void finalizeFields(HashMap<String, String> fields) {
        Iterator<Map.Entry<String, String>> it = fields.entrySet().iterator();
        while (it.hasNext()) {
            String value = it.next().getValue();
            if (value == null || value.trim().length() == 0) {
                it.remove();
            }
        }
    }

    private static boolean is(byte[] response, ResponseCode type) {
        return response != null && response.length > 0 && response[0] == type.getCode();
    }

    private static String hex(byte[] bytes, int offset, int length) {
        byte[] part = new byte[length];
        System.arraycopy(bytes, offset, part, 0, length);
        return HexUtil.bytesToHex(part);
    }
}
