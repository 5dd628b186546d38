/*
 * Holds the parameters of one evaluation request: the responder's user id, the recording format,
 * and the request options chosen from the test type. The constructor builds all three parts from
 * its arguments and switches the provider type from "cloud" to "native" for a local engine.
 */
package com.syvinix.engine.skegn;

import com.syvinix.engine.chivox.ChivoxRecorder;

public class SkegnSimpleReqData {
    private Audio audio;
    private App app;
    private Request request;
    private int soundIntensityEnable = 1;
    private String coreProvideType = "cloud";

    public SkegnSimpleReqData(String refText, float slack, String coreType, String responderId,
                              int type, boolean isLocalNative) {
        app = new App(responderId);
        audio = new Audio();
        request = new Request(refText, slack, coreType, type, isLocalNative);
        if (isLocalNative) {
            coreProvideType = "native";
        }
    }

    public class App {
        private String userId;

        public App(String userId) {
            // A null responder id is stored as "-1".
            this.userId = userId == null ? "-1" : userId;
        }
    }

    @SuppressWarnings("unused")
    public class Audio {
        private String audioType = "wav";
        private int channel = ChivoxRecorder.CHANNELS;
        /**
         * Two bytes per sample means 16-bit audio. The channel count and sample rate come from the
         * recorder's constants.
         */
        private int sampleBytes = 2;
        private int sampleRate = ChivoxRecorder.FREQUENCY;

        private Audio() {
        }
    }

    @SuppressWarnings("unused")
    public class Request {
        private String coreType;
        private String refText;
        private int phoneme_output;
        private int attachAudioUrl;
        private float slack;
        private String agegroup;

        private int vad_detection;
        private int qType;
        private int paragraph_need_word_score;

        /**
         * @param refText       文本
         * @param coreType      引擎类型
         * @param testType      测试类型， 0： 单句，1: 段落，2: 音素
         * @param isLocalNative true：本地语音引擎 false：云端语音引擎
         */
        public Request(String refText, float slack, String coreType, int testType, boolean isLocalNative) {
            this.coreType = coreType;
            this.refText = refText;
            this.phoneme_output = 0;
            this.attachAudioUrl = 1;
            this.slack = slack;
            this.agegroup = null;
            this.vad_detection = 0;
            if (isLocalNative) {
                // A local engine does not request an attached audio URL, so attachAudioUrl is 0
                // instead of 1.
                this.attachAudioUrl = 0;
            }
            // Type 1 asks for per-word paragraph scores. Types 2 and 4 ask for phoneme output.
            // Types 3 and 4 set agegroup "1", but only for the cloud engine. Types 5, 6 and 7 set
            // qType to 6, 7 and 5. Type 0 and any other value keep the defaults set above.
            switch (testType) {
                case 0:
                    break;
                case 1://段落测评
                    this.paragraph_need_word_score = 1;
                    break;
                case 2://音素输出测评
                    this.phoneme_output = 1;
                    break;
                case 3:
                    if (!isLocalNative) {
                        this.agegroup = "1";
                    }
                    break;
                case 4:
                    this.phoneme_output = 1;
                    if (!isLocalNative) {
                        this.agegroup = "1";
                    }
                    break;
                case 5:
                    this.qType = 6;
                    break;
                case 6:
                    this.qType = 7;
                    break;
                case 7:
                    this.qType = 5;
                    break;
            }
        }
    }


}
