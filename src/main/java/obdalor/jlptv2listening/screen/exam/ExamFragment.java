/*
 * Runs a timed listening exam for one mondai set. A ViewPager2 shows one page per mondai, while
 * PlaybackLogic plays the audio and reports back through onStartPlayMondaiShu, onTrackChanged and
 * onFinishPlaying. Answers picked on a page travel through QuestionAdapter to onSelectAnswer and
 * are stored in AnswerSheetService, and pages read them back through getAnswerOf. onAttach has to
 * run first, because it creates the services and PlaybackLogic that later lifecycle methods use
 * without null checks. On pause, the shown page and elapsed time go into ExamSubmitService and the
 * page is restored on resume, while a one-second Handler loop refreshes the remaining time and a
 * BillingVM observer adds or removes the banner ad.
 */
package obdalor.jlptv2listening.screen.exam;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;

import androidx.annotation.IntDef;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatButton;
import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.ViewModelProvider;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.material.textview.MaterialTextView;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

import obdalor.jlptv2listening.App;
import obdalor.jlptv2listening.Db;
import obdalor.jlptv2listening.R;
import obdalor.jlptv2listening.Utils;
import obdalor.jlptv2listening.db.AnswerPos;
import obdalor.jlptv2listening.db.MondaiPos;
import obdalor.jlptv2listening.examref.service.AnswerSheetService;
import obdalor.jlptv2listening.examref.service.ExamSubmitService;
import obdalor.jlptv2listening.language.Langs;
import obdalor.jlptv2listening.language.LanguageVM;
import obdalor.jlptv2listening.model.MondaiShu;
import obdalor.jlptv2listening.screen.BaseFragment;
import obdalor.jlptv2listening.screen.OnFragmentActionListener;
import obdalor.jlptv2listening.screen.billing.AdsPurchaseStatus;
import obdalor.jlptv2listening.screen.billing.BillingVM;
import obdalor.jlptv2listening.screen.exam.playback.PlaybackLogic;
import obdalor.jlptv2listening.screen.exam.playback.PlaybackNotifyReceiver;
import obdalor.jlptv2listening.screen.exam.view.OnExamAnswerActionListener;

public class ExamFragment extends BaseFragment implements OnExamAnswerActionListener, ExamRequestListener, PlaybackNotifyReceiver {

    /**
     * Lets lint check that the status field only takes the three constants below; with source
     * retention it does not exist at runtime.
     */
    @Retention(RetentionPolicy.SOURCE)
    @IntDef({STATUS_PLAYING, STATUS_PAUSED, STATUS_FINISHED})
    @interface ScreenStatus {
    }

    /**
     * Argument key: newInstance writes the set index under it, and onAttach reads it back.
     */
    private static final String EXTRA_MONDAISHU = "mondai_shu";

    private static final int STATUS_PLAYING = 0;
    private static final int STATUS_PAUSED = 1;
    private static final int STATUS_FINISHED = 2;

    private static final String TAG = "ExamFragment";
    /**
     * Index of the mondai set, read in onAttach and used for Db lookups, the adapter and
     * PlaybackLogic.
     */
    private int mMondaiShuIndex;

    private FrameLayout mAdViewWrapper;
    private AdView mAdView;
    private MaterialTextView mTrackTitleView;
    private MaterialTextView mRemainTimeView;
    private View mPauseButton;
    private ViewPager2 mViewPager;
    private Button mSubmitButton;
    private AppCompatButton mBackToCurrentButton;

    private OnFragmentActionListener mActionListener;
    private PlaybackLogic mPlaybackLogic;
    private BillingVM mBillingVM;
    private LanguageVM mLanguageVM;
    private AnswerSheetService mAnswerSheetService;
    private ExamSubmitService mExamSubmitService;
    /**
     * Set to PLAYING on every resume and to FINISHED on submit or end of playback; onPause reads
     * it so a finished exam does not write the live page and time over the values just reset.
     */
    private int mScreenStatus = STATUS_PLAYING;

    /**
     * A new Handler is made in each onResume, and onPause clears its callbacks, which stops the
     * one-second refresh.
     */
    private Handler mUpdateProgressHandler;

