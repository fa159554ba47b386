/*
 * Shows the list of mondai shu with download controls, and lets the user open only those whose
 * data is ready. The fragment owns a SplitInstallManager and passes its session updates to an
 * activity-scoped MondaiShuVM, which turns them into per-item ready states. The view model's
 * LiveData then feeds MondaiShuListAdapter and the nothing-downloaded notice. The scan for queued
 * downloads runs only between onResume and onPause, while the install listener stays registered
 * from onAttach to onDetach. Both depend on the view model and manager created in onAttach.
 */
package obdalor.jlptv2listening.screen.all_mondai_shu;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.play.core.splitinstall.SplitInstallManager;
import com.google.android.play.core.splitinstall.SplitInstallManagerFactory;
import com.google.android.play.core.splitinstall.SplitInstallSessionState;
import com.google.android.play.core.splitinstall.SplitInstallStateUpdatedListener;
import com.google.android.play.core.splitinstall.model.SplitInstallSessionStatus;

import java.util.List;

import obdalor.jlptv2listening.R;
import obdalor.jlptv2listening.language.Langs;
import obdalor.jlptv2listening.language.LanguageVM;
import obdalor.jlptv2listening.screen.BaseFragment;
import obdalor.jlptv2listening.screen.OnFragmentActionListener;
import obdalor.jlptv2listening.screen.all_mondai_shu.view.MondaiShuListItemView;
import obdalor.jlptv2listening.screen.summary.SummaryClickListener;

public class AllMondaiShuFragment extends BaseFragment {
    /**
     * Values for the "from" argument. The adapter hides the summary button only for FROM_EXAM, so
     * any other value acts like practise mode.
     */
    public static final int FROM_PRACTISE = 0;
    public static final int FROM_EXAM = 1;
    private static final String ARG_FROM = "from";
    /**
     * Request code passed with the Play confirmation dialog when a module install needs user
     * approval.
     */
    private static final int INSTALL_MODULE_REQUEST_CODE = 1101;
    private static final String TAG = "AllMondaiShu";

    private TextView mTitleLabel;
    private TextView mNothingDownloadedNotice;
    private MondaiShuListAdapter mAdapter;

    private MondaiShuVM mViewModel;
    private OnFragmentActionListener mListener;
    private SplitInstallManager installManager;

    /**
     * Row tap handler. It opens a mondai shu only when its ready state is WAITING, which
     * MondaiShuVM sets after a successful extraction or at load when the data is already complete.
     * Taps are ignored if states have not loaded yet or the index lies beyond the state list.
     */
    private final View.OnClickListener mOnMondaiShuClick = view -> {
        if (view instanceof MondaiShuListItemView) {
            int mondaiShuIndex = ((MondaiShuListItemView) view).getMondaiShuIndex();
            if (mViewModel != null) {
                List<ReadyState> readyState = mViewModel.getReadyState().getValue();
                if (readyState != null) {
                    if (readyState.size() > mondaiShuIndex
                            && readyState.get(mondaiShuIndex).getState() == MondaiShuVM.WAITING) {
                        if (mListener != null) {
                            mListener.onSelectMondaiShu(view, mondaiShuIndex);
                        }
                    }
                }
            }
        }
    };
    /**
     * Summary taps go straight to the host with true as the third argument. Nothing is checked
     * against the ready state.
     */
    private final SummaryClickListener mOnSummaryClick = (view, mondaiShuIndex) -> {
        if (mListener != null) mListener.requestSummary(view, mondaiShuIndex, true);
    };

    /**
     * Receives every install session update for this manager. A session that needs user approval
     * opens the Play confirmation dialog. All other statuses go to the view model, which maps
     * downloading, installed, canceled and failed sessions onto item states.
     */
    private final SplitInstallStateUpdatedListener splitInstallStateUpdatedListener = new SplitInstallStateUpdatedListener() {
        @Override
        public void onStateUpdate(SplitInstallSessionState splitInstallSessionState) {
            if (splitInstallSessionState.status() == SplitInstallSessionStatus.REQUIRES_USER_CONFIRMATION) {
                try {
                    installManager.startConfirmationDialogForResult(splitInstallSessionState,
                            requireActivity(), INSTALL_MODULE_REQUEST_CODE);
                } catch (Exception e) {
                    // Failures to open the dialog, such as requireActivity throwing once detached,
                    // are only logged.
                    Log.d(TAG, String.valueOf(e));
                }
            } else {
                mViewModel.notifyDownloadStateUpdate(splitInstallSessionState);
            }
        }
    };

