/*
 * Process-wide singleton that keeps settings, bookmarks, exam answers, exam submit values and
 * summaries in memory maps backed by five SharedPreferences files. init must run first: it stores
 * the Context and loads each file into its map, skipping entries of the wrong type. Getters read
 * only the maps; setters update the map first, so reads see the change at once, then write through
 * with apply. The per-key groups rewrite their whole file from the map, so each file mirrors
 * memory exactly. Setters need the stored Context, so after destroy they depend on init running
 * again.
 */
package obdalor.jlptv2listening.util;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import obdalor.jlptv2listening.Const;

public class PMemS {
    private static final String TAG = "PMemS";
    /**
     * Created eagerly with the class, so get() never returns null, but the instance has no Context
     * until init.
     */
    private static final PMemS instance = new PMemS();
    public static final String KEY_SETTING = "setting";
    public static final String KEY_BOOKMARK = "bookmark";
    public static final String KEY_EXAM_ANSWER = "exam_answers";
    public static final String KEY_EXAM_SUBMIT = "exam_submit";
    public static final String KEY_SUMMARY = "summary";

    public static final String SETTING_KEY_LANGUAGE = "lang";
    public static final String SETTING_KEY_SPEED = "speed";
    public static final String SETTING_KEY_IS_DARK_THEME = "is_dark_theme";
    public static final String SETTING_KEY_REPEAT = "playback_repeat";
    public static final String SETTING_KEY_TEXTSIZE = "script_text_size";

    public static PMemS get() {
        return instance;
    }


    private Context mContext;

    /**
     * Setting caches keyed by the SETTING_KEY_* names, one map per value type.
     */
    private final HashMap<String, Integer> intMap = new HashMap<>();
    private final HashMap<String, Float> floatMap = new HashMap<>();
    private final HashMap<String, String> strMap = new HashMap<>();
    private final HashMap<String, Boolean> boolMap = new HashMap<>();
    /**
     * Holds only true values; a key's absence means not bookmarked.
     */
    private final HashMap<String, Boolean> bookmarkMap = new HashMap<>();
    private final HashMap<String, Integer> examAnswerMap = new HashMap<>();
    private final HashMap<String, String> examSubmitMap = new HashMap<>();
    /**
     * Per-key stores, each loaded from and saved whole to its own preferences file.
     */
    private final HashMap<String, Integer> summaryMap = new HashMap<>();


    /**
     * Safe to call again: setting entries are overwritten and the per-key maps are cleared before
     * reloading, so keys removed from a file don't linger in memory.
     */
    public void init(Context c) {
        mContext = c;

        SharedPreferences mPrefs = c.getSharedPreferences(KEY_SETTING, Context.MODE_PRIVATE);
        // Defaults when nothing is saved: size 16, REPEAT_ALL, "en", speed 1.0 and a light theme.
        intMap.put(SETTING_KEY_TEXTSIZE, mPrefs.getInt(SETTING_KEY_TEXTSIZE, 16));

        strMap.put(SETTING_KEY_REPEAT, mPrefs.getString(SETTING_KEY_REPEAT, Const.REPEAT_ALL));
        strMap.put(SETTING_KEY_LANGUAGE, mPrefs.getString(SETTING_KEY_LANGUAGE, "en"));

        floatMap.put(SETTING_KEY_SPEED, mPrefs.getFloat(SETTING_KEY_SPEED, 1.0f));

        boolMap.put(SETTING_KEY_IS_DARK_THEME, mPrefs.getBoolean(SETTING_KEY_IS_DARK_THEME, false));

        mPrefs = mContext.getSharedPreferences(KEY_BOOKMARK, Context.MODE_PRIVATE);
        bookmarkMap.clear();
        mPrefs.getAll().forEach((k, v) -> {
            // Entries of any other type are dropped rather than cast, so a mismatched value cannot
            // throw here.
            if (!(v instanceof Boolean)) return;
            bookmarkMap.put(k, (Boolean) v);
        });

        mPrefs = mContext.getSharedPreferences(KEY_EXAM_ANSWER, Context.MODE_PRIVATE);
        examAnswerMap.clear();
        mPrefs.getAll().forEach((k, v) -> {
            if (!(v instanceof Integer)) return;
            examAnswerMap.put(k, (Integer) v);
        });

        mPrefs = mContext.getSharedPreferences(KEY_EXAM_SUBMIT, Context.MODE_PRIVATE);
        examSubmitMap.clear();
        mPrefs.getAll().forEach((k, v) -> {
            if (!(v instanceof String)) return;
            examSubmitMap.put(k, (String) v);
        });

        mPrefs = mContext.getSharedPreferences(KEY_SUMMARY, Context.MODE_PRIVATE);
        summaryMap.clear();
        mPrefs.getAll().forEach((k, v) -> {
            if (!(v instanceof Integer)) return;
            summaryMap.put(k, (Integer) v);
        });
    }

