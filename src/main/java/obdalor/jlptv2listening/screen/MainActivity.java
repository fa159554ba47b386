/*
 * Single activity that hosts every screen in mainFragmentContainer and implements
 * OnFragmentActionListener, so fragments drive all navigation through it. It keeps the current
 * mode (practise or exam) and the selected mondai shu index, saves them across recreation and uses
 * them to build later destinations. Practise drill-down, bookmarks and summaries use the back
 * stack. The top, list and exam screens are swapped by plain replace, and handleBackPressed maps
 * each of those back to its parent by fragment type. It also applies the stored dark or light
 * theme and gathers ad consent before initializing the Mobile Ads SDK once.
 */
package obdalor.jlptv2listening.screen;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

import androidx.activity.EdgeToEdge;
import androidx.activity.OnBackPressedCallback;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.ViewModelProvider;

import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.RequestConfiguration;
import com.google.android.material.transition.MaterialContainerTransform;
import com.google.android.play.core.splitcompat.SplitCompat;

import java.util.Collections;
import java.util.concurrent.atomic.AtomicBoolean;

import obdalor.jlptv2listening.Const;
import obdalor.jlptv2listening.GoogleMobileAdsConsentManager;
import obdalor.jlptv2listening.R;
import obdalor.jlptv2listening.db.MondaiPos;
import obdalor.jlptv2listening.language.LanguageVM;
import obdalor.jlptv2listening.screen.all_mondai_shu.AllMondaiShuFragment;
import obdalor.jlptv2listening.screen.bookmark.BookmarkFragment;
import obdalor.jlptv2listening.screen.exam.ExamFragment;
import obdalor.jlptv2listening.screen.exam.finish.FinishExamFragment;
import obdalor.jlptv2listening.screen.exam.preexam.PreExamFragment;
import obdalor.jlptv2listening.screen.mondai_shu.MondaiShuFragment;
import obdalor.jlptv2listening.screen.question.QuestionFragment;
import obdalor.jlptv2listening.screen.summary.SummaryFragment;
import obdalor.jlptv2listening.screen.top.TopFragment;
import obdalor.jlptv2listening.util.PMemS;

public class MainActivity extends AppCompatActivity implements OnFragmentActionListener {

