// Replacement for Walle's channel reader (not served here): the channel in the APK signing block, null when none.
package com.meituan.android.walle;

import android.content.Context;

import org.json.JSONObject;

import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;

/** Reads ID-value pair 0x71777777 of the APK signing block, the JSON {"channel": ...} that the packaging step writes. */
public final class WalleChannelReader {
    private static final int CHANNEL_BLOCK_ID = 0x71777777;
    private static final int EOCD_SIGNATURE = 0x06054b50;
    private static final String SIGNING_BLOCK_MAGIC = "APK Sig Block 42";

    private WalleChannelReader() {
    }

    public static String getChannel(Context context) {
        try (RandomAccessFile apk = new RandomAccessFile(context.getApplicationInfo().sourceDir, "r")) {
            String json = readChannelValue(apk);
            return json == null ? null : new JSONObject(json).optString("channel", null);
        } catch (Exception e) {
            return null;
        }
    }

    private static String readChannelValue(RandomAccessFile apk) throws Exception {
        // End of central directory: 22 bytes plus a comment of at most 64 KB, at the end of the file.
        long length = apk.length();
        int tailLength = (int) Math.min(length, 22 + 0xFFFF);
        ByteBuffer tail = read(apk, length - tailLength, tailLength);
        int eocd = -1;
        for (int i = tailLength - 22; i >= 0 && eocd < 0; i--) {
            if (tail.getInt(i) == EOCD_SIGNATURE && (tail.getShort(i + 20) & 0xFFFF) == tailLength - 22 - i) eocd = i;
        }
        if (eocd < 0) return null;
        long centralDirectory = tail.getInt(eocd + 16) & 0xFFFFFFFFL;
        if (centralDirectory < 32) return null;
        // The signing block ends right before the central directory: size (8 bytes) and magic (16 bytes).
        ByteBuffer footer = read(apk, centralDirectory - 24, 24);
        byte[] magic = new byte[16];
        footer.position(8);
        footer.get(magic);
        if (!SIGNING_BLOCK_MAGIC.equals(new String(magic, StandardCharsets.US_ASCII))) return null;
        long blockSize = footer.getLong(0);
        long pairsStart = centralDirectory - blockSize;
        if (blockSize < 24 || pairsStart < 8) return null;
        ByteBuffer pairs = read(apk, pairsStart, (int) (blockSize - 24));
        while (pairs.remaining() >= 12) {
            long pairLength = pairs.getLong();
            if (pairLength < 4 || pairLength > pairs.remaining()) return null;
            int id = pairs.getInt();
            byte[] value = new byte[(int) pairLength - 4];
            pairs.get(value);
            if (id == CHANNEL_BLOCK_ID) return new String(value, StandardCharsets.UTF_8);
        }
        return null;
    }

    private static ByteBuffer read(RandomAccessFile file, long offset, int size) throws Exception {
        byte[] bytes = new byte[size];
        file.seek(offset);
        file.readFully(bytes);
        return ByteBuffer.wrap(bytes).order(ByteOrder.LITTLE_ENDIAN);
    }
}
