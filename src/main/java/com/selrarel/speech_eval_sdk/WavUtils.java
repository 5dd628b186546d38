/*
 * Writes 16 kHz mono 16-bit PCM as WAV and strips WAV headers from incoming audio.
 * pcmByteToWavFile builds a 44-byte header in memory through WaveHeader and writes the header and
 * samples in one go. fopen and fclose stream a file instead: fopen writes the header with zero
 * sizes, and fclose patches both sizes from the final length. removeWavHeader walks the RIFF
 * chunks to the data chunk and keeps incomplete header bytes in a static buffer that the next call
 * prepends.
 */
package com.selrarel.speech_eval_sdk;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.charset.StandardCharsets;

public class WavUtils {

    //pcm转wav音频
    public static void pcmByteToWavFile(final byte[] pcm, final String wavPath) {
        // Exceptions are caught and only the stream is closed, so no failure reaches the caller.
        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(wavPath);
            WaveHeader waveHeader = new WaveHeader();
            // For 32000 PCM bytes, fileLength is 32036, DataHdrLeth is 32000, and the written file
            // is 32044 bytes including the 44-byte header.
            waveHeader.fileLength = pcm.length + 36;//wav文件总长度-8
            waveHeader.FmtHdrLeth = 16;//基本位=16
            waveHeader.BitsPerSample = 16;//每个样本的数据位数
            waveHeader.Channels = 1;//声道数=1
            waveHeader.FormatTag = 0x0001;//编码方式，一般为0x0001
            waveHeader.SamplesPerSec = 16000;//采样频率16000
            // With one channel of 16 bits, BlockAlign is 2 and AvgBytesPerSec is 32000.
            waveHeader.BlockAlign = (short) (waveHeader.Channels * waveHeader.BitsPerSample / 8);//每个样本的字节数=通道数*每次采样得到的样本位数/8
            waveHeader.AvgBytesPerSec = waveHeader.BlockAlign * waveHeader.SamplesPerSec;//每秒所需字节数
            waveHeader.DataHdrLeth = pcm.length;//data_chunk数据部分的长度
            byte[] headerData = waveHeader.getHeader();
            byte[] wavData = new byte[headerData.length + pcm.length];
            System.arraycopy(headerData, 0, wavData, 0, headerData.length);//wav数据由两部分构成：1.头文件 2.pcm数据
            System.arraycopy(pcm, 0, wavData, headerData.length, pcm.length);
            fos.write(wavData, 0, wavData.length);
            fos.flush();
            fos.close();
        } catch (Exception e) {
            if (null != fos) {
                try {
                    fos.close();
                } catch (IOException e1) {
                    e1.printStackTrace();
                }
            }
        }
    }

    /**
     * Its fields mirror a 44-byte PCM WAV header, and getHeader writes them in declaration order.
     * The private constructor limits creation to WavUtils.
     */
    public static class WaveHeader {

        //data数据之前的字节数
        public final char fileID[] = {'R', 'I', 'F', 'F'};//文件的id一般为RIFF
        public int fileLength;//总文件的长度-8
        public char wavTag[] = {'W', 'A', 'V', 'E'};//wave文件的标签一般为wave

        //"fmt"参数段的开头 data_chunk_header 占8个字节
        public char FmtHdrID[] = {'f', 'm', 't', ' '};
        public int FmtHdrLeth;//参数段中数据长度16
        public short FormatTag;//编码格式，包括WAVE_FORMAT_PCM,WAVE_FORMAT_ADPCM等
        public short Channels;//声道数
        public int SamplesPerSec;//采样频率
        public int AvgBytesPerSec;//每秒所需字节数
        public short BlockAlign;//数据块对齐单位(每个采样需要的字节数)
        public short BitsPerSample;//每个采样点的bit数

        //"data"数据段 data_chunk_header 占8个字节
        public char DataHdrID[] = {'d', 'a', 't', 'a'};//子块一段内容的标签，一般为data
        public int DataHdrLeth;//子块一实际数据长度

        private WaveHeader() {
        }

        /**
         * Writes each char as one byte, since ByteArrayOutputStream.write keeps only the low 8
         * bits.
         */
        private void WriteChar(ByteArrayOutputStream bos, char id[]) {
            for (int i = 0; i < id.length; i++) {
                char c = id[i];
                bos.write(c);
            }
        }

        /**
         * Writes n in little-endian order, with each shift pair isolating one byte. For example,
         * 32036 (0x7D24) becomes 24 7D 00 00.
         */
        private void WriteInt(ByteArrayOutputStream bos, int n) throws IOException {
            byte buf[] = new byte[4];
            buf[3] = (byte) (n >> 24);
            buf[2] = (byte) ((n << 8) >> 24);
            buf[1] = (byte) ((n << 16) >> 24);
            buf[0] = (byte) ((n << 24) >> 24);
            bos.write(buf);
        }

        /**
         * Writes the low 16 bits of s in little-endian order. For example, 16 becomes 10 00.
         */
        private void WriteShort(ByteArrayOutputStream bos, int s) throws IOException {
            byte buf[] = new byte[2];
            buf[1] = (byte) ((s << 16) >> 24);
            buf[0] = (byte) ((s << 24) >> 24);
            bos.write(buf);
        }

        /**
         * Emits 4+4+4+4+4+2+2+4+4+2+2+4+4 = 44 bytes, the header length behind the +36 in
         * pcmByteToWavFile.
         */
        public byte[] getHeader() throws IOException {
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            WriteChar(bos, fileID);
            WriteInt(bos, fileLength);
            WriteChar(bos, wavTag);
            WriteChar(bos, FmtHdrID);
            WriteInt(bos, FmtHdrLeth);
            WriteShort(bos, FormatTag);
            WriteShort(bos, Channels);
            WriteInt(bos, SamplesPerSec);
            WriteInt(bos, AvgBytesPerSec);
            WriteShort(bos, BlockAlign);
            WriteShort(bos, BitsPerSample);
            WriteChar(bos, DataHdrID);
            WriteInt(bos, DataHdrLeth);
            bos.flush();
            byte[] r = bos.toByteArray();
            bos.close();
            return r;
        }
    }

    private static byte[] remove(byte[] src, int size) {
        byte[] result = new byte[src.length-size];
        System.arraycopy(src, size, result, 0, src.length-size);
        return result;
    }

    /**
     * Reads a little-endian 32-bit value starting at off. Masking with 0xff stops each byte from
     * sign-extending.
     */
    private static int readInt(byte[] arr, int off) {
        return (arr[off + 3] & 0xff) << 24 |
                (arr[off + 2] & 0xff) << 16 |
                (arr[off + 1] & 0xff) << 8 |
                (arr[off] & 0xff);
    }

    /**
     * Turns the four bytes at off into a four-character tag for comparison with chunk ids.
     */
    private static String readString(byte[] arr, int off) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < 4; i++) {
            sb.append((char) arr[i + off]);
        }
        return sb.toString();
    }

    /**
     * Bytes held back between removeWavHeader calls while a header is incomplete. The field is
     * static, so every caller shares one pending buffer.
     */
    private static byte[] saveData;

    /**
     * Returns the audio with any leading WAV header removed. It returns an empty array while more
     * bytes are needed to reach the data chunk, and input of at least 12 bytes without RIFF and
     * WAVE tags comes back unchanged.
     */
    public static byte[] removeWavHeader(byte[] src) {
        if (saveData != null) {
            byte[] data = new byte[saveData.length + src.length];
            System.arraycopy(saveData, 0, data, 0, saveData.length);
            System.arraycopy(src, 0, data, saveData.length, src.length);
            src = data;
        }
        if (src.length < 12) {
            // A short chunk is held only while it can still be the start of a RIFF header.
            if (!"RIFF".startsWith(new String(src, 0, Math.min(src.length, 4), StandardCharsets.US_ASCII))) {
                return src;
            }
            saveData = src.clone();
            return new byte[0];
        }
        if (hasWavHeader(src)) {
            // After the 12-byte RIFF header, each chunk is an id, a little-endian size and a body.
            // In a plain 44-byte header, the "fmt " chunk at 12 has size 16, so the scan reaches
            // "data" at 36 and returns everything from 44.
            int p = 12;
            while (p + 3 < src.length) {
                String id = readString(src, p);
                p += 4;
                if (p + 3 >= src.length) {
                    break;
                }
                int size = readInt(src, p);
                p += 4;
                // The data chunk's size is not used: every byte after its header is returned, and
                // the held bytes are released.
                if ("data".equals(id)) {
                    byte[] dst = new byte[src.length - p];
                    System.arraycopy(src, p, dst, 0, src.length - p);
                    saveData = null;
                    return dst;
                }
                p += size;
                if (p >= src.length) {
                    break;
                }
            }
            // The data chunk was not reached, so the whole buffer is kept for the next call to
            // complete.
            saveData = new byte[src.length];
            System.arraycopy(src, 0, saveData, 0, src.length);
            return new byte[0];
        }
        return src;
    }

    /**
     * Replaces any file at path, creating parent directories when the file is new. Returns the
     * file positioned after a 44-byte header whose two size fields stay zero until fclose.
     */
    public static RandomAccessFile fopen(String path) throws IOException {
        File file = new File(path);
        boolean exists = file.exists();
        if (exists) {
            file.delete();
        } else {
            File parentFile = file.getParentFile();
            if (!parentFile.exists()) {
                parentFile.mkdirs();
            }
        }
        RandomAccessFile out = new RandomAccessFile(file, "rw");
        out.writeBytes("RIFF");
        out.writeInt(0);// final file size not known yet, write 0
        out.writeBytes("WAVE");
        out.writeBytes("fmt ");
        // RandomAccessFile writes big-endian, so reverseBytes stores the WAV fields little-endian.
        // The ASCII tags and the zero placeholders are unaffected.
        out.writeInt(Integer.reverseBytes(16)); // Sub-chunk size, 16 for PCM
        out.writeShort(Short.reverseBytes((short) 1));// AudioFormat, 1 for PCM
        out.writeShort(Short.reverseBytes((short) 1));// Number of channels, 1 for mono, 2 for stereo
        out.writeInt(Integer.reverseBytes(16000));      // Sample rate
        out.writeInt(Integer.reverseBytes(32000));      // Byte rate, SampleRate*NumberOfChannels*BitsPerSample/8
        out.writeShort(Short.reverseBytes((short) 2)); // Block align, NumberOfChannels*BitsPerSample/8
        out.writeShort(Short.reverseBytes((short) 16)); // Bits per sample
        out.writeBytes("data");
        out.writeInt(0);// final file size not known yet, write 0
        return out;
    }

    /**
     * Patches the RIFF size at offset 4 and the data size at offset 40 from the current length; a
     * 32044-byte file gets 32036 and 32000. The file is closed even if a write fails.
     */
    public static void fclose(RandomAccessFile out) throws Exception {
        try {
            out.seek(4); // Write file size to the correct position
            out.writeInt(Integer.reverseBytes((int) (out.length() - 8)));
            out.seek(40); // Write data size to the correct position
            out.writeInt(Integer.reverseBytes((int) (out.length() - 44)));
        } finally {
            out.close();
        }
    }

    /**
     * Checks for the RIFF tag at offset 0 and WAVE at offset 8. Its only caller passes at least 12
     * bytes.
     */
    private static boolean hasWavHeader(byte[] src) {
        // id
        if (!"RIFF".equals(readString(src, 0))) {
            return false;
        }
        // wav tag
        if (!"WAVE".equals(readString(src, 8))) {
            return false;
        }
        return true;
    }
}
