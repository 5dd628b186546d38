/*
 * Converts little-endian 16-bit values packed in bytes into shorts, and zero-pads a byte array up
 * to a minimum length.
 */
package com.selrarel.libopus;

public class Utils {

    public static short[] byteArray2ShortArray(byte[] byteArray) {
        short[] shortArray = new short[byteArray.length / 2];
        for (int i = 0; i < shortArray.length; i++) {
            // Low byte first, so bytes 0x34 then 0x12 give 0x1234; an odd trailing byte is
            // ignored.
            shortArray[i] = (short) ((byteArray[i * 2] & 0xff) |
                    (byteArray[i * 2 + 1] & 0xff) << 8);
        }
        return shortArray;
    }

    public static byte[] padding(byte[] data, int targetSize) {
        if (data.length >= targetSize) {
            return data;
        }
        byte[] result = new byte[targetSize];
        System.arraycopy(data, 0, result, 0, data.length);
        return result;
    }
}
