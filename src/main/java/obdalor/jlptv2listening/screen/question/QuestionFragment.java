/*
 * Plays one listening question's audio from storage with ExoPlayer and shows its answer choices, a
 * tappable script, and controls for seeking, speed, repeat, bookmark, text size and language.
 * Navigation moves the question index held in mMondaiPos through the loaded collection, and every
 * move goes through startMondai, which rebuilds the answers, script, audio and title together.
 * Player events return through the Player.Listener callbacks to refresh the play icon and drive
 * repeat or auto-advance. A Handler refreshes the time labels every 500 ms between onResume and
 * onPause. Activity-scoped view models supply ad purchase status, text size and language, and the
 * translate, dictionary and explanation boxes are inflated from ViewStubs on first use.
 */
package obdalor.jlptv2listening.screen.question;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.hardware.display.DisplayManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.util.TypedValue;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.IntDef;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.ViewModelProvider;
import androidx.media3.common.MediaItem;
import androidx.media3.common.PlaybackParameters;
import androidx.media3.common.Player;
import androidx.media3.datasource.DataSource;
import androidx.media3.exoplayer.ExoPlayer;
import androidx.media3.exoplayer.source.MediaSource;
import androidx.media3.exoplayer.source.ProgressiveMediaSource;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.material.button.MaterialButton;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.Locale;

import obdalor.jlptv2listening.Const;
import obdalor.jlptv2listening.Db;
import obdalor.jlptv2listening.Dict;
import obdalor.jlptv2listening.R;
import obdalor.jlptv2listening.Utils;
import obdalor.jlptv2listening.db.AnswerPos;
import obdalor.jlptv2listening.db.MondaiPos;
import obdalor.jlptv2listening.language.Langs;
import obdalor.jlptv2listening.language.LanguageVM;
import obdalor.jlptv2listening.model.Answer;
import obdalor.jlptv2listening.model.Mondai;
import obdalor.jlptv2listening.model.MondaiShu;
import obdalor.jlptv2listening.model.Script;
import obdalor.jlptv2listening.screen.BaseFragment;
import obdalor.jlptv2listening.screen.OnFragmentActionListener;
import obdalor.jlptv2listening.screen.billing.AdsPurchaseStatus;
import obdalor.jlptv2listening.screen.billing.BillingVM;
import obdalor.jlptv2listening.screen.question.script.OnScriptActionListener;
import obdalor.jlptv2listening.screen.question.script.ScriptAdapter;
import obdalor.jlptv2listening.screen.question.view.AnswerView;
import obdalor.jlptv2listening.screen.question.view.ExplainBoxView;
import obdalor.jlptv2listening.screen.question.view.OfflineDictBoxView;
import obdalor.jlptv2listening.screen.question.view.OnOfflineDictActionListener;
import obdalor.jlptv2listening.screen.question.view.TranslateBoxView;
import obdalor.jlptv2listening.textsize.TextSizeVM;
import obdalor.jlptv2listening.util.JLPTStorageDataSource;
import obdalor.jlptv2listening.util.PMemS;

/**
 * Listens to its own player, receives taps on script lines, and receives translate, dictionary and
 * explain requests from the answer views and the script adapter.
 */
