/*
 * Tests the word tools of the script text: translate loads a Google Translate page for the
 * selection into a WebView, and lookup lists the selection's words with meanings and fetches a
 * longer explanation from a service whose base URL comes from a system property. For the
 * explanation, a local ExplainServer serves text files from a temporary folder laid out as
 * language folder and word file. Each test opening a question installs "e201007" and "commondata",
 * opens question 0 of set 0 and calls the selection menu handler directly. After each test the
 * server is stopped and the property cleared so no URL carries into the next test.
 */
package obdalor.jlptv2listening;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.text.Selection;
import android.text.Spannable;
import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import explainservice.ExplainServer;
import obdalor.jlptv2listening.screen.MainActivity;
import obdalor.jlptv2listening.screen.question.view.JLPTTextView;
import obdalor.jlptv2listening.screen.question.view.ScriptView;

@RunWith(RobolectricTestRunner.class)
public class TranslateTest extends HostTestBase {
    /**
     * Only the lookup test starts a server, so it is null in the others.
     */
    private HttpServer mServer;

    @After
    public void stopServer() {
        if (mServer != null) mServer.stop(0);
        System.clearProperty(Utils.PROPERTY_EXPLAIN_URL);
    }

    /** The selection menu's action mode, which the tests only finish. */
    private static class TestActionMode extends ActionMode {
        @Override public void setTitle(CharSequence title) { }
        @Override public void setTitle(int resId) { }
        @Override public void setSubtitle(CharSequence subtitle) { }
        @Override public void setSubtitle(int resId) { }
        @Override public void setCustomView(View view) { }
        @Override public void invalidate() { }
        @Override public void finish() { }
        @Override public Menu getMenu() { return null; }
        @Override public CharSequence getTitle() { return null; }
        @Override public CharSequence getSubtitle() { return null; }
        @Override public View getCustomView() { return null; }
        @Override public MenuInflater getMenuInflater() { return null; }
    }

    /**
     * Selects the characters from start up to end and calls the menu handler as if the item action
     * were chosen.
     */
    private static void selectAndChoose(JLPTTextView view, int start, int end, int action) {
        Selection.setSelection((Spannable) view.getText(), start, end);
        view.onActionItemClicked(new TestActionMode(), new RoboMenuItem(action));
    }

    private MainActivity openFirstQuestion() throws Exception {
        installSet("e201007");
        installSet("commondata");
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        activity.onPractiseSelectMondai(null, new obdalor.jlptv2listening.db.MondaiPos(0, 0));
        run(500);
        return activity;
    }

    /**
     * The first script row holds the line 男の人と女の人が話しています。.
     */
    private static JLPTTextView firstScript(MainActivity activity) {
        return ((ScriptView) ((LinearLayout) activity.findViewById(R.id.scriptContainer)).getChildAt(0)).getTextView();
    }

    /**
     * The null check covers the view not yet being in the layout.
     */
    private static void waitVisible(MainActivity activity, int id) {
        waitUntil(() -> activity.findViewById(id) != null && activity.findViewById(id).getVisibility() == View.VISIBLE);
    }

    @Test
    public void translateLoadsGoogleTranslateForTheSelection() throws Exception {
        MainActivity activity = openFirstQuestion();
        // 男の人と女の人が話しています。 -> 女の人
        selectAndChoose(firstScript(activity), 4, 7, R.id.action_translate);
        WebView webView = activity.findViewById(R.id.translateWebView);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.closeTranslateBoxButton).getVisibility());
        assertEquals("https://translate.google.com/#view=home&op=translate&sl=ja&tl=en&text=%E5%A5%B3%E3%81%AE%E4%BA%BA",
                shadowOf(webView).getLastLoadedUrl());
    }

    @Test
    public void lookupShowsMeaningsAndExplainsATappedWord() throws Exception {
        // Only en/話す.txt exists, so only 話す has an explanation; port 0 lets the system pick a free
        // port, which is read back for the URL.
        File dir = Files.createTempDirectory("explain").toFile();
        new File(dir, "en").mkdir();
        Files.write(new File(dir, "en/話す.txt").toPath(), "to say something with words".getBytes(StandardCharsets.UTF_8));
        mServer = ExplainServer.start(0, dir);
        System.setProperty(Utils.PROPERTY_EXPLAIN_URL, "http://127.0.0.1:" + mServer.getAddress().getPort() + "/");

        MainActivity activity = openFirstQuestion();
        JLPTTextView script = firstScript(activity);
        selectAndChoose(script, 0, script.getText().length(), R.id.action_lookup);
        waitVisible(activity, R.id.txtOfflineDictResult);
        String result = ((TextView) activity.findViewById(R.id.txtOfflineDictResult)).getText().toString();
        // Each word is numbered as (n) word, then a tab line with its reading and part of speech,
        // then its meaning.
        assertTrue(result, result.startsWith("(1)男\n\t「おとこ~・名詞」\nman\n\n(2)人\n"));
        assertTrue(result, result.contains("(4)話す\n\t「はなし~・動詞」\nto speak, to talk"));
        assertEquals("Detail explain", ((TextView) activity.findViewById(R.id.lblOfflineExplain)).getText().toString());

        RecyclerView words = activity.findViewById(R.id.wordListRecycler);
        // The word list is measured and laid out by hand, 2000 wide and at most 200 tall, so its
        // rows exist and can be read.
        words.measure(View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.AT_MOST));
        words.layout(0, 0, 2000, 200);
        List<String> shown = new ArrayList<>();
        for (int i = 0; i < words.getChildCount(); i++) shown.add(((TextView) words.getChildAt(i)).getText().toString());
        assertEquals(List.of("男", "人", "女", "話す", "いる", "ます"), shown);

        // Tapping 話す, row 3, shows the indicator until the fetch ends, then the served file's
        // text.
        words.getChildAt(3).performClick();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.indicatorExplain).getVisibility());
        waitUntil(() -> activity.findViewById(R.id.indicatorExplain).getVisibility() != View.VISIBLE);
        assertEquals("to say something with words", ((TextView) activity.findViewById(R.id.txtExplainContent)).getText().toString());

        // 男 has no file on the server, so the error message is shown.
        words.getChildAt(0).performClick();
        waitUntil(() -> activity.findViewById(R.id.indicatorExplain).getVisibility() != View.VISIBLE);
        assertEquals("Unexpected Error. Please Try Again Later.", ((TextView) activity.findViewById(R.id.txtExplainContent)).getText().toString());
    }

    @Test
    public void fetchGivesNullWhenTheServiceCannotBeReached() throws Exception {
        // The URL points at port 1 on the local host, which this test treats as out of reach.
        System.setProperty(Utils.PROPERTY_EXPLAIN_URL, "http://127.0.0.1:1/");
        // The one-element array lets the lambda store its result, and "unset" tells a callback not
        // yet run from one that gave null.
        String[] got = {"unset"};
        Utils.fetchExplain("男", "en", explain -> got[0] = explain);
        waitUntil(() -> !"unset".equals(got[0]));
        assertNull(got[0]);
    }
}
