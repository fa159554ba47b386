/*
 * Stand-in for kuromoji-ipadic's Token (see Tokenizer here): a kuromoji-core token read with the
 * IPADIC feature layout, from the token's whole feature list.
 */
package com.atilika.kuromoji.ipadic;

import com.atilika.kuromoji.TokenBase;
import com.atilika.kuromoji.dict.Dictionary;
import com.atilika.kuromoji.viterbi.ViterbiNode;

public class Token extends TokenBase {
    static final int PART_OF_SPEECH_1 = 0;
    static final int BASE_FORM = 6;
    static final int READING = 7;

    public Token(int wordId, String surface, ViterbiNode.Type type, int position, Dictionary dictionary) {
        super(wordId, surface, type, position, dictionary);
    }

    public String getPartOfSpeechLevel1() {
        return feature(PART_OF_SPEECH_1);
    }

    public String getBaseForm() {
        return feature(BASE_FORM);
    }

    public String getReading() {
        return feature(READING);
    }

    /**
     * Unknown words carry fewer features (no reading); a missing one reads as "*".
     */
    private String feature(int index) {
        String[] features = getAllFeaturesArray();
        return index < features.length ? features[index] : "*";
    }
}
