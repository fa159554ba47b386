/*
 * Stand-in for kuromoji-ipadic's Tokenizer: the served kuromoji-ipadic 0.9.0 only reads its
 * dictionary from its own jar, while the app builds the tokenizer from a folder. This one reads the
 * IPADIC dictionary files (Const.ADDITIONAL_FILES, the trie as fst.bin) from that folder and
 * tokenizes with the served kuromoji-core.
 */
package com.atilika.kuromoji.ipadic;

import com.atilika.kuromoji.TokenizerBase;
import com.atilika.kuromoji.trie.DoubleArrayTrie;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.util.List;

public class Tokenizer extends TokenizerBase {

    public Tokenizer(File folder) {
        configure(new FolderBuilder(folder));
    }

    @Override
    public List<Token> tokenize(String text) {
        return createTokenList(text);
    }

    private static class FolderBuilder extends TokenizerBase.Builder {
        FolderBuilder(File folder) {
            // IPADIC features: part of speech 1-4, conjugation type and form, base form, reading,
            // pronunciation
            totalFeatures = 9;
            readingFeature = Token.READING;
            partOfSpeechFeature = Token.PART_OF_SPEECH_1;
            resolver = name -> new BufferedInputStream(new FileInputStream(new File(folder,
                    DoubleArrayTrie.DOUBLE_ARRAY_TRIE_FILENAME.equals(name) ? "fst.bin" : name)));
            tokenFactory = Token::new;
        }

        @Override
        public Tokenizer build() {
            throw new UnsupportedOperationException();
        }
    }
}
