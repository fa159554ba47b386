/*
 * Tests of Dict.search, which calls back with a text of numbered entries (surface form, reading
 * and part of speech in brackets, then the gloss) and with the list of base forms of the sentence.
 * Both tests first install commondata, which holds the dictionary.
 */
package obdalor.jlptv2listening;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DictTest extends HostTestBase {

    /**
     * The callback may arrive after fake time has passed, so waitUntil polls until the text is
     * set; result[0] holds the text and result[1] the base forms.
     */
    private static Object[] search(String sentence, String lang) {
        Object[] result = new Object[2];
        Dict.search(sentence, lang, (text, base) -> {
            result[0] = text;
            result[1] = base;
        });
        waitUntil(() -> result[0] != null);
        return result;
    }

    @Test
    public void baseFormComesFirstAndSurfaceServesWhenTheBaseIsMissing() throws Exception {
        installSet("commondata");
        // 始まり is in the dictionary only as the noun; its verb's base form 始まる is not
        Object[] result = search("会議は何時から始まりますか。", "en");
        // から and ます get no entries, and 始まり comes from its surface form with no reading line.
        assertEquals("(1)会議\n\t「かいぎ~・名詞」\nmeeting\n\n(2)何\n\t「なん~・名詞」\nwhat\n\n"
                + "(3)時\n\t「じ~・名詞」\ntime, hour\n\n(4)始まり\nbeginning\n\n", result[0]);
        assertEquals(List.of("会議", "何", "時", "から", "始まる", "ます"), result[1]);
    }

    @Test
    public void unknownLanguageFallsBackToEnglish() throws Exception {
        installSet("commondata");
        // For "fr" the English gloss is used, and the repeated 雨 gives a single entry; "ko" has
        // its own gloss.
        assertEquals("(1)雨\n\t「あめ~・名詞」\nrain\n\n", search("雨。雨", "fr")[0]);
        assertEquals("(1)雨\n\t「あめ~・名詞」\n비\n\n", search("雨", "ko")[0]);
    }
}