public class QuestionFragment extends BaseFragment implements Player.Listener, OnScriptActionListener,
        OnRequestTranslateListener {
    /**
     * Default mode: newInstance without a mode uses it, and onCreate falls back to it when the
     * argument is absent.
     */
    public static final int MODE_CONTINUOUS = 0;
    public static final int MODE_VIEW_ONE = 1;
    private static final String TAG = "QuestionFragment";
    private static final String ARG_MONDAI_SHU = "mondai_shu";
    /**
     * One key serves both the creation arguments and the saved instance state, so a restored
     * fragment reads the saved position in place of the original argument.
     */
    private static final String ARG_MONDAI_POS = "mondai_index";
    private static final String ARG_MODE = "mode";

    /**
     * コントロールパネル・シークバーの時間表示の更新間隔
     */
    private static final long PROGRESS_UPDATE_INTERVAL = 500;


    /**
     * プレーヤーの制御
     */
    private ExoPlayer mPlayer;


    /**
     * Set only when the hosting context implements the interface, and cleared in onDetach, so
     * every use must null-check it.
     */
    private OnFragmentActionListener mListener;


    /**
     * The question collection for mMondaiPos's collection index, looked up once in onCreate and
     * used for every bounds check during navigation.
     */
    private MondaiShu mMondaiShu;
    /**
     * Mutated in place by goNext, goPrevious and the loop-back paths, and saved in
     * onSaveInstanceState, so a re-created fragment resumes on the question last reached rather
     * than the one it was opened with.
     */
    private MondaiPos mMondaiPos;


    // view
    private SeekBar mSeekBar;
    private TextView mTimeDuration;
    private TextView mTimeLeft;
    private TextView mSpeedButton;
    private TextView mTitle;
    private MaterialButton mPlayButton;
    private MaterialButton mRepeatButton;
    private MaterialButton mBookmarkButton;
    private Button mTextSizeButton;
    private Button mLanguageButton;
    private LinearLayout mAnswerViewContainer;
    private FrameLayout mAdViewWrapper;
    private AdView mAdView;
    private ViewStub mTranslateBoxViewStub;
    private ViewStub mOfflineBoxViewStub;
    private ViewStub mExplainBoxViewStub;
    private View mScriptContainerPane;
    private TranslateBoxView mTranslateBox;
    private OfflineDictBoxView mOfflineDictBoxView;
    private ExplainBoxView mExplainBoxView;

    private BillingVM mBillingVM;
    private TextSizeVM mTextSizeVM;
    private LanguageVM mLanguageVM;

    private ScriptAdapter mScriptAdapter;

    private FirebaseAnalytics mFirebaseAnalytics;

    /**
     * コントロールパネル・シークバーの時間表示更新のためのhandler
     */
    private Handler mUpdateProgressHandler;


    /**
     * Created at field initialisation so that onCreate can set the mode before assignViewAction
     * reads it to decide which controls to show.
     */
    private final ModeBehavior mModeBehavior = new ModeBehavior();

    /**
     * ストレージからデータを取得するデータソースの設定
     */
    private DataSource.Factory mStorageDataSourceFactory;

    /**
     * Each createDataSource call returns a fresh JLPTStorageDataSource, so every media source
     * built from this factory reads through its own instance.
     */
    private static class StorageDataSourceFactory implements DataSource.Factory {
        @NonNull
        @Override
        public DataSource createDataSource() {
            return new JLPTStorageDataSource();
        }
    }

    /**
     * Fragments need a public no-argument constructor so the framework can re-create them; all the
     * state passes through the argument Bundle instead.
     */
    public QuestionFragment() {
    }




    /**
     * Stores the position as a Parcelable and the mode as an int under the keys that onCreate
     * reads back.
     */
    public static QuestionFragment newInstance(MondaiPos mondaiIndex, @ViewMode int mode) {
        QuestionFragment fragment = new QuestionFragment();
        Bundle args = new Bundle();
        args.putParcelable(ARG_MONDAI_POS, mondaiIndex);
        args.putInt(ARG_MODE, mode);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Same as the two-argument form with the mode fixed to MODE_CONTINUOUS.
     */
    public static QuestionFragment newInstance(MondaiPos mondaiIndex) {
        QuestionFragment fragment = new QuestionFragment();
        Bundle args = new Bundle();
        args.putParcelable(ARG_MONDAI_POS, mondaiIndex);
        args.putInt(ARG_MODE, MODE_CONTINUOUS);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            // 問題指定が渡されて来る
            mMondaiPos = getArguments().getParcelable(ARG_MONDAI_POS);
            // モードも。
            mModeBehavior.setMode(getArguments().getInt(ARG_MODE, MODE_CONTINUOUS));
        }

        // 回転とかで再生成された場合は状態を復旧　今だけ問題指定だけ。
        if (savedInstanceState != null) {
            mMondaiPos = savedInstanceState.getParcelable(ARG_MONDAI_POS);
        }

        // Requires mMondaiPos to be non-null by this point, from either the arguments or the saved
        // state; otherwise the collection lookup fails.
        mMondaiShu = Db.getInstance().getMondaiShu(mMondaiPos.getMondaiShu());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.fragment_question, container, false);

        // Views must be bound before assignViewAction runs, because that method reads the fields
        // assigned here.
        assignView(rootView);

        // 各ボタンなど、アクションを割り当てる
        assignViewAction(rootView);

        return rootView;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // log screen view start
        Utils.trackScreenView(TAG, mFirebaseAnalytics);

        // The view models are scoped to the activity, so text size, language and purchase state
        // are shared with other screens of the same activity.
        if (getActivity() != null) {
            // 広告表示・非表示の要請を受け取るラインの設定
            mBillingVM = new ViewModelProvider(getActivity()).get(BillingVM.class);
            // Observing with the view lifecycle owner stops the callbacks when the view is
            // destroyed, while the fragment itself may live on.
            mBillingVM.getAdsPurchaseLD().observe(getViewLifecycleOwner(), this::showHideAds);

            // テキストサイズ関連の要請を受け取るライン
            mTextSizeVM = new ViewModelProvider(getActivity()).get(TextSizeVM.class);

            // 言語
            mLanguageVM = new ViewModelProvider(getActivity()).get(LanguageVM.class);

            // Also fires once with the current value on observation, so the answer views take the
            // stored text size as soon as the view exists.
            mTextSizeVM.getTextSize().observe(getViewLifecycleOwner(), this::handleChangeTextSizeSetting);
        }
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // 親アクティビティーの表示・実行を担うコントローラーの設定
        if (context instanceof OnFragmentActionListener) {
            mListener = (OnFragmentActionListener) context;
        }

        mFirebaseAnalytics = FirebaseAnalytics.getInstance(context);

        // The player is created per attachment, not per view, so playback and its position survive
        // view re-creation; it is released in onDetach.
        mPlayer = new ExoPlayer.Builder(context).build();
        mPlayer.addListener(this);

        mStorageDataSourceFactory = new StorageDataSourceFactory();
    }

    @Override
    public void onDetach() {
        // The listener is removed before release so no state callback reaches the fragment after
        // it has been detached.
        mPlayer.removeListener(this);
        mPlayer.release();

        mListener = null;

        super.onDetach();
    }

    /**
     * Script lines pick up the new size through the adapter; answer views are updated one by one,
     * skipping any container child that is not an AnswerView.
     */
    private void handleChangeTextSizeSetting(int textSize) {
        if (mScriptAdapter != null) {
            mScriptAdapter.notifyFontSizeChanged();
        }

        for (int i = 0; i < mAnswerViewContainer.getChildCount(); i++) {
            View v = mAnswerViewContainer.getChildAt(i);

            if (v instanceof AnswerView) {
                ((AnswerView) v).setTextSize(textSize);
            }
        }
    }

    /**
     * Bind the ui component with actions
     *
     * @param rootView
     */
    private void assignViewAction(View rootView) {

        // テキストサイズ変更ボタン
        mTextSizeButton.setVisibility(View.VISIBLE);
        mTextSizeButton.setOnClickListener(this::handleChangeTextSizeClick);

        // 言語選択ボタン
        mLanguageButton.setVisibility(View.VISIBLE);
        mLanguageButton.setOnClickListener(this::handleChangeLanguageClick);

        //ブックマークボタンのクリックリスナー
        mBookmarkButton.setVisibility(View.VISIBLE);
        // Toggles the bookmark by reading its current state and writing the opposite, keyed by
        // collection name and question name; the icon is refreshed afterwards even when no
        // position is set.
        mBookmarkButton.setOnClickListener(view -> {
            if (this.mMondaiPos != null) {
                String mondaiShuName = Db.getInstance().getMondaiShu(this.mMondaiPos.getMondaiShu()).getName();
                String mondaiName = Db.getInstance().getMondaiName(this.mMondaiPos);
                BookmarkService bookmarkService = new BookmarkService();
                boolean isChecked = bookmarkService.checkBookmark(mondaiShuName, mondaiName);
                bookmarkService.setBookmark(mondaiShuName, mondaiName, !isChecked);
            }
            updateOptionButtonView();
        });

        //再生スピード変更ボタンのクリックリスナー
        mSpeedButton.setOnClickListener(view -> {
            AlertDialog.Builder builder = new AlertDialog.Builder(view.getContext());
            //リスナーに登録するには、AlertDialog.Builder#setNeutralButton()、setItems()の引数にDialogInterface.OnClickListener を実装する。
            builder.setTitle(Langs.get(Langs.question_label_select_speed, PMemS.get().getLanguage())).setItems(new String[]{"x1.0", "x1.15", "x0.95", "x0.85", "x0.75"}, (dialogInterface, i) -> {
                switch (i) {
                    case 0:
                        PMemS.get().setSpeed(1.0f);
                        break;
                    case 1:
                        PMemS.get().setSpeed(1.15f);
                        break;
                    case 2:
                        PMemS.get().setSpeed(0.95f);
                        break;
                    case 3:
                        PMemS.get().setSpeed(0.85f);
                        break;
                    case 4:
                        PMemS.get().setSpeed(0.75f);
                        break;
                }
                handlePlaybackSpeed();
            });

            AlertDialog dialog = builder.create();
            dialog.show();
        });

        // 再生開始・停止
        mPlayButton.setOnClickListener(view -> playPause());

        // 前・次の画面
        View next = rootView.findViewById(R.id.next);
        View previous = rootView.findViewById(R.id.previous);

        // Next and previous controls are shown and wired only when the mode allows it; otherwise
        // they are hidden with GONE and have no listeners.
        if (mModeBehavior.shouldShowNextPrevious()) {
            next.setVisibility(View.VISIBLE);
            previous.setVisibility(View.VISIBLE);
            next.setOnClickListener(view -> goNext());
            previous.setOnClickListener(view -> goPrevious());
        } else {
            next.setVisibility(View.GONE);
            previous.setVisibility(View.GONE);
        }

        // シークバーの動き
        mSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Only drags by the user seek; updateProgress sets the progress from code every
                // 500 ms, and acting on those changes would seek the player onto its own position.
                // Progress is in milliseconds because the bar's maximum is the duration.
                if (fromUser) {
                    QuestionFragment.this.seek(progress);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });

        // 5秒戻す・進める
        rootView.findViewById(R.id.replay5).setOnClickListener(v -> replay(5 * 1000));
        // Both jumps are 5000 ms, clamped inside the track by forward and replay.
        rootView.findViewById(R.id.forward5).setOnClickListener(v -> forward(5 * 1000));


        LinearLayout scriptContainerView = rootView.findViewById(R.id.scriptContainer);
        // The adapter fills the script container and reports taps and translate or lookup requests
        // back to this fragment.
        mScriptAdapter = new ScriptAdapter(scriptContainerView, this);

        // Toggles between VISIBLE and INVISIBLE, so the pane keeps its layout space while hidden.
        rootView.findViewById(R.id.showGenbunButton).setOnClickListener(v -> {
            mScriptContainerPane.setVisibility(mScriptContainerPane.getVisibility() == View.VISIBLE ?
                    View.INVISIBLE : View.VISIBLE);
        });

        // close button for script view
        rootView.findViewById(R.id.closeGenbunButton).setOnClickListener(v -> {
            // Uses the same toggle as the open button, so it would reopen the pane if the pane
            // were already hidden.
            mScriptContainerPane.setVisibility(mScriptContainerPane.getVisibility() == View.VISIBLE ?
                    View.INVISIBLE : View.VISIBLE);
        });

        // ダークモードでなければ台本の背景色を設定する。
        if (!isDarkMode()) {
            mScriptContainerPane.setBackgroundColor(ContextCompat.getColor(rootView.getContext(), R.color.colorScriptBackground));
        }


        // 繰り返し再生ボタンのセットアップ
        if (mModeBehavior.shouldShowAutoPlay()) {
            mRepeatButton.setVisibility(View.VISIBLE);
            updateOptionButtonView();
        } else {
            mRepeatButton.setVisibility(View.GONE);
        }
        mRepeatButton.setOnClickListener(v -> setRepeat());
    }

    /**
     * Only looks up the views; assignViewAction attaches behaviour to them afterwards.
     */
    private void assignView(View rootView) {
        // タイトル
        mTitle = rootView.findViewById(R.id.txtTitle);
        // 再生・停止ボタン
        mPlayButton = rootView.findViewById(R.id.play);
        // 録音ファイルの長さ
        mTimeDuration = rootView.findViewById(R.id.timeDuration);
        // 再生位置
        mTimeLeft = rootView.findViewById(R.id.timeLeft);
        // シークバー
        mSeekBar = rootView.findViewById(R.id.seekBar);
        mScriptContainerPane = rootView.findViewById(R.id.scriptContainerPane);
        mAdViewWrapper = rootView.findViewById(R.id.adview_wrapper);
        mAdView = rootView.findViewById(R.id.adview);
        mTranslateBoxViewStub = rootView.findViewById(R.id.translateBoxStub);
        mOfflineBoxViewStub = rootView.findViewById(R.id.offlineBoxStub);
        mExplainBoxViewStub = rootView.findViewById(R.id.explainBoxStub);
        // Boxes inflated into an earlier view belong to that view; this view's stubs make new ones.
        mTranslateBox = null;
        mOfflineDictBoxView = null;
        mExplainBoxView = null;
        mAnswerViewContainer = rootView.findViewById(R.id.answerContainer);
        // 自動再生
        mRepeatButton = rootView.findViewById(R.id.repeat);
        // 再生スピードの変更
        mSpeedButton = rootView.findViewById(R.id.btnSpeed);
        // ブックマークボタン
        mBookmarkButton = rootView.findViewById(R.id.btnBookmark);
        // テキストサイズ変更
        mTextSizeButton = rootView.findViewById(R.id.btnTextSizeSetting);
        mLanguageButton = rootView.findViewById(R.id.btnLanguageSetting);
    }


    /**
     * Treated as light mode when the activity does not implement OnFragmentActionListener, so the
     * script background is then set.
     */
    private boolean isDarkMode() {
        FragmentActivity act = getActivity();

        if (act instanceof OnFragmentActionListener) {
            return ((OnFragmentActionListener) act).isInDarkMode();
        }
        return false;
    }

    /**
     * No dialog opens until a language is available, because the dialog title is localised with
     * it.
     */
    private void handleChangeTextSizeClick(@NonNull View view) {
        if (mLanguageVM == null) {
            return;
        }

        String language = mLanguageVM.getLanguage().getValue();
        if (language == null) {
            return;
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(view.getContext());

        // タイトル
        builder.setTitle(Langs.get(Langs.setting_script_size_dialog_title, language));

        // The labels are the values of Const.TEXT_SIZES as strings, so a tapped index maps back to
        // the same array entry; the observer in onViewCreated then applies the new size.
        String[] sizes = new String[Const.TEXT_SIZES.length];
        for (int i = 0; i < Const.TEXT_SIZES.length; i++) {
            sizes[i] = String.valueOf(Const.TEXT_SIZES[i]);
        }

        //リスナーに登録するには、AlertDialog.Builder#setNeutralButton()、setItems()の引数にDialogInterface.OnClickListener を実装する。
        builder.setItems(sizes, (dialogInterface, i) -> {
            if (mTextSizeVM == null) {
                return;
            }
            mTextSizeVM.setTextSize(Const.TEXT_SIZES[i]);
        });

        AlertDialog dialog = builder.create();
        dialog.show();
    }

    private void handleChangeLanguageClick(@NonNull View view) {
        AlertDialog.Builder builder = new AlertDialog.Builder(view.getContext());

        // タイトル
        builder.setTitle("Ngôn ngữ - 語言 - 语言 - 언어 - Language");

        // Index-aligned with languageNames: tapping the first name sets "vi", the last sets "en".
        final String[] languageCodes = new String[]{"vi", "zh-TW", "zh-CN", "ko", "en"};

        String[] languageNames = new String[]{"Tiếng Việt", "中文（繁體）", "中文（简体）", "한국어", "English"};

        //リスナーに登録するには、AlertDialog.Builder#setNeutralButton()、setItems()の引数にDialogInterface.OnClickListener を実装する。
        builder.setItems(languageNames, (dialogInterface, i) -> {
            if (mLanguageVM == null) {
                return;
            }
            mLanguageVM.setLanguage(languageCodes[i]);
        });

        AlertDialog dialog = builder.create();
        dialog.show();
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saves only the position; the mode is read back from the arguments when the fragment is
        // re-created.
        outState.putParcelable(ARG_MONDAI_POS, mMondaiPos);
    }


    /**
     * 戻ってきたタイミングで再開する。
     */
    @Override
    public void onResume() {
        super.onResume();

        // 再生開始していない。アプリの起動からはじめてなら再生開始。
        if (!mPlayer.getPlayWhenReady() && mPlayer.getPlaybackState() == ExoPlayer.STATE_IDLE) {
            // Starts the question only on the first resume, while the player is idle and not set
            // to play; after a pause the player keeps its state, so returning does not restart the
            // audio.
            startMondai();
        }

        // プログレス表示の更新
        mUpdateProgressHandler = new Handler();
        updateProgressLooping();

        // プレーヤーの状態に応じてviewを更新する
        updateControlViews();


        // 表示のサイズを更新
        if (mScriptAdapter != null) {
            mScriptAdapter.notifyFontSizeChanged();
        }

        if (mBillingVM != null) {
            // Asking again for the purchase state on each resume lets the observed status show or
            // hide ads.
            mBillingVM.queryPurchase();
        }
    }

    @Override
    public void onDestroyView() {
        // The ad view goes with this view, so its resources are released here.
        if (mAdView != null) {
            mAdView.destroy();
        }
        super.onDestroyView();
    }

    @Override
    public void onPause() {
        // 更新の予約を取り消す
        mUpdateProgressHandler.removeCallbacksAndMessages(null);

        stopAds();

        super.onPause();
    }

    /**
     * Advances within the collection; on the last question it either offers the summary or, with
     * the screen off, loops back to the first question.
     */
    private void goNext() {
        if (mPlayer == null) {
            return;
        }

        // 問題の数が足りないからダメ
        if (mMondaiPos.getMondai() < 0) {
            return;
        }
        if (mMondaiShu == null) {
            return;
        }
        if (mMondaiShu.getMondais().size() <= 0) {
            return;
        }
        if (mMondaiPos.getMondai() >= mMondaiShu.getMondais().size()) {
            return;
        }

        if (mMondaiPos.getMondai() > mMondaiShu.getMondais().size() - 1) {
            return;
        }

        // 最終の問題から次へ進もうとしている
        if (mMondaiPos.getMondai() == mMondaiShu.getMondais().size() - 1) {
            // スリープ中なら回答集への導線はいらない。1問目にループするだけ。
            if (isScreenOn()) {
                // 画面表示中...
                stopAndShowGoSummaryDialog();
            } else {
                // スリープってる。アプリから離れている。ループ
                mMondaiPos.setMondai(0);
                startMondai();
            }
            return;
        }

        // The index is changed in place before startMondai, which reads it back to choose the
        // question.
        mMondaiPos.setMondai(mMondaiPos.getMondai() + 1);
        startMondai();
    }

    private boolean isScreenOn() {
        Context ctx = getContext();
        if (ctx == null) {
            // コンテキストがない場合は画面表示中として扱う。
            return true;
        }

        // The screen counts as on when any display is in a state other than STATE_OFF; only when
        // every display is off is it treated as sleeping.
        final DisplayManager dm = (DisplayManager) ctx.getSystemService(Context.DISPLAY_SERVICE);
        for (Display display : dm.getDisplays()) {
            if (display.getState() != Display.STATE_OFF) {
                return true;
            }
        }
        return false;
    }

    /**
     * 全問終了している。停止して回答集を表示するかダイアログを表示。
     */
    private void stopAndShowGoSummaryDialog() {
        // The player is stopped first, so the audio ends even when the dialog cannot be shown for
        // lack of a context or a language.
        if (mPlayer != null) {
            mPlayer.stop();
        }

        if (getContext() == null || mLanguageVM == null) {
            return;
        }
        String language = mLanguageVM.getLanguage().getValue();
        if (language == null) {
            return;
        }

        AlertDialog dialog = new AlertDialog.Builder(getContext())
                .setMessage(Langs.get(Langs.question_dialog_ask_for_summary, language))
                .setPositiveButton(
                        R.string.dialog_label_yes,
                        mGotoSummaryClickHandler
                )
                .setNegativeButton(
                        R.string.dialog_label_no,
                        (d, i) -> {
                            // Choosing no restarts the collection from the first question.
                            mMondaiPos.setMondai(0);
                            startMondai();
                        }
                ).show();
    }

    /**
     * プレーヤーの動作状態が変更された。
     * UIを更新し、自動再生なら次の問題に向かう。
     */
    private void handlePlayerStateChanged() {
        // プレーヤーの状態に応じてviewを更新する
        updateControlViews();

        // statusがENDEDの場合は自動再生（次へ）
        handleAutoplay();
    }

    @Override
    public void onPlaybackStateChanged(int playbackState) {
        handlePlayerStateChanged();
    }

    /**
     * 前回start stopと状態が変わっていることを報告する。
     *
     * @param playWhenReady
     * @param reason
     */
    @Override
    public void onPlayWhenReadyChanged(final boolean playWhenReady, int reason) {
        handlePlayerStateChanged();
    }

    /**
     * Ads are shown for statuses 0 and 2 and hidden for every other value.
     */
    private void showHideAds(@NonNull final AdsPurchaseStatus adsPurchaseStatus) {
        switch (adsPurchaseStatus.getStatus()) {
            case 0:
            case 2:
                showAds();
                break;
            default:
                hideAds();
                break;
        }
    }

    /**
     * Loads a new ad request each time and resumes the view, balancing the pause done by stopAds.
     */
    private void startAds() {
        if (mAdView != null) {
            AdRequest.Builder adRequestBuilder = new AdRequest.Builder();

            AdRequest adRequest = adRequestBuilder.build();

            mAdView.loadAd(adRequest);
            mAdView.resume();
        }
    }

    private void stopAds() {
        if (mAdView != null) {
            mAdView.pause();
        }
    }

    /**
     * Inflates a new ad view into the wrapper when hideAds has destroyed the previous one, so ads
     * can return after being hidden.
     */
    private void showAds() {
        Log.d(TAG, "showAds");
        if (mAdView == null) {
            Log.d(TAG, "showAds: adview = null");
            Context context = getContext();
            if (context != null) {
                mAdView = (AdView) LayoutInflater.from(context).inflate(R.layout.layout_ads_view, mAdViewWrapper, false);
                mAdViewWrapper.addView(mAdView);
                Log.d(TAG, "showAds: added adview");
            }
        }

        if (mAdView != null) {
            mAdView.setVisibility(View.VISIBLE);
            startAds();
        }
    }

    /**
     * Destroys the view and clears the wrapper, leaving mAdView null so that a later showAds
     * inflates a fresh one.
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

    /*
     * 再生・ナビゲーション関連の処理・メソッド
     */


    /**
     * 再生位置の変更 (ms)
     */
    private void seek(long progress) {
        // Progress is a position in milliseconds, passed straight to the player.
        if (mPlayer == null) {
            return;
        }

        mPlayer.seekTo(progress);
    }

    /**
     * 再生・一時停止の切替
     */
    private void playPause() {
        if (mPlayer == null) {
            return;
        }

        int playbackState = mPlayer.getPlaybackState();

        // When the player is buffering or ready, this only flips play and pause; when it is idle
        // or ended, the current question is reloaded and started from the beginning.
        switch (playbackState) {
            case Player.STATE_BUFFERING:
            case Player.STATE_READY:
                mPlayer.setPlayWhenReady(!mPlayer.getPlayWhenReady());
                break;
            case Player.STATE_IDLE:
            case Player.STATE_ENDED:
                startMondai();
                break;
        }
    }

    private void forward(long milliSecond) {
        if (mPlayer == null) {
            return;
        }
        // Clamped at the duration: at 58000 ms in a 60000 ms track, +5000 gives 60000, not 63000.
        mPlayer.seekTo(
                Math.min(
                        mPlayer.getDuration(),
                        mPlayer.getCurrentPosition() + milliSecond
                )
        );
    }

    private void replay(long milliSecond) {
        if (mPlayer == null) {
            return;
        }
        // Clamped at zero: at 3000 ms, -5000 gives 0.
        mPlayer.seekTo(
                Math.max(
                        0,
                        mPlayer.getCurrentPosition() - milliSecond
                )
        );
    }

    private void doRepeat() {
        if (mPlayer == null) {
            return;
        }
        // Rewinds to the start and plays again without reloading the media source.
        mPlayer.seekTo(0);
        mPlayer.setPlayWhenReady(true);
    }

    private void goPrevious() {
        if (mPlayer == null) {
            return;
        }

        // 問題の数が足りないからダメ
        if (mMondaiPos.getMondai() <= 0) {
            return;
        }
        if (mMondaiShu == null) {
            return;
        }
        if (mMondaiShu.getMondais().size() <= 0) {
            return;
        }
        if (mMondaiPos.getMondai() >= mMondaiShu.getMondais().size()) {
            return;
        }

        mMondaiPos.setMondai(mMondaiPos.getMondai() - 1);
        startMondai();
    }

    /**
     * 問題の再生を開始する。
     */
    private void startMondai() {
        // Ignores any index outside the collection, so callers may call it after changing the
        // index without checking bounds themselves.
        if (mMondaiPos.getMondai() < 0) {
            return;
        }

        if (mMondaiShu == null) {
            return;
        }

        // 問題の数が足りないからダメ
        if (mMondaiShu.getMondais().size() <= 0) {
            return;
        }

        if (mMondaiPos.getMondai() >= mMondaiShu.getMondais().size()) {
            return;
        }

        Mondai mondai = mMondaiShu.getMondais().get(mMondaiPos.getMondai());

        // The answer views get a copy, so later in-place changes to mMondaiPos do not alter the
        // position they report.
        MondaiPos curMondaiPos = new MondaiPos(mMondaiPos);

        // 選択肢
        assignAnswerView(mondai, curMondaiPos);

        // スクリプト
        updateScriptText(mondai);
        // 再生
        playMondaiVoice(mondai);

        if (mMondaiShu == null || mMondaiPos.getMondai() >= mMondaiShu.getMondais().size()) {
            mTitle.setText("...");
        } else {
            mTitle.setText(Db.getInstance().getMondaiNameWithoutYear(mMondaiPos));
        }
    }

    /**
     * Cycles the mode NONE to ONE to ALL and back to NONE; any unrecognised stored value is
     * treated like NONE and becomes ONE.
     */
    private void setRepeat() {
        String currentRepeat = PMemS.get().getRepeat();

        if (Const.REPEAT_ALL.equals(currentRepeat)) {
            PMemS.get().setRepeat(Const.REPEAT_NONE);
        } else if (Const.REPEAT_ONE.equals(currentRepeat)) {
            PMemS.get().setRepeat(Const.REPEAT_ALL);
        } else {
            // None of all repeat
            PMemS.get().setRepeat(Const.REPEAT_ONE);
        }
        updateOptionButtonView();
    }

    /**
     * 自動再生が有効なら次の問題へ進む。
     * 最後なら制御しない。
     **/
    private void handleAutoplay() {
        // Acts only once the player has reached STATE_ENDED, so state changes in the middle of the
        // track do nothing here.
        if (mPlayer == null) {
            return;
        }

        // Repeat-one takes priority and replays the same question; otherwise advancing depends
        // only on the mode's auto-play flag.
        if (Const.REPEAT_ONE.equals(PMemS.get().getRepeat())) {
            if (mPlayer.getPlaybackState() == Player.STATE_ENDED) {
                doRepeat();
                return;
            }
        } else if (mModeBehavior.getAutoPlay()) {
            if (mPlayer.getPlaybackState() == Player.STATE_ENDED) {
                goNext();
                return;
            }
        }
    }

    /**
     * 問題のサウンドを再生キューに配置する。
     * 一時停止・再生の切替は他のところから呼ぶ。
     *
     * @param mondai 再生する問題
     **/
    private void playMondaiVoice(Mondai mondai) {
        // Stopping first drops the previous question's media before the new source is set.
        mPlayer.stop();

        // Reading goes through the storage data source factory, with the voice file's absolute
        // path from Db as the URI.
        MediaSource mediaSource =
                new ProgressiveMediaSource
                        .Factory(mStorageDataSourceFactory)
                        .createMediaSource(
                                MediaItem.fromUri(
                                        Uri.parse(
                                                Db.getInstance().getVoiceFile(mondai.getSound()).getAbsolutePath()
                                        )
                                )
                        );

        mPlayer.setMediaSource(mediaSource);
        // The speed is applied after prepare and before play, so the new question starts at the
        // stored speed.
        mPlayer.prepare();

        // 再生速度は前と異なる可能性があるから再度セット
        handlePlaybackSpeed();

        // 再生開始
        mPlayer.setPlayWhenReady(true);
    }

    private void handlePlaybackSpeed() {
        if (mPlayer == null) {
            return;
        }

        PlaybackParameters playbackParameters = mPlayer.getPlaybackParameters();

        // すでに同じスピードになっているなら変更不要
        if (PMemS.get().getSpeed() == playbackParameters.speed) {
            return;
        }

        PlaybackParameters parameters = new PlaybackParameters(PMemS.get().getSpeed());

        // 再生スピード更新
        mPlayer.setPlaybackParameters(parameters);
        // 再生スピードボタン更新
        mSpeedButton.setText(String.format(Locale.JAPAN, " x%.02f", PMemS.get().getSpeed()));
    }

    /**
     * Update script views.
     *
     * @param mondai the question
     */
    private void updateScriptText(Mondai mondai) {
        mScriptAdapter.setData(mondai.getScripts());
    }

    /**
     * 選択肢のviewをコンテナにセットする。
     *
     * @param mondai 現在の問題
     */
    private void assignAnswerView(Mondai mondai, MondaiPos curMondaiPos) {
        // Clears the previous question's choices and inflates one AnswerView per answer, each
        // given its index in the answer list and this fragment as listener.
        if (mAnswerViewContainer == null) {
            return;
        }
        mAnswerViewContainer.removeAllViews();

        LayoutInflater inflater = LayoutInflater.from(mAnswerViewContainer.getContext());

        for (int i = 0; i < mondai.getAnswer().size(); i++) {
            Answer answer = mondai.getAnswer().get(i);
            AnswerView av = (AnswerView) inflater.inflate(
                    R.layout.layout_answer_view,
                    mAnswerViewContainer,
                    false);
            av.setAnswer(answer, new AnswerPos(new MondaiPos(curMondaiPos), i));
            av.setListener(this);

            mAnswerViewContainer.addView(av);
        }
    }

    /**
     * Each run reposts itself after 500 ms, so the loop continues until onPause removes the
     * callbacks.
     */
    private void updateProgressLooping() {
        updateProgress();
        // 定期的に更新
        mUpdateProgressHandler.postDelayed(this::updateProgressLooping, PROGRESS_UPDATE_INTERVAL);
    }


    private void updateProgress() {
        if (mPlayer == null) {
            return;
        }

        // The duration and position are cast to int, in milliseconds, because the SeekBar and the
        // time helpers work with ints.
        int duration = (int) mPlayer.getDuration();
        int playbackState = mPlayer.getPlaybackState();
        int position = 0;

        switch (playbackState) {
            case Player.STATE_READY:
            case Player.STATE_BUFFERING:
                position = (int) mPlayer.getCurrentPosition();
                break;
            // In the idle or ended state the position stays 0, so the labels and the bar show the
            // start.
            case Player.STATE_IDLE:
            case Player.STATE_ENDED:
                // already initialized.
                break;
        }

        // 再生位置
        mTimeLeft.setText(String.format(
                getString(R.string.format_minute_second),
                minuteFromMillisecond(position),
                secondFromMillisecond(position)
        ));

        // 合計時間
        mTimeDuration.setText(String.format(
                getString(R.string.format_minute_second),
                minuteFromMillisecond(duration),
                secondFromMillisecond(duration)
        ));

        // シークバー
        mSeekBar.setMax(duration);
        mSeekBar.setProgress(position);
    }


    private void updateControlViews() {
        if (mPlayer == null) {
            return;
        }

        int playbackState = mPlayer.getPlaybackState();

        // Idle and ended leave the play icon as it was; buffering and ready show pause while the
        // player is set to play and play otherwise.
        switch (playbackState) {
            case Player.STATE_IDLE:
            case Player.STATE_ENDED:
                break;
            case Player.STATE_BUFFERING:
            case Player.STATE_READY:
                mPlayButton.setIconResource(
                        mPlayer.getPlayWhenReady()
                                ? R.drawable.ic_pause_circle_outline
                                : R.drawable.ic_play_circle_outline
                );
                break;
            default:
                mPlayButton.setIconResource(R.drawable.ic_play_circle_outline);
        }

        // The repeat and bookmark icons are refreshed on every state change as well.
        updateOptionButtonView();
    }

    /**
     * The active repeat modes are tinted with the theme's primary colour; the inactive icon uses a
     * fixed grey tint. The bookmark state is read again from storage on every call.
     */
    private void updateOptionButtonView() {
        if (Const.REPEAT_ALL.equals(PMemS.get().getRepeat())) {
            mRepeatButton.setIconResource(R.drawable.ic_baseline_repeat);
            mRepeatButton.setIconTint(ColorStateList.valueOf(getAttrColor(R.attr.colorPrimary)));
        } else if (Const.REPEAT_ONE.equals(PMemS.get().getRepeat())) {
            mRepeatButton.setIconResource(R.drawable.ic_baseline_repeat_one);
            mRepeatButton.setIconTint(ColorStateList.valueOf(getAttrColor(R.attr.colorPrimary)));
        } else {
            mRepeatButton.setIconResource(R.drawable.ic_baseline_repeat_inactive);
            mRepeatButton.setIconTintResource(R.color.colorControlPaneGreyTint);
        }

        String curMondaiName = Db.getInstance().getMondaiShu(mMondaiPos.getMondaiShu()).getName();
        String questionName = Db.getInstance().getMondaiName(mMondaiPos);
        BookmarkService bookmarkService = new BookmarkService();
        boolean isBookmarked = bookmarkService.checkBookmark(curMondaiName, questionName);

        mBookmarkButton.setIconResource(isBookmarked ? R.drawable.ic_bookmark : R.drawable.ic_bookmark_border);
        mBookmarkButton
                .setIconTint(
                        isBookmarked ? ColorStateList.valueOf(getAttrColor(R.attr.colorSecondary)) : ColorStateList.valueOf(getAttrColor(R.attr.colorOnSurface)));
    }

    /**
     * Resolves a theme attribute to a colour value, returning 0 when no context is attached.
     */
    private int getAttrColor(int attrId) {
        Context context = getContext();
        if (context == null) {
            return 0;
        }
        TypedValue typedValue = new TypedValue();
        Resources.Theme theme = context.getTheme();
        theme.resolveAttribute(attrId, typedValue, true);

        return typedValue.data;
    }


    /**
     * ms を「秒」に変換する...
     *
     * @param milliSeconds
     * @return ミリ秒を秒に直した場合の「秒」の部分
     */
    private int secondFromMillisecond(int milliSeconds) {
        // The seconds part of a duration: 125000 ms is 125 s, and 125 % 60 gives 5.
        return (milliSeconds / 1000) % 60;
    }

    /**
     * ms を「分」に変換する...
     *
     * @param milliSeconds
     * @return ミリ秒を「分」に直した時の「分」の部分
     */
    private int minuteFromMillisecond(int milliSeconds) {
        // The whole minutes: 125000 ms is 125 s, and 125 / 60 gives 2.
        return (milliSeconds / 1000) / 60;
    }


    /*
     * 台本クリック時の動作に関連した処理・メソッド
     */
    @Override
    public void onClickScript(Script script) {
        if (mPlayer == null) {
            return;
        }

        // Jumps to the tapped line's timing and refreshes the labels at once, instead of waiting
        // up to 500 ms for the next loop.
        mPlayer.seekTo(script.getTiming());
        updateProgress();
    }

    @Override
    public void onRequestGgTranslate(String script) {
        if (mLanguageVM == null || mLanguageVM.getLanguage().getValue() == null) {
            return;
        }

        // Null when the stub could not be inflated; the request is then dropped without showing
        // anything.
        TranslateBoxView translateBoxView = getTranslateBoxView();
        if (translateBoxView == null) {
            return;
        }

        translateBoxView.doTranslateText(script, mLanguageVM.getLanguage().getValue());
        translateBoxView.show();

        if (mFirebaseAnalytics != null) {
            Bundle params = new Bundle();
            params.putString("text", script);
            // Logs the requested text under the event name of this callback.
            mFirebaseAnalytics.logEvent("onRequestGgTranslate", params);
        }
    }


    /*
     * 翻訳や説明など、表示が必要な要素を表示させる処理・メソッド
     */


    private TranslateBoxView getTranslateBoxView() {
        // A ViewStub can be inflated only once, so the box is cached; a failed inflation is logged
        // and null is returned.
        if (mTranslateBox == null) {
            try {
                mTranslateBox = (TranslateBoxView) mTranslateBoxViewStub.inflate();
            } catch (Exception e) {
                Log.w(TAG, "getTranslateBoxView", e);
            }
        }
        return mTranslateBox;
    }


    /**
     * オフライン辞書関連
     */

    private final OnOfflineDictActionListener mOfflineDictActionListener = word -> onRequestExplain(word);

    private OfflineDictBoxView getOfflineDictBoxView() {
        if (mOfflineDictBoxView == null) {
            try {
                // The listener is attached only on first inflation; the cached box keeps it on
                // later calls.
                mOfflineDictBoxView = (OfflineDictBoxView) mOfflineBoxViewStub.inflate();
                mOfflineDictBoxView.setListener(mOfflineDictActionListener);
            } catch (Exception e) {
                Log.w(TAG, "getOfflineDictBoxView", e);
            }
        }
        return mOfflineDictBoxView;
    }

    /**
     * 解説関連
     */

    @Override
    public void onRequestDictLookup(String word) {
        if (mLanguageVM == null) {
            return;
        }
        // The language is captured before the asynchronous search, and the localised label is set
        // only when it was non-null.
        String language = mLanguageVM.getLanguage().getValue();

        Dict.search(
                word, mLanguageVM.getLanguage().getValue(),
                (data, base) -> {
                    FragmentActivity activity = getActivity();
                    // Results arriving after the fragment has left its activity are dropped.
                    if (activity == null) {
                        return;
                    }
                    mOfflineDictBoxView = getOfflineDictBoxView();
                    mOfflineDictBoxView.setContent(word, data, base);
                    if (language != null) {
                        ((TextView) mOfflineDictBoxView.findViewById(R.id.lblOfflineExplain)).setText(Langs.get(Langs.offline_box_label_detail_explain, language));
                    }
                    mOfflineDictBoxView.show();
                }
        );

        if (mFirebaseAnalytics != null) {
            Bundle params = new Bundle();
            params.putString("text", word);
            mFirebaseAnalytics.logEvent("onRequestDictLookup", params);
        }
    }

    /**
     * fetch explanation from internet for word or question
     *
     * @param text word or question
     */
    @Override
    public void onRequestExplain(String text) {
        if (text == null || mLanguageVM == null || mLanguageVM.getLanguage().getValue() == null) {
            return;
        }

        // The box is shown at once with a "..." placeholder and then filled with the fetched text;
        // a null result shows a fixed error message.
        mExplainBoxView = getExplainBoxView();
        mExplainBoxView.setContent(text, "...", true);
        mExplainBoxView.show();

        Utils.fetchExplain(text, mLanguageVM.getLanguage().getValue(), explain -> {
            FragmentActivity activity = getActivity();
            // The fetch result is dropped when the fragment is no longer in an activity.
            if (activity == null) {
                return;
            }
            mExplainBoxView = getExplainBoxView();
            mExplainBoxView.setContent(
                    text,
                    explain == null ? "Unexpected Error. Please Try Again Later." : explain,
                    false
            );
            mExplainBoxView.show();
        });
    }

    /**
     * Same inflate-once caching as the other boxes.
     */
    private ExplainBoxView getExplainBoxView() {
        if (mExplainBoxView == null) {
            try {
                mExplainBoxView = (ExplainBoxView) mExplainBoxViewStub.inflate();
            } catch (Exception e) {
                Log.w(TAG, "getExplainBoxView", e);
            }
        }
        return mExplainBoxView;
    }


    /**
     * Always dismisses the dialog, but asks the activity for the summary only on the positive
     * button and only while a listener is attached.
     */
    private final DialogInterface.OnClickListener mGotoSummaryClickHandler = (dialog, which) -> {
        dialog.dismiss();
        if (mListener == null) {
            return;
        }
        if (which == DialogInterface.BUTTON_POSITIVE) {
            // Passes the title view as the transition target and the current collection index,
            // with false for the last argument.
            mListener.requestSummary(
                    mTitle,  // transition anim target
                    mMondaiPos.getMondaiShu(),  // 問題集
                    false  // 閲覧モード
            );
        }
    };


    /**
     * Restricts the mode argument of newInstance to the two declared constants.
     */
    @IntDef({MODE_CONTINUOUS, MODE_VIEW_ONE})
    @interface ViewMode {
    }
}