    /**
     * Download buttons only queue the item. The scan loop in MondaiShuVM starts the install on a
     * later pass, and only for items that were MISSING.
     */
    private final DownloadClickListener mDownloadClick = mondaiShuIndex -> {
        mViewModel.triggerStartDownloadModule(mondaiShuIndex);
    };

    @Override
    public void onResume() {
        super.onResume();
        // Starts the one-second scan loop that drives installs and extraction. It needs
        // installManager, which is set in onAttach.
        mViewModel.startScanDownload(getActivity(), installManager);
    }

    @Override
    public void onPause() {
        // Stopping first drops the view model's activity and manager references, so no new install
        // or extraction starts while paused.
        mViewModel.stopScanDownload();
        super.onPause();
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        if (context instanceof OnFragmentActionListener) {
            mListener = (OnFragmentActionListener) context;
        }
        // Scoped to the activity, so every fragment of that activity asking for MondaiShuVM gets
        // the same instance, and its states outlive a recreated fragment.
        mViewModel = new ViewModelProvider(requireActivity()).get(MondaiShuVM.class);
        installManager = SplitInstallManagerFactory.create(requireActivity());
        // Kept registered until onDetach, so session updates still reach the view model while
        // paused. notifyDownloadStateUpdate does not depend on the scan loop.
        installManager.registerListener(splitInstallStateUpdatedListener);
    }

    /**
     * Stores the mode in the arguments so it survives fragment recreation. Pass FROM_PRACTISE or
     * FROM_EXAM.
     */
    public static AllMondaiShuFragment newInstance(int from) {
        AllMondaiShuFragment fragment = new AllMondaiShuFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_FROM, from);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        installManager.unregisterListener(splitInstallStateUpdatedListener);
        mListener = null;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_all_mondai_shu, container, false);
        RecyclerView rcMondaiShuList = rootView.findViewById(R.id.mondaiShuRecycler);
        rcMondaiShuList.setLayoutManager(new LinearLayoutManager(container.getContext()));
        rcMondaiShuList.addItemDecoration(new DividerItemDecoration(rcMondaiShuList.getContext(), DividerItemDecoration.VERTICAL));

        // Missing arguments fall back to practise mode.
        int from = FROM_PRACTISE;
        if (getArguments() != null) {
            from = getArguments().getInt(ARG_FROM, FROM_PRACTISE);
        }
        mAdapter = new MondaiShuListAdapter(mOnMondaiShuClick, mOnSummaryClick, mDownloadClick, from);
        rcMondaiShuList.setAdapter(mAdapter);

        mTitleLabel = rootView.findViewById(R.id.txtTitle);
        mNothingDownloadedNotice = rootView.findViewById(R.id.txtNothingDownloadedNotice);
        return rootView;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Each posted list replaces the adapter's copy and redraws every row.
        mViewModel.getReadyState().observe(getViewLifecycleOwner(), readyState -> {
            mAdapter.setReadyState(readyState);
        });
        mViewModel.getIsNothingDownloaded().observe(getViewLifecycleOwner(), this::handleNothingDownloadedStatusChange);
        FragmentActivity activity = getActivity();
        if (activity != null) {
            // The language comes from another activity-scoped view model. Each change relabels the
            // title and the notice.
            LanguageVM languageVM = new ViewModelProvider(activity).get(LanguageVM.class);
            languageVM.getLanguage().observe(getViewLifecycleOwner(), this::handleChangeLanguage);
        }
    }

    /**
     * The notice is visible only while loadState found no ready item and nothing has reached
     * WAITING since.
     */
    private void handleNothingDownloadedStatusChange(Boolean isNothingDownloaded) {
        mNothingDownloadedNotice.setVisibility(isNothingDownloaded ? View.VISIBLE : View.GONE);
    }

    private void handleChangeLanguage(String lang) {
        if (anyNull(mTitleLabel, mNothingDownloadedNotice)) return;

        mTitleLabel.setText(Langs.get(Langs.all_mondai_shu_label_choose_one, lang));
        mNothingDownloadedNotice.setText(Langs.get(Langs.all_mondai_shu_notice_nothing_downloaded, lang));
    }
}
