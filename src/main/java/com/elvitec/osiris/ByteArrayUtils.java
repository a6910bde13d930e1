/*
 * Converts between ints and four-byte big-endian groups in byte arrays.
 */
package com.elvitec.osiris;

public class ByteArrayUtils {

    /**
     * The & 0xFF stops sign extension. For example, bytes 00 00 01 FF give 511. Needs offset + 3
     * within the array.
     */
    public static int getInt(int offset, byte[] ba) {
        // Big endian
        return (ba[offset++] & 0xFF) << 24
                | (ba[offset++] & 0xFF) << 16
                | (ba[offset++] & 0xFF) << 8
                | (ba[offset++] & 0xFF );
    }

    /**
     * Inverse of getInt; each cast keeps the low eight bits of the shifted value.
     */
    public static void putInt(int i, int offset, byte[] ba) {
        ba[offset++] = (byte)(i >> 24);
        ba[offset++] = (byte)(i >> 16);
        ba[offset++] = (byte)(i >> 8);
        ba[offset++] = (byte)(i);
    }

    /**
     * Any trailing one to three bytes past the last full group are ignored, so 10 bytes give 2
     * ints.
     */
    public static int[] toIntArray(final byte[] bytes) {
        int offset = 0;
        final int[] ints = new int[bytes.length / 4];
        for (int i = 0; i < ints.length; i++) {
            ints[i] = (((bytes[offset+3] & 0xFF) |
                        (bytes[offset+2] & 0xFF) << 8) |
                        (bytes[offset+1] & 0xFF) << 16) |
                        (bytes[offset + 0] & 0xFF) << 24;
            offset += 4;
        }
        return ints;
    }
}
