/*
 * Builds a paragraph evaluation request: the base sections plus a request with the core type, the
 * reference text wrapped in an lm object, an attached audio URL, rank 100, precision 1 and default
 * client params.
 */
package com.syvinix.engine.chivox;

public class ChivoxParagraphData extends ChivoxDataBase {
    /**
     * lm is the same key parseParagraph reads back from the reply's refText object.
     */
    public class RefText {
        public RefText(String text) {
            lm = text;
        }
        public String lm;
    }

    public class Params {
        public int ext_subitem_rank4 = 0;
    }

    public class ParagraphReq {
        public String coreType;
        public int rubust;
        public RefText refText;
        public int attachAudioUrl;
        public int rank;
        public int precision;
        public Params client_params;

        public ParagraphReq(String coreType, String text) {
            this.coreType = coreType;
            this.rubust = 0;
            this.refText = new RefText(text);
            this.attachAudioUrl = 1;
            this.rank = 100;
            this.precision = 1;
            this.client_params = new Params();
        }
    }

    public ParagraphReq request;

    public ChivoxParagraphData(String userId, String coreType, String text) {
        super(userId);
        request = new ParagraphReq(coreType, text);
    }
}
