/*
 * Chooses a decoder for a path by its format. detectFormatByTag checks the first four bytes for an
 * ID3, FLV, RIFF or MPEG frame-sync mark, and only when none matches does detectFormat ask
 * Android's MediaExtractor, which yields MP3 when the first audio track has the MPEG audio MIME
 * type. A null path, an unopenable file or an extractor failure counts as raw PCM. getDecoder maps
 * PCM, WAV and MP3 to their decoders and FLV or unknown formats to a silent PcmDecoder(null).
 */
package com.syvinix.audiocompose.decoder;

import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.util.Log;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

public class SoundFormatDetector {

    public static final int FORMAT_PCM = 0;
    public static final int FORMAT_WAV = 1;
    public static final int FORMAT_MP3 = 2;
    public static final int FORMAT_FLV = 4;
    public static final int FORMAT_UNKNOWN = 5;

    public static int detectFormat(String url) {
        int nRet = detectFormatByTag(url);
        if (nRet != FORMAT_UNKNOWN) {
            return nRet;
        }
        MediaFormat mediaFormat = null;
        MediaExtractor extractor = new MediaExtractor();

        try {
            extractor.setDataSource(url);
        } catch (IOException e) {
            e.printStackTrace();
            // A source the extractor cannot open is treated as raw PCM rather than unknown.
            return FORMAT_PCM;
        }

        for (int i = 0; i < extractor.getTrackCount(); i++) {
            MediaFormat trackFormat = extractor.getTrackFormat(i);

            String mime = trackFormat.getString(MediaFormat.KEY_MIME);
            if (!mime.startsWith("audio/")) {
                continue;
            }

            extractor.selectTrack(i);
            mediaFormat = trackFormat;

            // 只有第一条音轨被检查，非mp3的音轨保持FORMAT_UNKNOWN
            if (mime.equalsIgnoreCase(MediaFormat.MIMETYPE_AUDIO_MPEG)) {
                nRet = FORMAT_MP3;
            }
            break;
        }

        // No audio track at all leaves nRet as FORMAT_UNKNOWN.
        if (mediaFormat == null) {
            extractor.release();
            return nRet;
        }

        Log.d("ttt", "mediaFormat=" + mediaFormat.toString());

        return nRet;
    }

    /**
     * Returns FORMAT_UNKNOWN only when the file opens and its first bytes match none of the marks.
     */
    static private int detectFormatByTag(String url) {
        if (url == null) {
            return FORMAT_PCM;
        }

        FileInputStream fis = null;
        byte[] tag = new byte[4];

        try {
            fis = new FileInputStream(url);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            return FORMAT_PCM;
        }
        try {
            // The read count is not checked; bytes of tag that are not filled stay zero, which
            // matches no mark.
            fis.read(tag, 0, 4);

            char c1 = (char) (tag[0] & 0xFF);
            char c2 = (char) (tag[1] & 0xFF);
            char c3 = (char) (tag[2] & 0xFF);
            char c4 = (char) (tag[3] & 0xFF);

            if ((c1 == 'I') && (c2 == 'D') && (c3 == '3')) {
                return FORMAT_MP3;
            }

            if ((c1 == 'F') && (c2 == 'L') && (c3 == 'V')) {
                return FORMAT_FLV;
            }

            if ((c1 == 'R') && (c2 == 'I') && (c3 == 'F') && (c4 == 'F')) {
                return FORMAT_WAV;
            }

            // 0xFF followed by a byte with its top three bits set is the MPEG audio frame sync,
            // which covers MP3 files without an ID3 tag.
            if ((c1 == 0xFF) && (c2 >= 0xE0)) {
                return FORMAT_MP3;
            }
        } catch (IOException e) {
            e.printStackTrace();
            return FORMAT_PCM;
        } finally {
            try {
                fis.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return FORMAT_UNKNOWN;
    }

    /**
     * Each call runs detection again, opening the file, and returns a new decoder.
     */
    static public BaseDecoder getDecoder(String url) {

        BaseDecoder decoder = null;
        int format = detectFormat(url);
        switch (format) {
            case FORMAT_PCM:
                decoder = new PcmDecoder(url);
                break;
            case FORMAT_WAV:
                decoder = new WavDecoder(url);
                break;
            case FORMAT_MP3:
                decoder = new Mp3Decoder(url);
                break;

            case FORMAT_FLV:
            default:
                decoder = new PcmDecoder(null);
                break;
        }

        return decoder;
    }

}
