package com.lormeza;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.media.AudioFormat;
import android.media.AudioTrack;

import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowAudioTrack;

import java.io.ByteArrayOutputStream;
import java.security.GeneralSecurityException;
import java.security.SecureRandom;
import java.util.ArrayDeque;
import java.util.Arrays;
import java.util.function.BooleanSupplier;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * Stands in for the audio-jack card reader (a device these machines lack), on Robolectric's audio
 * shadows; test code only. It plugs into the headset jack (the sticky HEADSET_PLUG broadcast with
 * a microphone), hears each command the driver plays through AudioTrack, reads it back with the
 * driver's own frame layout, and answers through the AudioRecord source as the reader does: the
 * serial for its APDU, an accepted swipe and then a card, an encrypted PIN block for the PIN APDU,
 * device info, battery, KSN, key and PIN pad replies, exchange data, working keys checked against
 * their check values and data encrypted under a session key (DESede). Time on the line is counted
 * in reads of 441 samples, which return at once; a read with nothing to say waits a millisecond,
 * which leaves a test time to act while the driver listens.
 */
public final class ReaderStandIn implements ShadowAudioTrack.OnAudioDataWrittenListener, ShadowAudioRecord.AudioRecordSource {
    public static final String SERIAL = "5A100008621380001901";
    public static final String KSN = "FFFF0102030405E00001";
    public static final String PIN_BLOCK = "3F2A9C01B4E7D658";
    public static final String PIN_PAD_MAPPING = "0703090105080204060A";
    public static final String MASKED_PAN = "622848******0019";
    public static final String EXPIRY_DATE = "2512";
    public static final String ENC_TRACK2 = "9A0C33D2E41F5B7780A1C3E5";
    public static final String ENC_TRACK3 = "11223344556677881122334455667788";
    public static final String FIRMWARE_VERSION = "1.0.4";
    public static final String BATTERY_VOLTAGE = "3.9";
    /** The master key until one is set. */
    public static final String MASTER_KEY = "0123456789ABCDEFFEDCBA9876543210";

    /** The next card leaves the reader with a broken checksum. */
    public volatile boolean badCard = false;
    /** The swipe is accepted but no card comes. */
    public volatile boolean noCard = false;
    /** The next card comes with an empty masked PAN. */
    public volatile boolean noPan = false;

    private static final int BLOCK = 441;
    private final Context context;
    private final ArrayDeque<short[]> blocks = new ArrayDeque<short[]>();
    private byte[] masterKey = HexUtil.hexToBytes(MASTER_KEY);

    public ReaderStandIn(Context context) {
        this.context = context;
        ShadowAudioTrack.addAudioDataListener(this);
        ShadowAudioRecord.setSource(this);
    }

    public void plug(boolean in) {
        Intent intent = new Intent(Intent.ACTION_HEADSET_PLUG);
        intent.putExtra("state", in ? 1 : 0);
        intent.putExtra("microphone", in ? 1 : 0);
        context.sendStickyBroadcast(intent);
        shadowOf(getMainLooper()).idle();
    }

