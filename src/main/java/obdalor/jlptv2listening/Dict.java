/*
 * Looks up the words of a Japanese sentence. The sentence is split into tokens; each token's base
 * form, or failing that its surface form, is looked up in a language-specific JSON map; the hits
 * are formatted as numbered text entries. All work runs on one background thread, which lazily
 * loads the map for the requested language and builds the tokenizer from the app files directory.
 * The text and the list of distinct base forms are then posted to the listener on the main thread.
 * The map is reloaded only when the language changes or an earlier load failed.
 */
package obdalor.jlptv2listening;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.atilika.kuromoji.ipadic.Token;
import com.atilika.kuromoji.ipadic.Tokenizer;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.mariten.kanatools.KanaConverter;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class Dict {
    private static final String TAG = "Dict";
    /**
     * Called on the main thread. The text is plain text with newlines and tabs, and base lists
     * each distinct base form in sentence order, including those with no dictionary entry.
     */
    public interface OnDictSearchCompleteListener {
        void onCompleteSearch(String htmlText, List<String> base);
    }

    private static final Dict instance = new Dict();
    /**
     * Empty at start, so the first search always loads a map.
     */
    private String currentLang = "";

    /**
     * Both the map and the tokenizer are read and written only on the executor thread, so they
     * need no locking.
     */
    private HashMap<String, String> dict;
    private Tokenizer tokenizer = null;
    // One worker for all searches, so they run in order and share the dictionary and tokenizer.
    private final ExecutorService executorService = Executors.newSingleThreadExecutor();

    public static void search(String word, String lang, OnDictSearchCompleteListener listener) {
        instance.doSearch(word, lang, listener);
    }

    /**
     * Any language other than the four listed, including null, falls back to the English resource.
     * Returning null on error makes the next search try loading again, because doSearch checks for
     * a null map.
     */
    private HashMap<String, String> loadDict(String lang) {
        int resId = R.raw.en;
        if ("ko".equals(lang)) {
            resId = R.raw.kr;
        } else if ("vi".equals(lang)) {
            resId = R.raw.vi;
        } else if ("zh-CN".equals(lang)) {
            resId = R.raw.zhcn;
        } else if ("zh-TW".equals(lang)) {
            resId = R.raw.zhtw;
        }

        // InputStreamReader without a charset uses the platform default, which is UTF-8 on
        // Android.
        try(InputStream is = App.getAppContext().getResources().openRawResource(resId);
            Reader reader = new BufferedReader(new InputStreamReader(is))
        ) {
            java.lang.reflect.Type mapData = new TypeToken<HashMap<String, String>>(){}.getType();
            return new Gson().fromJson(reader, mapData);
        } catch (Exception e) {
            Log.e(TAG, "loadDict: Error load dict " + lang);
            return null;
        }
    }

    private void doSearch(String sentence, String lang, OnDictSearchCompleteListener listener) {
        // Bound to the main looper, so the listener runs on the UI thread whichever thread called
        // search.
        Handler handler = new Handler(Looper.getMainLooper());

        executorService.execute(() -> {

            List<String> base = new ArrayList<>();
            if (!currentLang.equals(lang) || dict == null) {
                dict = loadDict(lang);
                currentLang = lang;
            }

            // Built once and then reused. If construction fails it stays null and is retried on
            // the next search, and in that case the listener still gets empty text and an empty
            // base list.
            if (tokenizer == null) {
                try {
                    tokenizer = new Tokenizer(App.getAppContext().getFilesDir());
                } catch (Exception e) {
                    Log.e(TAG, "loadDict: Error initialize tokenizer " + e);
                    tokenizer = null;
                }
            }

            // Punctuation marks and the tokenizer's EOS marker are never looked up or reported.
            HashSet<String> filterOut = new HashSet<>(Arrays.asList("\u3002", "\u3001", "EOS", "\uff1f", "\uff0a", "*"));

            String text = "";
            if (tokenizer != null) {
                StringBuilder ansBuilder = new StringBuilder();

                // Each base form is handled once per sentence, so a repeated word is neither
                // numbered twice nor added to base twice.
                HashSet<String> dup = new HashSet<>();

                // Only entries that have a meaning are counted, so the numbers stay consecutive
                // even when tokens are skipped.
                int wCount = 0;
                for (Token token: tokenizer.tokenize(sentence)) {
                    // Skip single hiragana characters
                    if (token.getBaseForm().length() == 1 && (token.getBaseForm().charAt(0) >= 12354 && token.getBaseForm().charAt(0) <= 12438))
                        continue;
                    if (filterOut.contains(token.getBaseForm()) || dup.contains(token.getBaseForm()))
                        continue;

                    dup.add(token.getBaseForm());
                    base.add(token.getBaseForm());

                    // A base-form hit is formatted as "(n)" plus the base form, then a
                    // tab-indented line holding the hiragana reading, "~・" and the part of speech
                    // inside 「」, then the meaning and a blank line.
                    String meaning = dict.get(token.getBaseForm());
                    if (!TextUtils.isEmpty(meaning)) {
                        ansBuilder.append("(")
                                .append(++wCount)
                                .append(")")
                                .append(token.getBaseForm())
                                .append("\n\t\u300c")
                                // Converts the katakana reading to hiragana and full-width ASCII to
                                // half-width
                                .append(KanaConverter.convertKana(token.getReading(),
                                        KanaConverter.OP_ZEN_KATA_TO_ZEN_HIRA | KanaConverter.OP_ZEN_ASCII_TO_HAN_ASCII))
                                .append("~\u30fb")
                                .append(token.getPartOfSpeechLevel1())
                                .append("\u300d\n")
                                .append(meaning)
                                .append("\n\n");
                        // Skips the surface lookup once the base form has matched.
                        continue;

                    }

                    // The surface form is looked up only when the base form has no entry.
                    if (token.getSurface() == null) {
                        continue;
                    }

                    // Surface hits are shown without the reading and part-of-speech line.
                    meaning = dict.get(token.getSurface());
                    if (!TextUtils.isEmpty(meaning)) {
                        ansBuilder.append("(")
                                .append(++wCount)
                                .append(")")
                                .append(token.getSurface())
                                .append("\n")
                                .append(meaning)
                                .append("\n\n");
                    }
                }

                text = ansBuilder.toString();
            }

            // Copied into an effectively final local so the posted lambda can capture it.
            final String finalText = text;
            handler.post(() -> {
                // A null listener is allowed; the search still runs and its result is dropped.
                if (listener != null) {
                    listener.onCompleteSearch(finalText, base);
                }
            });
        });
    }
}
