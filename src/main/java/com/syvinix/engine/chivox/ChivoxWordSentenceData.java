/*
 * Builds a word or sentence evaluation request whose reference text is a plain string, the form
 * parseSentence reads back from the reply, with an attached audio URL and rank 100.
 */
package com.syvinix.engine.chivox;

public class ChivoxWordSentenceData extends ChivoxDataBase {
    public class SimpleReq {
        public String coreType;
        public int rubust;
        public String refText;
        public int attachAudioUrl;
        public int rank;
        public String res;
        public int use_contispeech;

        public SimpleReq(String coreType, String text, boolean vad) {
            this.coreType = coreType;
            this.rubust = 0;
            this.refText = text;
            this.attachAudioUrl = 1;
            this.rank = 100;
            this.use_contispeech = 1;

            // Passing vad as true switches use_contispeech from 1 to 0; res is left unset.
            if (vad) {
                this.use_contispeech = 0;
            }
        }
    }

    public SimpleReq request;

    public ChivoxWordSentenceData(String userId, String coreType, String text, boolean vad) {
        super(userId);
        request = new SimpleReq(coreType, text, vad);
    }
}