    /**
     * Idles the main looper, where every notice of the driver arrives, until done holds.
     */
    public static void waitFor(BooleanSupplier done) {
        for (int i = 0; i < 4000; i++) {
            shadowOf(getMainLooper()).idle();
            if (done.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        throw new AssertionError("the reader's answer never came");
    }

    @Override
    public void onAudioDataWritten(AudioTrack track, byte[] audio, AudioFormat format) {
        Demodulator demodulator = new Demodulator(Demodulator.FrameMode.SHORT_GAP, 4000, FrameEncoder.SAMPLE_RATE,
                Demodulator.CodecMode.F2F, null, DeviceProfileBase.getCaptureConfig());
        // The left channel, then the quiet after the track ends
        for (int i = 0; i < audio.length / 2 + BLOCK; i++) {
            short sample = i < audio.length / 2 ? (short) (((audio[i * 2] & 0xFF) - 128) << 8) : 0;
            if (demodulator.process(sample)) {
                answer(demodulator.getFrame());
                return;
            }
        }
    }

    @Override
    public int readInShortArray(short[] data, int offset, int size, boolean isBlocking) {
        short[] block;
        synchronized (blocks) {
            block = blocks.poll();
        }
        Arrays.fill(data, offset, offset + size, (short) 0);
        if (block != null) {
            System.arraycopy(block, 0, data, offset, Math.min(size, BLOCK));
        } else {
            // Silence comes at the pace of real audio (a block is 10 ms), so the driver's read windows last as long as
            // on a device
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        return size;
    }

    /**
     * command is [code][length][flag][0][data...], with a 2-byte length before the data when the
     * length byte is FF.
     */
    private void answer(byte[] command) {
        byte[] data = Arrays.copyOfRange(command, (command[1] & 0xFF) == 0xFF ? 6 : 4, command.length);
        switch (command[0] & 0xFF) {
            case 0x00:
                reply(ResponseDecoder.ResponseCode.DEVICE_INFO, join(new byte[]{0}, FIRMWARE_VERSION.getBytes()));
                break;
            case 0x09:
                reply(ResponseDecoder.ResponseCode.BATTERY_VOLTAGE, new byte[]{0x0F, 0x3C});
                break;
            case 0x02:
                reply(ResponseDecoder.ResponseCode.KSN, HexUtil.hexToBytes(KSN));
                break;
            case 0x1B:
                reply(ResponseDecoder.ResponseCode.APDU_RESPONSE, apdu(HexUtil.bytesToHex(data)));
                break;
            case 0x21:
                // A delay flag and the 7 BCD bytes of the time stamp come before the APDU
                reply(ResponseDecoder.ResponseCode.APDU_RESPONSE, apdu(HexUtil.bytesToHex(Arrays.copyOfRange(data, 8, data.length))));
                break;
            case 0x1C:
                swipe(data);
                break;
            case 0x07:
                // [key count][index, key, check value] per key
                keyedSwipe(data, 0, 16);
                break;
            case 0x1E:
                // The amount, then [key size][key count][index, key, check value] per key
                keyedSwipe(data, 5, data[4]);
                break;
            case 0x1A:
                // A fresh session key under the master key, and the data under the session key
                byte[] sessionKey = new byte[16];
                new SecureRandom().nextBytes(sessionKey);
                reply(ResponseDecoder.ResponseCode.ENCRYPTED_DATA, join(HexUtil.hexToBytes(KSN), desede(Cipher.ENCRYPT_MODE, masterKey, sessionKey), desede(Cipher.ENCRYPT_MODE, sessionKey, data)));
                break;
            case 0x1F:
                masterKey = data;
                reply(ResponseDecoder.ResponseCode.KEY_RESPONSE, new byte[]{1, 0});
                break;
            case 0x23:
                reply(ResponseDecoder.ResponseCode.KEY_RESPONSE, new byte[]{1, 0});
                break;
            case 0x22:
                exchange(data);
                break;
            case 0x10:
                // Start PIN entry with the PIN pad on, or cancel it
                if (data.length > 0) {
                    reply(ResponseDecoder.ResponseCode.KEY_RESPONSE, new byte[]{1, 1});
                } else {
                    reply(ResponseDecoder.ResponseCode.PIN_KEY, new byte[]{12});
                }
                break;
            case 0x20:
                pinKey(data[0]);
                break;
            default:
                break;
        }
    }

    private byte[] apdu(String apdu) {
        if (apdu.equals("00B082000A")) {
            return HexUtil.hexToBytes(SERIAL + "9000");
        }
        if (apdu.startsWith("80FA000008") && apdu.length() == 26) {
            return HexUtil.hexToBytes(PIN_BLOCK + "9000");
        }
        return HexUtil.hexToBytes(apdu.startsWith("80FA") ? "6700" : "6D00");
    }

    /**
     * Accepts the swipe, then the card comes with the random number it was given.
     */
    private void swipe(byte[] randomNumber) {
        reply(ResponseDecoder.ResponseCode.KEY_RESPONSE, new byte[]{1, 0});
        if (noCard) {
            return;
        }
        byte[] card = ResponseDecoder.wrap(ResponseDecoder.ResponseCode.FORMAT_ID_34, join(new byte[]{0},
                field(1, noPan ? new byte[0] : MASKED_PAN.getBytes()), field(2, EXPIRY_DATE.getBytes()), field(3, HexUtil.hexToBytes(ENC_TRACK2)),
                field(4, HexUtil.hexToBytes(ENC_TRACK3)), field(5, randomNumber)));
        if (badCard) {
            card[card.length - 1] ^= 0x55;
            badCard = false;
        }
        noPan = false;
        queue(card);
    }

    /**
     * Each key comes with an 8-byte check value, zero-padded, that must be the leading bytes of the
     * key encrypting zeros; a key that fails is refused and no swipe starts.
     */
    private void keyedSwipe(byte[] data, int countAt, int keySize) {
        for (int i = 0, at = countAt + 2; i < data[countAt]; i++, at += keySize + 9) {
            byte[] check = Arrays.copyOfRange(data, at + keySize, at + keySize + 8);
            int length = check.length;
            while (length > 0 && check[length - 1] == 0) {
                length--;
            }
            byte[] expected = desede(Cipher.ENCRYPT_MODE, Arrays.copyOfRange(data, at, at + keySize), new byte[8]);
            if (length == 0 || !Arrays.equals(Arrays.copyOf(check, length), Arrays.copyOf(expected, length))) {
                reply(ResponseDecoder.ResponseCode.KEY_RESPONSE, new byte[]{0, 0});
                return;
            }
        }
        swipe(new byte[0]);
    }

    /** Single, double or triple length keys, ECB; mode is Cipher's. */
    static byte[] desede(int mode, byte[] key, byte[] data) {
        byte[] tripleKey = new byte[24];
        for (int i = 0; i < tripleKey.length; i++) {
            tripleKey[i] = key[i % key.length];
        }
        try {
            Cipher cipher = Cipher.getInstance("DESede/ECB/NoPadding");
            cipher.init(mode, new SecretKeySpec(tripleKey, "DESede"));
            return cipher.doFinal(data);
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Command set 0 is a loop-back; in set 1 type 1 asks for the PIN pad mapping and type 2 sends
     * a PIN for encryption. Replies of set 1 are [type][status 01][payload].
     */
    private void exchange(byte[] data) {
        byte[] set = Arrays.copyOfRange(data, 0, 2);
        byte[] payload = Arrays.copyOfRange(data, 2, data.length);
        if (set[1] == 1) {
            payload = HexUtil.hexToBytes(payload[0] == 1 ? "0101" + PIN_PAD_MAPPING : "0201" + PIN_BLOCK);
        }
        reply(ResponseDecoder.ResponseCode.EXCHANGE_DATA, join(set, payload));
    }

    /**
     * Key 12 is enter: the PIN is done and its block follows; 11 is clear; the others are digits.
     */
    private void pinKey(byte key) {
        if (key == 12) {
            reply(ResponseDecoder.ResponseCode.PIN_KEY, new byte[]{13});
            reply(ResponseDecoder.ResponseCode.COMMAND_GET_EPB, HexUtil.hexToBytes(PIN_BLOCK + KSN));
        } else {
            reply(ResponseDecoder.ResponseCode.PIN_KEY, new byte[]{(byte) (key == 11 ? 15 : 10)});
        }
    }

    private void reply(ResponseDecoder.ResponseCode type, byte[] payload) {
        queue(ResponseDecoder.wrap(type, payload));
    }

    /**
     * Whole reads only, and a quiet one after each reply, so the next reply never starts in the
     * read where the driver drops the rest of a finished frame.
     */
    private void queue(byte[] frame) {
        short[] pcm = FrameEncoder.encodeReply(frame);
        synchronized (blocks) {
            for (int i = 0; i < pcm.length; i += BLOCK) {
                blocks.add(Arrays.copyOf(Arrays.copyOfRange(pcm, i, Math.min(i + BLOCK, pcm.length)), BLOCK));
            }
            blocks.add(new short[BLOCK]);
        }
    }

    /**
     * A card field as ResponseDecoder reads it: [tag][length][value...], tags as in its CARD_FIELDS.
     */
    private static byte[] field(int tag, byte[] value) {
        return join(new byte[]{(byte) tag, (byte) value.length}, value);
    }

    private static byte[] join(byte[]... parts) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (byte[] part : parts) {
            out.write(part, 0, part.length);
        }
        return out.toByteArray();
    }
}
