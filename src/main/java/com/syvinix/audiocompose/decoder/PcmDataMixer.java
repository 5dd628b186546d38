/*
 * Mixes two 16-bit PCM byte arrays sample by sample: each byte pair is decoded in the given order,
 * both samples are halved and added, and the sum is encoded back. WavGenerator also calls mix with
 * one null argument, which hands back the other array itself.
 */
package com.syvinix.audiocompose.decoder;

public class PcmDataMixer {

    /**
     * Null data or an index past the end reads as silence, which pads the shorter array with
     * zeros.
     */
    private static byte getByte(byte[] data, int index) {
        if (data == null || index >= data.length) {
            return BaseDecoder.EMPTY_BYTE;
        }
        return data[index];
    }

    //混音，bytes1和bytes2长度最好一样，短的另一个会填充空
    public static byte[] mix(byte[] bytes1, byte[] bytes2, boolean bigEnding) {
        if (bytes1 == null || bytes2 == null) { // 任一为空则直接返回另一个
            return bytes1 == null ? bytes2 : bytes1;
        }


        int len = bytes1.length;
        int len2 = bytes2.length;
        len = len > len2 ? len : len2;
        // Both arrays empty gives null.
        if (len <= 0) {
            return null;
        }
        byte[] resultByte = new byte[len];
        for (int i = 0; i < len; i += 2) {
            short current = byte2Short(getByte(bytes1, i), getByte(bytes1, i + 1), bigEnding);
            short current2 = byte2Short(getByte(bytes2, i), getByte(bytes2, i + 1), bigEnding);
            short short3 = mixShort(current, current2);
            byte[] tmpCpr = short2Bytes(short3, bigEnding);
            resultByte[i] = tmpCpr[0];
            resultByte[i + 1] = tmpCpr[1];
        }

        return resultByte;

    }

    /**
     * With bigEnding, bLength is the high byte and bHigh the low one; otherwise the reverse.
     */
    private static short byte2Short(byte bLength, byte bHigh, boolean bigEnding) {
        short sValue = bigEnding ? (short) (bLength << 8 & 0xff00 | bHigh & 0xff)
                : (short) (bLength & 0xff | bHigh << 8 & 0xff00);
        return (short) (sValue & 0xffff);
    }

    /**
     * Halving each input by an arithmetic shift keeps the sum in 16-bit range: 20000 and 30000
     * give 10000 + 15000 = 25000, and -3 and 1 give -2 + 0 = -2.
     */
    private static short mixShort(short a, short b) {
        return (short) ((a >> 1) + (b >> 1) & 0xffff);
    }

    private static byte[] short2Bytes(short s, boolean bBigEnding) {
        byte[] buf = new byte[2];
        if (bBigEnding) {
            buf[1] = (byte) (s & 0xff);
            buf[0] = (byte) ((s >> 8) & 0xff);
        } else {
            buf[0] = (byte) (s & 0xff);
            buf[1] = (byte) ((s >> 8) & 0xff);
        }
        return buf;
    }
}
