/*
 * Runs the app's top menu screen. It binds its views, gets billing, loading and language view
 * models scoped to the activity, and observes them to drive the remove-ads button, a loading
 * overlay and the translated labels. When the view is created and the extra data files are not
 * ready, it extracts "commondata.zip" from the installed "commondata" module's assets in a
 * background task, showing progress on the overlay. Clicks on the cards go to the host activity's
 * listener, and the other buttons handle rating, sharing, the license and privacy pages, the
 * language choice and the dark theme. onCreateView must fill the view fields before onViewCreated
 * uses them.
 */
package obdalor.jlptv2listening.screen.top;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetManager;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.ViewModelProvider;

import com.android.billingclient.api.ProductDetails;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.card.MaterialCardView;
import com.google.android.play.core.splitinstall.SplitInstallManager;
import com.google.android.play.core.splitinstall.SplitInstallManagerFactory;
import com.squareup.picasso.Picasso;

import java.io.InputStream;

import obdalor.jlptv2listening.Const;
import obdalor.jlptv2listening.Db;
import obdalor.jlptv2listening.R;
import obdalor.jlptv2listening.Utils;
import obdalor.jlptv2listening.language.Langs;
import obdalor.jlptv2listening.language.LanguageVM;
import obdalor.jlptv2listening.screen.BaseFragment;
import obdalor.jlptv2listening.screen.LicenseActivity;
import obdalor.jlptv2listening.screen.OnFragmentActionListener;
import obdalor.jlptv2listening.screen.billing.BillingVM;
import obdalor.jlptv2listening.util.ExtractZipTask;
import obdalor.jlptv2listening.util.PMemS;

public class TopFragment extends BaseFragment {
    private static final String TAG = "Top";

    private Button mShareButton, mRateButton, mLanguageSettingButton;
    private TextView mPractiseLabel, mPractiseSubLabel, mExamLabel, mExamSubLabel;

    /**
     * Set in onAttach only when the host context implements the listener; otherwise it stays null
     * and the card clicks do nothing.
     */
    private OnFragmentActionListener mActionListener;
    private MaterialButton mRemoveAdsButton;
    private AppCompatTextView mAdsMessage;
    private ProgressBar mFirstLaunchExtractProgressBar;
    /**
     * Holds the running extraction; onDoneExtract sets it back to null.
     */
    private ExtractZipTask mExtractTask = null;
    private View mExtractingScreen;

    /**
     * Product details from the last billing status 0; startPurchaseFlow does nothing while this is
     * null.
     */
    private ProductDetails mSkuDetails;

    private TopVM mTopVM;
    private LanguageVM mLanguageVM;
    private BillingVM mBillingVM;
    private CompoundButton mDarkThemeSwitch;

    public static TopFragment newInstance() {
        return new TopFragment();
    }