    public int getTextSize() {
        // getOrDefault covers a missing key, e.g. before init; the null check covers a key mapped
        // to null.
        Integer cache = intMap.getOrDefault(SETTING_KEY_TEXTSIZE, 16);
        return cache == null ? 16 : cache;
    }

    /**
     * Accepts any int without range checks; apply writes to disk asynchronously.
     */
    public void setTextSize(int textSize) {
        intMap.put(SETTING_KEY_TEXTSIZE, textSize);


        SharedPreferences mPrefs = mContext.getSharedPreferences(KEY_SETTING, Context.MODE_PRIVATE);
        SharedPreferences.Editor mEditor = mPrefs.edit();
        mEditor.putInt(SETTING_KEY_TEXTSIZE, textSize);
        mEditor.apply();
    }

    public String getRepeat() {
        String cache = strMap.getOrDefault(SETTING_KEY_REPEAT, Const.REPEAT_ALL);
        return cache == null ? Const.REPEAT_ALL : cache;
    }

    public void setRepeat(String str) {
        // Values other than the three Const repeat modes are ignored, leaving both memory and file
        // unchanged.
        if (!Const.REPEAT_ALL.equals(str) && !Const.REPEAT_ONE.equals(str) && !Const.REPEAT_NONE.equals(str)) return;
        strMap.put(SETTING_KEY_REPEAT, str);

        SharedPreferences mPrefs = mContext.getSharedPreferences(KEY_SETTING, Context.MODE_PRIVATE);
        SharedPreferences.Editor mEditor = mPrefs.edit();
        mEditor.putString(SETTING_KEY_REPEAT, str);
        mEditor.apply();
    }

    public String getLanguage() {
        String cache = strMap.getOrDefault(SETTING_KEY_LANGUAGE, "en");
        return cache == null ? "en" : cache;
    }

    public void setLanguage(String lang) {
        // Matching uses equals, so "zh" or "EN" is rejected and the current language is kept.
        List<String> acceptList = Arrays.asList("ko", "zh-CN", "zh-TW", "vi", "en");
        if (!acceptList.contains(lang)) return;

        strMap.put(SETTING_KEY_LANGUAGE, lang);

        SharedPreferences mPrefs = mContext.getSharedPreferences(KEY_SETTING, Context.MODE_PRIVATE);
        SharedPreferences.Editor mEditor = mPrefs.edit();
        mEditor.putString(SETTING_KEY_LANGUAGE, lang);
        mEditor.apply();
    }

    public float getSpeed() {
        Float cache = floatMap.getOrDefault(SETTING_KEY_SPEED, 1f);
        return cache == null ? 1f : cache;
    }

    public void setSpeed(float fl) {
        floatMap.put(SETTING_KEY_SPEED, fl);

        SharedPreferences mPrefs = mContext.getSharedPreferences(KEY_SETTING, Context.MODE_PRIVATE);
        SharedPreferences.Editor mEditor = mPrefs.edit();
        mEditor.putFloat(SETTING_KEY_SPEED, fl);
        mEditor.apply();
    }

    public boolean getIsDarkTheme() {
        Boolean cache = boolMap.getOrDefault(SETTING_KEY_IS_DARK_THEME, false);
        return cache == null ? false : cache;
    }

    public void setIsDarkTheme(boolean is) {
        boolMap.put(SETTING_KEY_IS_DARK_THEME, is);

        SharedPreferences mPrefs = mContext.getSharedPreferences(KEY_SETTING, Context.MODE_PRIVATE);
        SharedPreferences.Editor mEditor = mPrefs.edit();
        mEditor.putBoolean(SETTING_KEY_IS_DARK_THEME, is);
        mEditor.apply();
    }

    /**
     * Equals the stored flag, since only true values are kept; never null.
     */
    public Boolean checkBookmark(String key) {
        return bookmarkMap.containsKey(key);
    }

    public void setBookmark(String key, boolean value) {
        if (!value) {
            bookmarkMap.remove(key);
        } else {
            bookmarkMap.put(key, true);
        }

        SharedPreferences mPrefs = mContext.getSharedPreferences(KEY_BOOKMARK, Context.MODE_PRIVATE);
        SharedPreferences.Editor mEditor = mPrefs.edit();

        // Clearing and rewriting the whole file removes an unset key from disk as well; cost grows
        // with the number of bookmarks.
        mEditor.clear();
        bookmarkMap.forEach(mEditor::putBoolean);
        mEditor.apply();
    }

