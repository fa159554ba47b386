/*
 * Provides the English text for each numeric string key behind the LangMap interface. Its
 * constructor puts every entry into one private HashMap, and get then answers lookups from that
 * map alone. Ids 1 to 21 and 23 to 63 are present; there is no entry for 22, so get(22) returns
 * null. Several ids repeat the same words under different keys.
 */
package obdalor.jlptv2listening.language;

import java.util.HashMap;

class English implements LangMap {
    /**
     * Populated only inside the constructor; get never writes to it, so its contents stay as
     * built.
     */
    private final HashMap<Integer, String> mMap = new HashMap<>();
    public English() {
        mMap.put(1, "Not found in offline dictionary");
        mMap.put(2, "Settings");
        mMap.put(3, "Google Translation");
        mMap.put(4, "Offline Translation");
        mMap.put(5, "Display");
        mMap.put(6, "Translation target language");
        mMap.put(7, "Script text size");
        mMap.put(8, "AUTO");
        mMap.put(9, "Answer");
        mMap.put(10, "Pause");
        mMap.put(11, "Begin");
        mMap.put(12, "Continue");
        mMap.put(13, "Begin from start");
        mMap.put(14, "Result");
        mMap.put(15, "Submit and finish the exam?");
        mMap.put(16, "Practise Listening");
        mMap.put(17, "Try Exam");
        mMap.put(18, "Bookmark");
        mMap.put(19, "Summary");
        mMap.put(20, "Listen to exam audio and check script, answer to improve listening ability");
        mMap.put(21, "Try the exam (Listening section) to familiar with timing in real exam");
        // %s takes one argument of any type and prints its string form, for example Doing: N3
        // Listening when given that text.
        mMap.put(23, "Doing: %s");
        // Four indexed fields, each padded to two digits: formatting with 4, 5, 50 and 0 gives
        // Remaining Time: 04:05/50:00.
        mMap.put(24, "Remaining Time: %1$02d:%2$02d/%3$02d:%4$02d");
        mMap.put(25, "Done: %d/%d");
        mMap.put(26, "All");
        mMap.put(27, "Correct");
        mMap.put(28, "Incorrect");
        mMap.put(29, "Skipped");
        // Indexed fields keep the order fixed by argument position, so 7 and 10 give Correct:
        // 7/10, and the same pair suits ids 31 and 32.
        mMap.put(30, "Correct: %1$d/%2$d");
        mMap.put(31, "Incorrect: %1$d/%2$d");
        mMap.put(32, "Skipped: %1$d/%2$d");
        mMap.put(33, "Last Result");
        mMap.put(34, "In real exam you can't skip or go previous dialogue");
        mMap.put(35, "In this exam you can swipe back/ swipe next to fill answer for that question. But be careful because you may miss current playing dialogue.");
        mMap.put(36, "You can pause the exam and then continue to do it later");
        mMap.put(37, "Tips");
        mMap.put(38, "Submit");
        mMap.put(39, "Download the data first");
        mMap.put(40, "Choose an exam");
        mMap.put(41, "Time's up");
        // With 3 as the argument this prints as #3 tick option to check answer.
        mMap.put(42, "#%d tick option to check answer");
        mMap.put(43, "Select playback speed");
        mMap.put(44, "Question which are bookmarked at practise screen will be here");
        mMap.put(45, "Edit");
        mMap.put(46, "OK");
        // Same words as id 26; both keys exist separately, so either one can be reworded alone.
        mMap.put(47, "All");
        mMap.put(48, "Correct answers");
        mMap.put(49, "Incorrect answers");
        mMap.put(50, "Skipped");
        mMap.put(51, "Go to review screen?");
        mMap.put(52, "Clear all?");
        mMap.put(53, "Share");
        mMap.put(54, "Rate");
        mMap.put(55, "Language");
        mMap.put(56, "Yes");
        mMap.put(57, "No");
        // Repeats the text of id 13, and in the same way id 59 repeats id 7.
        mMap.put(58, "Begin from start");
        mMap.put(59, "Script text size");
        mMap.put(60, "Size");
        mMap.put(61, "Download one exam to continue");
        mMap.put(62, "Restart app to take effect");
        mMap.put(63, "Detail explain");
    }

    @Override
    public String get(int id) {
        // Looks the id up in the map and returns its string, or null for an id with no entry.
        return mMap.get(id);
    }
}