    public TopFragment() {
        // Required empty public constructor
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof OnFragmentActionListener) {
            mActionListener = (OnFragmentActionListener) context;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState) {
        // Passing false for attachToRoot leaves attaching to the fragment manager; the view
        // lookups below must finish before onViewCreated reads these fields.
        final View result = inflater.inflate(R.layout.fragment_top, container, false);

        mExtractingScreen = result.findViewById(R.id.loadingScreen);
        mFirstLaunchExtractProgressBar = result.findViewById(R.id.firstTimeExtractingProgressBar);
        mAdsMessage = result.findViewById(R.id.ads_message);
        mRemoveAdsButton = result.findViewById(R.id.remove_ads_btn);
        mRateButton = result.findViewById(R.id.rate_button);
        mShareButton = result.findViewById(R.id.share_button);
        mDarkThemeSwitch = result.findViewById(R.id.swtDarkTheme);
        mLanguageSettingButton = result.findViewById(R.id.btnLanguage);
        mPractiseLabel = result.findViewById(R.id.labelPractise);
        mPractiseSubLabel = result.findViewById(R.id.subLabelPractise);
        mExamLabel = result.findViewById(R.id.labelExam);
        mExamSubLabel = result.findViewById(R.id.subLabelExam);

        return result;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Scoping the view models to the activity shares them with the activity's other fragments
        // and keeps their state when this fragment's view is rebuilt.
        final FragmentActivity activity = getActivity();
        if (activity != null) {
            mBillingVM = new ViewModelProvider(activity).get(BillingVM.class);
            mTopVM = new ViewModelProvider(activity).get(TopVM.class);
            mLanguageVM = new ViewModelProvider(activity).get(LanguageVM.class);
            // doObserveVM dereferences all three view models, so it must run after they are
            // assigned.
            doObserveVM();
        }
        // Runs on every view creation; the method itself skips work when the files are ready or an
        // extraction is already showing.
        requestCheckAndExtractAdditionalFiles();

        mRemoveAdsButton.setOnClickListener(v -> startPurchaseFlow());
        mRateButton.setOnClickListener(v -> {
            final FragmentActivity a = getActivity();
            if (a != null)
                Utils.openRateApp(a);
        });

        mShareButton.setOnClickListener(v -> {
            final FragmentActivity a = getActivity();
            if(a != null)
                Utils.shareApp(a);
        });

        MaterialCardView cardLearn = view.findViewById(R.id.cardPractise);
        MaterialCardView cardDoExam = view.findViewById(R.id.cardExam);
        MaterialCardView cardBookmark = view.findViewById(R.id.cardBookmark);

        cardLearn.setOnClickListener(v -> {
            if (mActionListener != null) {
                mActionListener.requestPractise(v);
            }
        });

        cardDoExam.setOnClickListener(v -> {
            if (mActionListener != null) {
                mActionListener.requestExam(v);
            }
        });

        cardBookmark.setOnClickListener(v -> {
            if (mActionListener != null) {
                mActionListener.requestBookmark(v);
            }
        });

        view.findViewById(R.id.btnLicense).setOnClickListener(v -> {
            final FragmentActivity a = getActivity();
            if (a != null) {
                startActivity(new Intent(a, LicenseActivity.class));
            }
        });
        view.findViewById(R.id.btnPrivacy).setOnClickListener(v -> {
            final String url = Const.PRIVACY_POLICY_URL;
            final Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            // startActivity throws when no installed app can open the URL, so the failure is only
            // logged instead of crashing the screen.
            try {
                startActivity(intent);
            } catch (Exception e) {
                Log.e(TAG, "Fail opening " + url, e);
            }
        });
        mLanguageSettingButton.setOnClickListener(this::handleChangeLanguageClick);

        // The switch is synced to the stored setting before the listener is attached, so this
        // setChecked call cannot trigger the restart dialog.
        if (mDarkThemeSwitch.isChecked() != PMemS.get().getIsDarkTheme()) {
            mDarkThemeSwitch.setChecked(PMemS.get().getIsDarkTheme());
        }
        mDarkThemeSwitch.setOnCheckedChangeListener(this::handleChangeCheckTheme);

        {
            final AppCompatImageView imgExam = view.findViewById(R.id.imgExam);
            // Picasso decodes the drawable and sets it on the image view.
            Picasso.get().load(R.drawable.img_exam).into(imgExam);
        }
        {
            final AppCompatImageView img = view.findViewById(R.id.imgPractise);
            Picasso.get().load(R.drawable.img_listen_to_music).into(img);
        }
    }

    /**
     * Reacts only when the new state differs from the stored one. The setting is saved at once,
     * even if the user then taps No, so it takes effect at the next start. The English texts are
     * kept when no language is known.
     */
    private void handleChangeCheckTheme(CompoundButton view, boolean isChecked) {
        if (PMemS.get().getIsDarkTheme() != isChecked) {
            PMemS.get().setIsDarkTheme(isChecked);
            String message = "Restart app to take effect";
            String yesBtnTxt = "Yes";
            String noBtnTxt = "No";

            LanguageVM lvm = mLanguageVM;
            if(lvm != null) {
                String lang = lvm.getLanguage().getValue();
                if (lang != null) {
                    message = Langs.get(Langs.top_restart_to_take_effect, lang);
                    yesBtnTxt = Langs.get(Langs.dialog_label_yes, lang);
                    noBtnTxt = Langs.get(Langs.dialog_label_no, lang);
                }
            }

            AlertDialog.Builder builder = new AlertDialog.Builder(view.getContext());
            builder.setMessage(message);

            builder.setPositiveButton(yesBtnTxt, (dialog, which) -> {
                final FragmentActivity activity = getActivity();
                if(activity != null) {
                    // Finishing and then starting the same intent recreates the activity, so the
                    // new theme is applied at once.
                    activity.finish();
                    activity.startActivity(activity.getIntent());
                }
            });
            builder.setNegativeButton(noBtnTxt, null);

            builder.create().show();
        }
    }