    /**
     * Uses the view fields, so assignView must have run before this.
     */
    private void assignViewAction(@NonNull View rootView) {
        mBackToCurrentButton.setOnClickListener(v -> {
            if (mPlaybackLogic != null) {
                // Moves the pager to the mondai being played, which is the page this button is
                // labelled with.
                mViewPager.setCurrentItem(mPlaybackLogic.getCurrentMondaiIndex());
            }
        });

        mPauseButton.setOnClickListener(v -> {
            if (mActionListener != null) {
                // Only forwards the request with the root view; the host activity does the actual
                // pausing.
                mActionListener.requestPauseExam(getView());
            }
        });

        mSubmitButton.setOnClickListener(v -> {
            Context context = getContext();
            if (context == null) {
                return;
            }

            DialogInterface.OnClickListener listener = (dialog, which) -> {
                // Only the positive button submits. The negative button just closes the dialog.
                if (which == DialogInterface.BUTTON_POSITIVE) {
                    saveExamSubmitAndFinishExam();
                }
            };

            // When the language is unknown, no confirmation dialog appears, so tapping submit does
            // nothing.
            if (mLanguageVM == null) {
                return;
            }
            String lang = mLanguageVM.getLanguage().getValue();
            if (lang != null) {
                new AlertDialog.Builder(context)
                        .setMessage(Langs.get(Langs.exam_message_submit, lang))
                        .setPositiveButton(Langs.get(Langs.dialog_label_yes, lang), listener)
                        .setNegativeButton(Langs.get(Langs.dialog_label_no, lang), listener)
                        .show();
            }

        });
    }

    public ExamFragment() {
    }

    /**
     * Keeping the index in the arguments Bundle lets onAttach read it again when the system
     * re-creates the fragment.
     */
    public static ExamFragment newInstance(int index) {
        ExamFragment fragment = new ExamFragment();
        Bundle args = new Bundle();
        args.putInt(EXTRA_MONDAISHU, index);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_exam, container, false);

        // The order matters: setupViewPager and assignViewAction both use the fields that
        // assignView fills.
        assignView(rootView);
        setupViewPager();
        assignViewAction(rootView);