    private static final String TAG = "MainActivity";
    /**
     * Bundle keys under which onSaveInstanceState stores mMode and mMondaiShuIndex.
     */
    private static final String EXTRA_MODE = "mode";
    private static final String EXTRA_MONDAI_SHU = "mondai_shu";
    /**
     * Mode values, also passed to AllMondaiShuFragment.newInstance so the list knows which flow it
     * serves.
     */
    private static final int MODE_PRACTISE = 0;
    private static final int MODE_EXAM = 1;
    /**
     * Set by onSelectMondaiShu and read by the pause, continue, begin, finish, view-result and
     * exam back steps to rebuild screens for the same set.
     */
    private int mMondaiShuIndex = 0;
    private int mMode = MODE_PRACTISE;
    private boolean mIsDarkMode = false;
    private GoogleMobileAdsConsentManager googleMobileAdsConsentManager;
    public static final String TEST_DEVICE_HASHED_ID = "YOUR_TEST_DEVICE_HASHED_ID";
    /**
     * Guards initializeMobileAdsSdk, which can be reached both from the consent callback and
     * directly from onCreate.
     */
    private final AtomicBoolean isMobileAdsInitializeCalled = new AtomicBoolean(false);


    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(newBase);
        // SplitCompat.install runs after super.attachBaseContext so that code and resources from
        // installed split modules are available to this activity.
        SplitCompat.install(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme must be chosen before super.onCreate and setContentView, so every inflated
        // view picks it up.
        mIsDarkMode = PMemS.get().getIsDarkTheme();
        if(mIsDarkMode){
            setTheme(R.style.AppThemeDark);
        }else{
            setTheme(R.style.AppTheme);
        }
        super.onCreate(savedInstanceState);
        EdgeToEdge.enable(this);
        setContentView(R.layout.activity_main);
        getWindow().setNavigationBarColor(mIsDarkMode ? 0x1121212 : 0x1ffffff);
        if(mIsDarkMode) {
            // Clearing the light-status-bar flag in dark mode makes the status bar icons draw
            // light against the dark background.
            getWindow().getDecorView().setSystemUiVisibility(getWindow().getDecorView().getSystemUiVisibility() & ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        }
        // The callback is created enabled and is never disabled here, so every back press, gesture
        // included, goes through handleBackPressed instead of the default fragment pop.
        getOnBackPressedDispatcher().addCallback(mOnBackPressCallback);

        googleMobileAdsConsentManager =
                GoogleMobileAdsConsentManager.getInstance(getApplicationContext());
        // A consent error is only logged. Whether ads start still depends on canRequestAds, and
        // invalidateOptionsMenu rebuilds the menu when a privacy options entry is required.
        googleMobileAdsConsentManager.gatherConsent(
                MainActivity.this,
                consentError->{
                    if (consentError != null) {
                        Log.w(TAG, String.format("%s: %s", consentError.getErrorCode(), consentError.getMessage()));
                    }
                    if(googleMobileAdsConsentManager.canRequestAds()){
                        initializeMobileAdsSdk();
                    }
                    if(googleMobileAdsConsentManager.isPrivacyOptionsRequired()){
                        invalidateOptionsMenu();
                    }
                });


        // Try to initialize ads using consent obtained in the previous session.
        if (googleMobileAdsConsentManager.canRequestAds()) {
            // If this check and the consent callback both succeed, the AtomicBoolean turns the
            // second initialization into a no-op.
            initializeMobileAdsSdk();
        }

        FragmentManager fragmentManager = getSupportFragmentManager();
        // On recreation the FragmentManager restores the previous fragment into the container, so
        // TopFragment is added only when the container is empty; otherwise a second copy would be
        // stacked.
        if(fragmentManager.findFragmentById(R.id.mainFragmentContainer)==null){
            fragmentManager.beginTransaction().add(R.id.mainFragmentContainer, TopFragment.newInstance()).commit();
        }

        //Hack to update languageVM
        new ViewModelProvider(this).get(LanguageVM.class);
    }

    @Override
    public void requestBack(){
        handleBackPressed();
    }

    private void initializeMobileAdsSdk() {
        // getAndSet returns the previous value: the first caller sees false and continues, and
        // every later caller sees true and returns.
        if (isMobileAdsInitializeCalled.getAndSet(true)) {
            return;
        }
        // The request configuration is set before initialize so it applies to all later ad
        // requests.
        RequestConfiguration configuration =
                new RequestConfiguration.Builder()
                        .setTestDeviceIds(Collections.singletonList(TEST_DEVICE_HASHED_ID))
                        .build();
        MobileAds.setRequestConfiguration(configuration);

        // Initialize the Google Mobile Ads SDK on a background thread.
        new Thread(
                ()->{
                    MobileAds.initialize(MainActivity.this, initializationStatus -> { });
                })
                .start();
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saving mode and index lets exam screens rebuilt after recreation target the same set and
        // flow.
        outState.putInt(EXTRA_MODE, mMode);
        outState.putInt(EXTRA_MONDAI_SHU, mMondaiShuIndex);
    }

    @Override
    public void onRestoreInstanceState(@NonNull Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        if(savedInstanceState!=null){
            mMode = savedInstanceState.getInt(EXTRA_MODE, MODE_PRACTISE);
            mMondaiShuIndex = savedInstanceState.getInt(EXTRA_MONDAI_SHU, 0);
        }
    }

    @Override
    public boolean onSupportNavigateUp() {
        handleBackPressed();
        return true;
    }

    @Override
    public void requestPractise(View sharedElement) {
        // Sets the mode before building the list screen. With a tapped view, a container transform
        // animates it into the destination, whose layout must hold a view named
        // "fragment_all_mondai_shu". No back stack entry is added, so back is served by the
        // AllMondaiShuFragment branch of handleBackPressed.
        mMode = MODE_PRACTISE;
        AllMondaiShuFragment dest = AllMondaiShuFragment.newInstance(mMode);
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction trans = fm.beginTransaction();
        if(sharedElement!=null) {
            MaterialContainerTransform mct = new MaterialContainerTransform();
            mct.setAllContainerColors(Color.WHITE);
            dest.setSharedElementEnterTransition(mct);
            sharedElement.setTransitionName("card_practise");
            trans.addSharedElement(sharedElement, "fragment_all_mondai_shu");
        }
        trans.replace(R.id.mainFragmentContainer, dest).commit();
    }

    @Override
    public void requestExam(View sharedElement) {
        // Exam counterpart of requestPractise; the "card_exam" name lets the back step in
        // handleBackPressed morph the list back into the same card.
        mMode = MODE_EXAM;
        AllMondaiShuFragment dest = AllMondaiShuFragment.newInstance(mMode);
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction trans = fm.beginTransaction();
        if(sharedElement!=null) {
            MaterialContainerTransform mct = new MaterialContainerTransform();
            mct.setAllContainerColors(Color.WHITE);
            dest.setSharedElementEnterTransition(mct);
            sharedElement.setTransitionName("card_exam");
            trans.addSharedElement(sharedElement, "fragment_all_mondai_shu");
        }
        trans.replace(R.id.mainFragmentContainer, dest).commit();
    }

    @Override
    public void onSelectMondaiShu(View sharedElement, int mondaiShuIndex) {
        // Records the index before dispatching by mode. For example, mode MODE_EXAM with index 3
        // opens the pre-exam screen for set 3, while MODE_PRACTISE opens the practise set screen.
        mMondaiShuIndex = mondaiShuIndex;
        if(mMode==MODE_EXAM){
            onExamSelectMondaiShu(sharedElement, mondaiShuIndex);
        }else if(mMode == MODE_PRACTISE){
            onPractiseSelectMondaiShu(sharedElement, mondaiShuIndex);
        }
    }

    @Override
    public void onPractiseSelectMondaiShu(View sharedElement, int mondaiShuIndex) {
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction trans = fm.beginTransaction();
        // The first two animations play going forward and the last two when this entry is popped.
        // The Const.MAIN_BACKSTACK entry lets the default branch of handleBackPressed pop back to
        // the list.
        trans.setCustomAnimations(R.anim.anim_enter, R.anim.anim_exit, R.anim.anim_pop_enter, R.anim.anim_pop_exit);
        trans.replace(R.id.mainFragmentContainer, MondaiShuFragment.newInstance(mondaiShuIndex)).addToBackStack(Const.MAIN_BACKSTACK).commit();
    }

    @Override
    public void onPractiseSelectMondai(View sharedElement, MondaiPos mondaiPos) {
        // Pushes the question screen for the chosen position with the same animations, so back
        // pops to the set screen.
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction trans = fm.beginTransaction();
        trans.setCustomAnimations(R.anim.anim_enter, R.anim.anim_exit, R.anim.anim_pop_enter, R.anim.anim_pop_exit);
        trans.replace(R.id.mainFragmentContainer, QuestionFragment.newInstance(mondaiPos)).addToBackStack(Const.MAIN_BACKSTACK).commit();
    }

    @Override
    public void onExamSelectMondaiShu(View sharedElement, int mondaiShuPos) {
        // Uses the passed position directly. Called on its own it leaves mMondaiShuIndex
        // unchanged, and that field is what the pause, continue and finish requests read.
        Fragment dest = PreExamFragment.newInstance(mondaiShuPos);

        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction trans = fm.beginTransaction();
        // Up to two shared elements: the whole tapped item as "content_wrapper" and, if present,
        // its R.id.name child as "mondai_shu_name". The destination layout must carry matching
        // transition names.
        if(sharedElement!=null){
            MaterialContainerTransform mct = new MaterialContainerTransform();
            mct.setAllContainerColors(Color.WHITE);
            dest.setSharedElementEnterTransition(mct);
            sharedElement.setTransitionName("content_wrapper");
            trans.addSharedElement(sharedElement, "content_wrapper");
            View name = sharedElement.findViewById(R.id.name);
            if(name!=null){
                name.setTransitionName("mondai_shu_name");
                trans.addSharedElement(sharedElement.findViewById(R.id.name), "mondai_shu_name");
            }
        }
        trans.replace(R.id.mainFragmentContainer, dest).commit();
    }

    //For an exam question, this will directly show a question with its explain rather than let the user do an exam
    @Override
    public void requestShowOneQuestion(View sharedElement, MondaiPos mondaiPos) {
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction trans = fm.beginTransaction();
        trans.setCustomAnimations(R.anim.anim_enter, R.anim.anim_exit, R.anim.anim_pop_enter, R.anim.anim_pop_exit);
        // This uses add rather than replace, so the current screen stays underneath.
        // findFragmentById then returns the question fragment, and back pops it through the
        // default branch to reveal that screen again.
        trans.add(R.id.mainFragmentContainer, QuestionFragment.newInstance(mondaiPos, QuestionFragment.MODE_VIEW_ONE)).addToBackStack(Const.MAIN_BACKSTACK).commit();
    }

    @Override
    public void requestPauseExam(View sharedElement) {
        // Returns to the pre-exam screen of the current set with a "toPause" container transform;
        // without a back stack entry, back from there goes through the PreExamFragment branch.
        Fragment dest = PreExamFragment.newInstance(mMondaiShuIndex);
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction trans = fm.beginTransaction();
        if(sharedElement!=null){
            MaterialContainerTransform mct = new MaterialContainerTransform();
            mct.setAllContainerColors(Color.WHITE);
            dest.setSharedElementEnterTransition(mct);
            sharedElement.setTransitionName("toPause");
            trans.addSharedElement(sharedElement, "toPause");
        }
        trans.replace(R.id.mainFragmentContainer, dest).commit();
    }

    @Override
    public void requestContinueExam(View sharedElement) {
        // Builds the same transaction as requestBeginExamFromStart: an ExamFragment for
        // mMondaiShuIndex with the "toExam" transform.
        Fragment dest = ExamFragment.newInstance(mMondaiShuIndex);
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction trans = fm.beginTransaction();
        if(sharedElement!=null){
            MaterialContainerTransform mct = new MaterialContainerTransform();
            mct.setAllContainerColors(Color.WHITE);
            dest.setSharedElementEnterTransition(mct);
            sharedElement.setTransitionName("toExam");
            trans.addSharedElement(sharedElement, "toExam");
        }
        trans.replace(R.id.mainFragmentContainer, dest).commit();
    }

    @Override
    public void requestBeginExamFromStart(View sharedElement) {
        Fragment dest = ExamFragment.newInstance(mMondaiShuIndex);
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction trans = fm.beginTransaction();
        if(sharedElement!=null){
            MaterialContainerTransform mct = new MaterialContainerTransform();
            mct.setAllContainerColors(Color.WHITE);
            dest.setSharedElementEnterTransition(mct);
            sharedElement.setTransitionName("toExam");
            trans.addSharedElement(sharedElement, "toExam");
        }
        trans.replace(R.id.mainFragmentContainer, dest).commit();
    }

    @Override
    public void requestFinishExam() {
        // A replace without a back stack entry, so back from the result screen is decided by the
        // FinishExamFragment branch of handleBackPressed.
        FragmentManager fm = getSupportFragmentManager();
        fm.beginTransaction().setCustomAnimations(R.anim.anim_enter, R.anim.anim_exit, R.anim.anim_pop_enter, R.anim.anim_pop_exit).replace(R.id.mainFragmentContainer, FinishExamFragment.newInstance(mMondaiShuIndex)).commit();
    }

    @Override
    public void requestViewLastExamResult() {
        // Opens the same result screen as requestFinishExam for the current set.
        FragmentManager fm = getSupportFragmentManager();
        fm.beginTransaction().setCustomAnimations(R.anim.anim_enter, R.anim.anim_exit, R.anim.anim_pop_enter, R.anim.anim_pop_exit).replace(R.id.mainFragmentContainer, FinishExamFragment.newInstance(mMondaiShuIndex)).commit();
    }

    @Override
    public void requestBookmark(View sharedElement) {
        // Pushed on the back stack, so back pops to the screen that opened it.
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction trans = fm.beginTransaction();
        trans.setCustomAnimations(R.anim.anim_enter, R.anim.anim_exit, R.anim.anim_pop_enter, R.anim.anim_pop_exit);
        trans.replace(R.id.mainFragmentContainer, BookmarkFragment.newInstance()).addToBackStack(Const.MAIN_BACKSTACK).commit();
    }

    @Override
    public void requestSummary(View sharedElement, int mondaiShuPos, boolean addToBackStack) {
        FragmentManager fm = getSupportFragmentManager();
        // Pops instead of stacking a new summary when there are at least two entries and the top
        // one carries the SummaryFragment class name. For example, with two entries and a top
        // entry named SummaryFragment, the call pops. With one such entry the else branch replaces
        // again. Only calls with addToBackStack true create entries carrying that name.
        if(fm.getBackStackEntryCount()>=2 && SummaryFragment.class.getName().equals(fm.getBackStackEntryAt(fm.getBackStackEntryCount()-1).getName())){
            //If previous fragment is from summary fragment, just pop it
            fm.popBackStack();
        }else{
            FragmentTransaction trans = fm.beginTransaction()
                    .setCustomAnimations(R.anim.anim_enter, R.anim.anim_exit, R.anim.anim_pop_enter, R.anim.anim_pop_exit)
                    .replace(R.id.mainFragmentContainer, SummaryFragment.newInstance(mondaiShuPos));
            if(addToBackStack){
                trans.addToBackStack(SummaryFragment.class.getName());
            }
            trans.commit();
        }
    }

    @Override
    public boolean isInDarkMode(){
        // Returns the value read in onCreate; a changed preference takes effect only once the
        // activity is recreated.
        return mIsDarkMode;
    }

    private void handleBackPressed() {
        // Exam flow and list screens are swapped without back stack entries, so each is mapped to
        // its parent by type. The animation pairs are given pop-first so these forward replaces
        // look like a backward move. Any other screen falls to a back stack pop, which does
        // nothing when the stack is empty.
        FragmentManager fm = getSupportFragmentManager();
        Fragment currentFragment = fm.findFragmentById(R.id.mainFragmentContainer);
        if(currentFragment instanceof FinishExamFragment){
            //Return to begin exam fragment
            fm.beginTransaction().setCustomAnimations(R.anim.anim_pop_enter, R.anim.anim_pop_exit, R.anim.anim_enter, R.anim.anim_exit).replace(R.id.mainFragmentContainer, PreExamFragment.newInstance(mMondaiShuIndex)).commit();
        }
        else if(currentFragment instanceof ExamFragment){
            //We must pause and go to pause before exit this fragment
            requestPauseExam(currentFragment.getView());
        }else if(currentFragment instanceof PreExamFragment){
            // Always rebuilds the list in exam mode, since the pre-exam screen is reached only
            // through the exam flow.
            fm.beginTransaction().setCustomAnimations(R.anim.anim_pop_enter, R.anim.anim_pop_exit, R.anim.anim_enter, R.anim.anim_exit).replace(R.id.mainFragmentContainer, AllMondaiShuFragment.newInstance(MODE_EXAM)).commit();
        }else if(currentFragment instanceof AllMondaiShuFragment){
            //If we are in all_mondai_shu fragment, we need to return to topFragment with transition
            View sharedElement = currentFragment.getView();
            // The list's root view becomes the shared element, named by mMode to match the card it
            // expanded from in TopFragment.
            FragmentTransaction trans = fm.beginTransaction();
            Fragment dest = TopFragment.newInstance();
            if(sharedElement!=null){
                MaterialContainerTransform mct = new MaterialContainerTransform();
                mct.setAllContainerColors(Color.WHITE);
                dest.setSharedElementEnterTransition(mct);
                if(mMode==MODE_EXAM){
                    sharedElement.setTransitionName("card_exam");
                    trans.addSharedElement(sharedElement, "card_exam");
                }else{
                    sharedElement.setTransitionName("card_practise");
                    trans.addSharedElement(sharedElement, "card_practise");
                }
            }
            trans.replace(R.id.mainFragmentContainer, dest).commit();
        }else if((currentFragment instanceof TopFragment)){
            this.finish();
        }else{
            fm.popBackStack();
        }
    }

    /**
     * Created with the activity instance and registered in onCreate; handleOnBackPressed simply
     * delegates to handleBackPressed.
     */
    private final OnBackPressedCallback mOnBackPressCallback = new OnBackPressedCallback(true) {
        @Override
        public void handleOnBackPressed() {
            handleBackPressed();
        }
    };

    @Override
    public void onFragmentStarted(BaseFragment baseFragment) {

    }

    @interface ShowMode{

    }

}