    private void handleChangeLanguageClick(View v) {
        AlertDialog.Builder builder = new AlertDialog.Builder(v.getContext());
        builder.setTitle("Ngôn ngữ - 語言 - 语言 - 언어 - Language");
        // Both arrays are index-aligned: tapping item 3 ("한국어") sets "ko". The new value reaches
        // handleChangeLanguage through the language observer.
        final String[] displayLangOptions = new String[]{ "Tiếng Việt", "中文（繁體）", "中文（简体）", "한국어", "English" };
        final String[] langOptions = new String[]{ "vi", "zh-TW", "zh-CN", "ko", "en" };
        builder.setItems(displayLangOptions, (dialog, which) -> {
            final LanguageVM vm = mLanguageVM;
            if(vm == null) return;
            vm.setLanguage(langOptions[which]);
        });
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    /**
     * Needs both a live activity and product details from billing; until status 0 has arrived,
     * taps on the button are ignored.
     */
    private void startPurchaseFlow() {
        final FragmentActivity a = getActivity();
        if (a == null) return;
        if (mSkuDetails != null && mBillingVM != null) {
            mBillingVM.startPurchaseFlow(a, mSkuDetails);
        }
    }

    private void doObserveVM() {
        // Status 0 shows the button with the product, 2 shows the pending message, -1 and 1 hide
        // both views, and any other value changes nothing. All observers use the view lifecycle,
        // so they stop when the view is destroyed.
        mBillingVM.getAdsPurchaseLD().observe(getViewLifecycleOwner(), status -> {
            switch (status.getStatus()) {
                case 0:
                    showAdsButton(status.getSkuDetails());
                    break;
                case 2:
                    showPendingPurchaseMessage();
                    break;
                case -1:
                    showServiceUnavailableMessage();
                    break;
                case 1:
                    hideAdsButton();
                    break;
            }
        });

        // A true loading value shows the extraction overlay and false removes it from the layout.
        mTopVM.getLoadingLD().observe(getViewLifecycleOwner(), it ->
                mExtractingScreen.setVisibility(it ? View.VISIBLE : View.GONE));

        mLanguageVM.getLanguage().observe(getViewLifecycleOwner(), this::handleChangeLanguage);
    }

    private void handleChangeLanguage(String lang) {
        // Returns without changes unless every label view has been bound.
        if(anyNull(mShareButton, mRateButton, mLanguageSettingButton,
                mPractiseLabel, mPractiseSubLabel,
                mExamLabel, mExamSubLabel)) return;

        mShareButton.setText(Langs.get(Langs.top_share, lang));
        mRateButton.setText(Langs.get(Langs.top_rate, lang));
        mLanguageSettingButton.setText(Langs.get(Langs.top_language_setting_button, lang));
        mPractiseLabel.setText(Langs.get(Langs.top_label_go_to_practise, lang));
        mPractiseSubLabel.setText(Langs.get(Langs.top_sub_label_go_to_practise, lang));
        mExamLabel.setText(Langs.get(Langs.top_label_go_to_exam, lang));
        mExamSubLabel.setText(Langs.get(Langs.top_sub_label_go_to_exam, lang));
    }

    private void showServiceUnavailableMessage() {
        mAdsMessage.setVisibility(View.INVISIBLE);
        mRemoveAdsButton.setVisibility(View.INVISIBLE);
    }

    /**
     * With null details the button keeps its current text and visibility, but mSkuDetails is still
     * set to null, so purchases are blocked. A missing one-time offer shows ".." in place of the
     * price.
     */
    private void showAdsButton(ProductDetails skuDetails) {
        if (skuDetails != null) {
            ProductDetails.OneTimePurchaseOfferDetails p = skuDetails.getOneTimePurchaseOfferDetails();
            mRemoveAdsButton.setText(
                    mRemoveAdsButton.getContext().getString(
                            R.string.quick_access_ads_btn_label,
                            skuDetails.getTitle(),
                            p == null ? ".." : p.getFormattedPrice()
                    )
            );
            mAdsMessage.setVisibility(View.INVISIBLE);
            mRemoveAdsButton.setVisibility(View.VISIBLE);
        }
        mSkuDetails = skuDetails;
    }

    private void showPendingPurchaseMessage() {
        mAdsMessage.setText(R.string.quick_access_ads_msg_pending_purchase);
        mAdsMessage.setVisibility(View.VISIBLE);
        mRemoveAdsButton.setVisibility(View.INVISIBLE);
    }

    private void hideAdsButton() {
        mAdsMessage.setVisibility(View.INVISIBLE);
        mRemoveAdsButton.setVisibility(View.INVISIBLE);
    }

    /**
     * Asks billing for the purchase state again each time the screen resumes, for example after
     * returning from a purchase flow.
     */
    @Override
    public void onResume() {
        super.onResume();
        if(mBillingVM != null) mBillingVM.queryPurchase();
    }

    private void requestCheckAndExtractAdditionalFiles() {
        // Ready files need no extraction, so any loading state left over is cleared.
        if (Db.getInstance().allAdditionalFileReady()) {
            mTopVM.hideLoading();
            return;
        }
        // The activity's view model outlives a recreated screen, so a shown loading state means
        // an extraction is still running and will hide it when done.
        if (Boolean.TRUE.equals(mTopVM.getLoadingLD().getValue())) {
            return;
        }
        doExtract();
    }

    /**
     * Returns without changing the loading state when there is no activity or the "commondata"
     * module is not installed.
     */
    private void doExtract() {
        final Activity ctx = getActivity();
        if (ctx == null) return;

        SplitInstallManager splitInstallManager = SplitInstallManagerFactory.create(ctx);
        if (!splitInstallManager.getInstalledModules().contains("commondata")) {
            return;
        }

        // The loading state is set before the task starts, so a rebuilt view sees it and does not
        // start a second extraction.
        mTopVM.showLoading();

        try {
            final String pkg = ctx.getPackageName();
            // A context for the app's own package exposes asset files, including those of
            // installed split modules, through its asset manager.
            final Context remoteContext = ctx.createPackageContext(pkg, 0);
            final AssetManager assets = remoteContext.getAssets();
            assets.list(".");
            final InputStream additionalDataZipFileInputStream = assets.open("commondata.zip");


            // The listener clears the overlay, the loading state and the task field when the task
            // finishes, whether or not errorState is set.
            mExtractTask = new ExtractZipTask(new ExtractZipTask.OnDoneExtractListener() {
                @Override
                public void onDoneExtract(boolean errorState) {
                    mExtractingScreen.setVisibility(View.GONE);
                    mTopVM.hideLoading();
                    mExtractTask = null;
                }

                @Override
                public void onExtractInProgress(int currentProgress) {
                    // The bar's maximum is the number of entries in Const.ADDITIONAL_FILES, so
                    // currentProgress is shown against that count: with 8 entries, a progress of 2
                    // fills a quarter of the bar.
                    mFirstLaunchExtractProgressBar.setMax(Const.ADDITIONAL_FILES.size());
                    mFirstLaunchExtractProgressBar.setProgress(currentProgress);
                }
            }, additionalDataZipFileInputStream);

            mExtractTask.execute();

        } catch (Exception e) {
            Log.e(TAG, "Error doing extract", e);
            // Nothing is extracting; the loading observer hides the overlay.
            mTopVM.hideLoading();
        }
    }
}