        FragmentActivity activity = getActivity();
        if (activity != null) {
            // BillingVM is scoped to the activity, and the observer follows the view lifecycle;
            // each purchase status it delivers runs showHideAds.
            mBillingVM = new ViewModelProvider(activity).get(BillingVM.class);
            mBillingVM.getAdsPurchaseLD().observe(getViewLifecycleOwner(), this::showHideAds);
        }
        return rootView;
    }

    private void assignView(View view) {
        mAdViewWrapper = view.findViewById(R.id.adview_wrapper);
        mAdView = view.findViewById(R.id.adview);
        mTrackTitleView = view.findViewById(R.id.txtTrackTitle);
        mRemainTimeView = view.findViewById(R.id.txtRemainTime);
        mBackToCurrentButton = view.findViewById(R.id.btnBackToCurrent);
        mPauseButton = view.findViewById(R.id.btnPause);
        mSubmitButton = view.findViewById(R.id.btnSubmit);
        mViewPager = view.findViewById(R.id.paper);
    }

    private void setupViewPager() {
        Activity activity = getActivity();
        if (activity == null) {
            return;
        }

        // The fragment is passed twice: as the ExamRequestListener that reads saved answers, and
        // through setListener as the target for new selections.
        QuestionAdapter adapter = new QuestionAdapter(mMondaiShuIndex, this);
        adapter.setListener(this);
        mViewPager.registerOnPageChangeCallback(mOnPageChangeCallback);
        mViewPager.setAdapter(adapter);
    }

    @Override
    public void onResume() {
        super.onResume();
        mScreenStatus = STATUS_PLAYING;
        // Restores the saved page before playback resumes, so the pager opens where the user left
        // it.
        restoreExamSubmit();
        mPlaybackLogic.onFragmentResume();

        // Created on the main thread in onResume, so updateProgressLooping runs on the UI thread.
        mUpdateProgressHandler = new Handler();
        updateProgressLooping();

        if (mBillingVM != null) {
            // Queries purchases again on each resume so the ad matches the current purchase state.
            mBillingVM.queryPurchase();
        }

        updateBackToCurrentButtonDisplay();
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Paired with the reset in onDestroyView, so playback callbacks, which touch views, only
        // arrive while the view exists.
        mPlaybackLogic.setNotifyReceiver(this);
        Utils.trackScreenView(TAG);
        setupInsetView(view);
        mLanguageVM = new ViewModelProvider(requireActivity()).get(LanguageVM.class);
        // The observer is bound to the view lifecycle, so it is dropped with this view.
        mLanguageVM.getLanguage().observe(getViewLifecycleOwner(), this::handleChangeLanguage);
    }

    /**
     * Relabels the submit button in the language the observer delivers.
     */
    private void handleChangeLanguage(String lang) {
        if (anyNull(mSubmitButton)) {
            return;
        }
        mSubmitButton.setText(Langs.get(Langs.exam_label_submit, lang));
    }

    @Override
    public void onDestroyView() {
        // Detaches this fragment from PlaybackLogic before the views go away.
        mPlaybackLogic.setNotifyReceiver(null);
        // The ad view goes with this view, so its resources are released here.
        if (mAdView != null) {
            mAdView.destroy();
        }
        super.onDestroyView();
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // If the host does not implement OnFragmentActionListener, the field stays null and pause
        // and finish requests are skipped.
        if (context instanceof OnFragmentActionListener) {
            mActionListener = (OnFragmentActionListener) context;
        }

        Bundle args = getArguments();
        mMondaiShuIndex = args.getInt(EXTRA_MONDAISHU);
        // Both services are keyed by the set ID that Db maps from the index.
        String mondaiShuID = Db.getInstance().mondaiShuIndexToID(mMondaiShuIndex);
        mAnswerSheetService = new AnswerSheetService(mondaiShuID);
        mExamSubmitService = new ExamSubmitService(mondaiShuID);

        // A new PlaybackLogic is made on each attach, and onDetach ends it with onFragmentDetach.
        mPlaybackLogic = new PlaybackLogic(mMondaiShuIndex, this);
        mPlaybackLogic.onFragmentAttach(context);
    }


    @Override
    public void onDetach() {
        super.onDetach();
        mPlaybackLogic.onFragmentDetach();
    }

    @Override
    public void onPause() {
        // Stops the refresh loop first so no tick runs while paused.
        mUpdateProgressHandler.removeCallbacksAndMessages(null);
        stopAds();
        super.onPause();
        // After this, status is PAUSED in every case except a finished exam, so only an unfinished
        // exam saves its page and time.
        if (mScreenStatus != STATUS_FINISHED) {
            mScreenStatus = STATUS_PAUSED;
        }

        if (mScreenStatus == STATUS_PAUSED) {
            saveExamSubmit();
        }
        mPlaybackLogic.onFragmentPause();
    }

    /**
     * Marks the exam FINISHED first, so the onPause that follows skips saving. It then stores the
     * last try, sets the shown page and passed time to 0 and clears the answers, so the next exam
     * on this set starts from the beginning, and finally asks the host to finish.
     */
    private void saveExamSubmitAndFinishExam() {
        mScreenStatus = STATUS_FINISHED;
        ExamSubmitService examSubmitService = new ExamSubmitService(Db.getInstance().mondaiShuIndexToID(mMondaiShuIndex));
        examSubmitService.saveLastTry();
        examSubmitService.setShowingMondai(0);
        examSubmitService.setPassedTime(0);
        new AnswerSheetService(Db.getInstance().mondaiShuIndexToID(mMondaiShuIndex)).reset();
        if (mActionListener != null) {
            mActionListener.requestFinishExam();
        }
    }

    @Override
    public void onSelectAnswer(AnswerPos pos, int index) {
        // Stores the chosen index under the mondai and option that pos points to.
        mAnswerSheetService.setAnswer(pos.getMondaiPos().getMondai(), pos.getOption(), index);
    }

    @Override
    public void onClickLink(View linkView, AnswerPos pos) {

    }

    @Override
    public int getAnswerOf(AnswerPos pos) {
        // Returns NO_ANSWER while the services are not yet created.
        return mAnswerSheetService != null ? mAnswerSheetService.getAnswer(pos.getMondaiPos().getMondai(), pos.getOption()) : AnswerSheetService.NO_ANSWER;
    }

    @Override
    public long getPassedTime() {
        // Returns 0 before onAttach has created the service.
        return mExamSubmitService != null ? mExamSubmitService.getPassedTime() : 0;
    }

    /**
     * Saves the page on screen and the playback time that PlaybackLogic has counted so far.
     */
    private void saveExamSubmit() {
        mExamSubmitService.setShowingMondai(mViewPager.getCurrentItem());
        mExamSubmitService.setPassedTime(mPlaybackLogic.getPassedTime());
    }

    private void restoreExamSubmit() {
        // Passing false jumps to the saved page without a scroll animation.
        mViewPager.setCurrentItem(mExamSubmitService.getShowingMondai(), false);
    }


    /**
     * index is zero-based, and the title shows it plus one out of the total; for example, index 2
     * in a set of 5 mondais shows position 3 of 5.
     */
    private void updateCurrentTrackPositionOnDisplayTo(int index) {
        if (mTrackTitleView == null) {
            return;
        }

        MondaiShu mondaiShu = Db.getInstance().getMondaiShu(mMondaiShuIndex);

        mTrackTitleView.setText(
                mTrackTitleView.getContext().getString(R.string.format_track_title_and_position_in_list,
                        Db.getInstance().getMondaiNameWithoutYear(new MondaiPos(mMondaiShuIndex, index)),
                        index + 1,
                        mondaiShu.getMondais().size()));
    }

    /**
     * Every page change, from a swipe or from code, refreshes the back-to-current button.
     */
    private final ViewPager2.OnPageChangeCallback mOnPageChangeCallback = new ViewPager2.OnPageChangeCallback() {
        @Override
        public void onPageSelected(int position) {
            updateBackToCurrentButtonDisplay();
        }
    };

    /**
     * The pager follows playback only when it shows the page just before the new track. For
     * example, if the track moves to 4 while page 3 is shown, it scrolls to 4; if the user is
     * reading page 1, it stays there and the back button appears instead.
     */
    private void updatePagerPosition() {
        if (mPlaybackLogic.getCurrentMondaiIndex() - 1 != mViewPager.getCurrentItem()) {
            return;
        }

        mViewPager.setCurrentItem(mPlaybackLogic.getCurrentMondaiIndex(), true);
    }

    /*
     * when the shown page is not the playing mondai -> show back to current button
     */
    private void updateBackToCurrentButtonDisplay() {
        if (mPlaybackLogic.getCurrentMondaiIndex() == mViewPager.getCurrentItem()) {
            mBackToCurrentButton.setVisibility(View.INVISIBLE);
        } else {
            // The label is the name of the playing mondai, which the button's click jumps to.
            mBackToCurrentButton.setText(Db.getInstance().getMondaiNameWithoutYear(new MondaiPos(mMondaiShuIndex, mPlaybackLogic.getCurrentMondaiIndex())));
            mBackToCurrentButton.setVisibility(View.VISIBLE);
        }
    }

    private void updateRemainingTimeDisplay() {
        if (mPlaybackLogic == null || mRemainTimeView == null) {
            return;
        }

        // Remaining time in milliseconds, split by integer division; for example, 125400 ms
        // becomes 125 s, shown as 2 minutes 5 seconds.
        long seconds = mPlaybackLogic.getRemainTime() / 1000;
        long minutes = seconds / 60;
        seconds %= 60;

        mRemainTimeView.setText(App.getAppContext().getString(R.string.format_duration, minutes, seconds));
    }

    /**
     * Schedules itself again every 1000 ms on the current handler until onPause removes its
     * callbacks; onResume starts it again on a new handler.
     */
    private void updateProgressLooping() {
        updateProgress();
        mUpdateProgressHandler.postDelayed(this::updateProgressLooping, 1000);
    }

    private void updateProgress() {
        updateRemainingTimeDisplay();
    }

    @Override
    public void onStartPlayMondaiShu() {
        updateCurrentTrackPositionOnDisplayTo(mPlaybackLogic.getCurrentMondaiIndex());
    }

    @Override
    public void onTrackChanged(int index) {
        // Updates the title first, then lets the pager follow if it is adjacent, then refreshes
        // the button against the resulting page.
        updateCurrentTrackPositionOnDisplayTo(index);
        updatePagerPosition();
        updateBackToCurrentButtonDisplay();
    }

    @Override
    public void onFinishPlaying() {
        // The exam is saved and finished before any dialog appears, so it ends even when no
        // context or language is available; the OK button has no listener and only closes the
        // dialog.
        saveExamSubmitAndFinishExam();

        Context context = getContext();
        if (context == null) {
            return;
        }

        if (mLanguageVM == null) {
            return;
        }
        String lang = mLanguageVM.getLanguage().getValue();
        if (lang != null) {
            new AlertDialog.Builder(context)
                    .setMessage(Langs.get(Langs.exam_message_time_up, lang))
                    .setNeutralButton(android.R.string.ok, null)
                    .show();
        }
    }

    private void showHideAds(AdsPurchaseStatus status) {
        // Status values 0 and 2 show the ad; any other value hides it.
        switch (status.getStatus()) {
            case 0:
            case 2:
                showAds();
                break;
            default:
                hideAds();
                break;
        }
    }

    private void startAds() {
        if (mAdView != null) {
            // A new request is loaded each time the ad is shown, and the view is then resumed
            // because onPause had paused it.
            AdRequest.Builder builder = new AdRequest.Builder();
            mAdView.loadAd(builder.build());
            mAdView.resume();
        }
    }

    private void stopAds() {
        if (mAdView != null) {
            mAdView.pause();
        }
    }

    private void showAds() {
        Log.d(TAG, "showAds");
        // The view is missing after hideAds, so a new one is inflated into the wrapper.
        if (mAdView == null) {
            Log.d(TAG, "showAds: adview = null");
            Context context = getContext();
            if (context == null) {
                return;
            }

            mAdView = (AdView) LayoutInflater.from(context).inflate(R.layout.layout_ads_view, mAdViewWrapper, false);
            mAdViewWrapper.addView(mAdView);
            Log.d(TAG, "showAds: added adview");
        }

        // Still null here only if no context was available to inflate one.
        if (mAdView != null) {
            mAdView.setVisibility(View.VISIBLE);
            startAds();
        }
    }

    /**
     * Pauses, destroys and removes the ad view, then clears the field so the next showAds inflates
     * a fresh one.
     */
    private void hideAds() {
        Log.d(TAG, "hideAds");
        stopAds();
        if (mAdView != null) {
            mAdView.setVisibility(View.GONE);
            mAdView.destroy();
        }
        mAdViewWrapper.removeAllViews();
        mAdView = null;
    }

    /**
     * Makes the control pane as tall as the toolbar plus the bottom system-bar inset. If the
     * activity, the pane or the actionBarSize attribute is missing, it returns and leaves the
     * layout unchanged.
     */
    private void setupInsetView(View view) {
        Activity activity = getActivity();
        if (activity == null) {
            return;
        }

        View controlPane = view.findViewById(R.id.controlPaneContent);
        if (controlPane == null) {
            return;
        }

        TypedValue resolveToolbarHeightTypedValue = new TypedValue();
        if (!activity.getTheme().resolveAttribute(android.R.attr.actionBarSize, resolveToolbarHeightTypedValue, true)) {
            return;
        }
        // Converts the theme dimension to pixels; for example, 56dp at a density of 3 gives 168
        // px.
        int toolbarHeight = TypedValue.complexToDimensionPixelSize(resolveToolbarHeightTypedValue.data, getResources().getDisplayMetrics());

        ViewCompat.setOnApplyWindowInsetsListener(controlPane, (v, insets) -> {
            Insets systemBarsInsets = insets.getInsets(WindowInsetsCompat.Type.systemBars());
            ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) v.getLayoutParams();
            // Recomputed on every insets dispatch; for example, a 168 px toolbar with a 48 px
            // navigation bar gives 216 px. The insets are returned unconsumed so other views still
            // receive them.
            lp.height = systemBarsInsets.bottom + toolbarHeight;
            v.setLayoutParams(lp);
            return insets;
        });
    }

}
