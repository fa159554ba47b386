/*
 * Exercises the top screen and what is reached from it: the language dialog, the dark theme switch
 * and restart, share, rate, privacy and license links, the remove-ads offer, the question screen's
 * ad, and the settings activity. Intents the activity starts are read from its shadow and not run,
 * except where a test builds the next activity from one. Owned purchases are set with
 * StoreRecord.own and cleared after each test. launch builds a fresh MainActivity and calls
 * run(500) before any view is read.
 */
package obdalor.jlptv2listening;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.preference.PreferenceFragmentCompat;

import com.android.billingclient.api.StoreRecord;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import obdalor.jlptv2listening.screen.LicenseActivity;
import obdalor.jlptv2listening.screen.MainActivity;
import obdalor.jlptv2listening.screen.SettingsActivity;
import obdalor.jlptv2listening.util.PMemS;

@RunWith(RobolectricTestRunner.class)
public class TopTest extends HostTestBase {

    @After
    public void clearStore() {
        StoreRecord.clear();
    }

    private static MainActivity launch() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        run(500);
        return activity;
    }

    /**
     * The id must name a TextView, or the cast fails.
     */
    private static String text(MainActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void languageDialogSwitchesLabelsAndIsKept() throws Exception {
        MainActivity activity = launch();
        activity.findViewById(R.id.btnLanguage).performClick();
        // Item 3 of the top screen's language dialog stores "ko", and the practise label changes
        // at once.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(3);
        run(100);
        assertEquals("ko", PMemS.get().getLanguage());
        assertEquals("청취 연습", text(activity, R.id.labelPractise));

        installSet("e201007");
        activity.onPractiseSelectMondai(null, new obdalor.jlptv2listening.db.MondaiPos(0, 0));
        run(500);
        // The question screen has its own language button; item 4 of its dialog stores "en".
        activity.findViewById(R.id.btnLanguageSetting).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(4);
        run(100);
        assertEquals("en", PMemS.get().getLanguage());
        // "zh-TW" stored directly is used on the next launch, giving traditional Chinese labels,
        // the rate button's label included.
        PMemS.get().setLanguage("zh-TW");
        MainActivity traditional = launch();
        assertEquals("練習聽力", text(traditional, R.id.labelPractise));
        assertEquals("評分", text(traditional, R.id.rate_button));
    }

    @Test
    public void darkThemeIsStoredAndUsedAfterRestart() {
        MainActivity activity = launch();
        // The switch stores the theme at once, then asks for a restart.
        activity.findViewById(R.id.swtDarkTheme).performClick();
        assertTrue(PMemS.get().getIsDarkTheme());
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Restart app to take effect", shadowOf(dialog).getMessage().toString());
        // Confirming finishes this activity and starts another; building that one from the started
        // intent shows it uses AppThemeDark.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        run(100);
        assertTrue(activity.isFinishing());
        Intent restart = shadowOf(activity).getNextStartedActivity();
        MainActivity restarted = Robolectric.buildActivity(MainActivity.class, restart).setup().get();
        assertEquals(R.style.AppThemeDark, restarted.getThemeResId());
    }

    @Test
    public void shareRatePrivacyAndLicenses() {
        MainActivity activity = launch();
        String link = "https://play.google.com/store/apps/details?id=obdalor.jlptv2listening";
        activity.findViewById(R.id.share_button).performClick();
        // The share intent is wrapped in a chooser, so the ACTION_SEND intent is its EXTRA_INTENT.
        Intent share = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals(link, share.getStringExtra(Intent.EXTRA_TEXT));
        activity.findViewById(R.id.rate_button).performClick();
        // Rating opens the same store page that the share text carries.
        assertEquals(link, shadowOf(activity).getNextStartedActivity().getDataString());
        activity.findViewById(R.id.btnPrivacy).performClick();
        assertEquals(Const.PRIVACY_POLICY_URL, shadowOf(activity).getNextStartedActivity().getDataString());
        activity.findViewById(R.id.btnLicense).performClick();
        // The license button starts LicenseActivity, which puts a WebView as the first child of
        // webViewWrapper and loads license.html from the app's assets.
        Intent licenses = shadowOf(activity).getNextStartedActivity();
        assertEquals(LicenseActivity.class.getName(), licenses.getComponent().getClassName());
        LicenseActivity licenseActivity = Robolectric.buildActivity(LicenseActivity.class, licenses).setup().get();
        WebView webView = (WebView) ((ViewGroup) licenseActivity.findViewById(R.id.webViewWrapper)).getChildAt(0);
        assertEquals("file:///android_asset/license.html", shadowOf(webView).getLastLoadedUrl());
    }

    @Test
    public void removeAdsOfferIsShownUntilPaid() throws Exception {
        MainActivity activity = launch();
        View button = activity.findViewById(R.id.remove_ads_btn);
        assertEquals(View.VISIBLE, button.getVisibility());
        // The offer label joins the product id and its price; clicking it leaves the button shown,
        // since no purchase is added.
        assertEquals("remove_ads (US$0.99)", text(activity, R.id.remove_ads_btn));
        button.performClick();
        run(200);
        assertEquals(View.VISIBLE, button.getVisibility());

        // A pending purchase, state 2, seen by a new activity hides the offer and shows the
        // pending message.
        StoreRecord.own("{\"productIds\":[\"remove_ads\"],\"purchaseState\":2,\"purchaseToken\":\"t\"}");
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        run(500);
        assertEquals(View.INVISIBLE, controller.get().findViewById(R.id.remove_ads_btn).getVisibility());
        assertEquals("Your purchase is pending", text(controller.get(), R.id.ads_message));

        // The pending purchase is replaced with a purchased one, state 1; pausing and resuming the
        // same activity is enough to hide both the button and the message.
        StoreRecord.clear();
        StoreRecord.own("{\"productIds\":[\"remove_ads\"],\"purchaseState\":1,\"purchaseToken\":\"t\"}");
        controller.pause().resume();
        run(500);
        assertEquals(View.INVISIBLE, controller.get().findViewById(R.id.remove_ads_btn).getVisibility());
        assertEquals(View.INVISIBLE, controller.get().findViewById(R.id.ads_message).getVisibility());
    }

    @Test
    public void questionScreenShowsAnAdUntilPaid() throws Exception {
        installSet("e201007");
        MainActivity activity = launch();
        activity.onPractiseSelectMondai(null, new obdalor.jlptv2listening.db.MondaiPos(0, 0));
        run(500);
        ViewGroup wrapper = activity.findViewById(R.id.adview_wrapper);
        ViewGroup adView = (ViewGroup) wrapper.getChildAt(0);
        // With no purchase, the wrapper's first child is an ad view whose first child reads "Ad".
        assertEquals("Ad", ((TextView) adView.getChildAt(0)).getText().toString());

        // Once the purchase is owned, reopening the question leaves the wrapper empty.
        StoreRecord.own("{\"productIds\":[\"remove_ads\"],\"purchaseState\":1,\"purchaseToken\":\"t\"}");
        activity.findViewById(R.id.btnBack).performClick();
        run(500);
        activity.onPractiseSelectMondai(null, new obdalor.jlptv2listening.db.MondaiPos(0, 0));
        run(500);
        assertEquals(0, ((ViewGroup) activity.findViewById(R.id.adview_wrapper)).getChildCount());
    }

    @Test
    public void settingsScreenShowsItsPreferencesAndOkCloses() {
        // The settings activity holds a preference fragment with the "lang" and "script_text_size"
        // keys, and OK finishes it.
        SettingsActivity activity = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        PreferenceFragmentCompat fragment = (PreferenceFragmentCompat) activity.getSupportFragmentManager().findFragmentById(R.id.settings);
        assertNotNull(fragment.findPreference("lang"));
        assertNotNull(fragment.findPreference("script_text_size"));
        activity.findViewById(R.id.btnOK).performClick();
        assertTrue(activity.isFinishing());
    }
}