    /**
     * Order follows HashMap iteration, not the order bookmarks were added.
     */
    public ArrayList<String> getAllBookmarkKeys() {
        ArrayList<String> result = new ArrayList<>();
        bookmarkMap.forEach((k, v) -> result.add(k));
        return result;
    }

    public void setExamAnswer(String key, Integer value) {
        examAnswerMap.put(key, value);
        slowSaveExamAnswer();
    }

    /**
     * Prefix match: resetting "N2_1" also removes "N2_10" and "N2_12".
     */
    public void resetExamAnswer(String partialKey) {
        examAnswerMap.keySet().removeIf(k -> k.startsWith(partialKey));
        slowSaveExamAnswer();
    }

    /**
     * Rewrites the full file from the map so removals reach disk.
     */
    private void slowSaveExamAnswer() {
        SharedPreferences mPrefs = mContext.getSharedPreferences(KEY_EXAM_ANSWER, Context.MODE_PRIVATE);
        SharedPreferences.Editor mEditor = mPrefs.edit();

        mEditor.clear();
        examAnswerMap.forEach(mEditor::putInt);
        mEditor.apply();
    }

    public Integer getExamAnswer(String key) {
        return examAnswerMap.get(key);
    }


    /**
     * Passed time, showing mondai and last-try strings share this one string map under
     * caller-chosen keys. A text that does not parse gives null, e.g. setSubmitPassedTime(key,
     * null) stores "null", which reads back as null.
     */
    public Long getSubmitPassedTime(String key) {
        String str = examSubmitMap.get(key);
        if (str == null) return null;
        try {
            return Long.parseLong(str);
        } catch (Exception ignored) {
        }
        return null;
    }

    public void setSubmitPassedTime(String key, Long v) {
        examSubmitMap.put(key, String.valueOf(v));
        slowSaveExamSubmit();
    }

    public Integer getSubmitShowingMondai(String key) {
        String str = examSubmitMap.get(key);
        if (str == null) return null;
        try {
            // A value stored as a long outside int range fails to parse and returns null.
            return Integer.parseInt(str);
        } catch (Exception ignored) {
        }
        return null;
    }

    public void setSubmitShowingMondai(String key, Integer v) {
        examSubmitMap.put(key, String.valueOf(v));
        slowSaveExamSubmit();
    }

    public String getSubmitLastTryStr(String key) {
        return examSubmitMap.get(key);
    }

    public void setSubmitLastTryStr(String key, String str) {
        examSubmitMap.put(key, str);
        slowSaveExamSubmit();
    }

    /**
     * Same prefix rule as resetExamAnswer; the whole file is then rewritten.
     */
    public void resetSubmit(String partialKey) {
        examSubmitMap.keySet().removeIf(k -> k.startsWith(partialKey));
        slowSaveExamSubmit();
    }

    private void slowSaveExamSubmit() {
        SharedPreferences mPrefs = mContext.getSharedPreferences(KEY_EXAM_SUBMIT, Context.MODE_PRIVATE);
        SharedPreferences.Editor mEditor = mPrefs.edit();

        mEditor.clear();
        examSubmitMap.forEach(mEditor::putString);
        mEditor.apply();
    }

    /**
     * Null when no summary is stored for the key.
     */
    public Integer getSummary(String key) {
        return summaryMap.get(key);
    }

    public void setSummary(String key, Integer v) {
        summaryMap.put(key, v);
        slowSaveSummary();
    }

    public void removeSummary(String key) {
        summaryMap.remove(key);
        slowSaveSummary();
    }

    /**
     * Removes every key starting with partialKey, e.g. "A" also matches "AB".
     */
    public void removeSummaries(String partialKey) {
        summaryMap.keySet().removeIf(k -> k.startsWith(partialKey));
        slowSaveSummary();
    }

    private void slowSaveSummary() {
        SharedPreferences mPrefs = mContext.getSharedPreferences(KEY_SUMMARY, Context.MODE_PRIVATE);
        SharedPreferences.Editor mEditor = mPrefs.edit();

        mEditor.clear();
        summaryMap.forEach(mEditor::putInt);
        mEditor.apply();
    }

    /**
     * Only the Context is dropped; the maps keep their values, so getters keep answering from
     * memory.
     */
    public void destroy() {
        if (mContext == null) return;
        mContext = null;
    }

}
