/*
 * Screen showing bookmarks in a RecyclerView, with a button that toggles edit mode. The fragment
 * owns the edit flag, saves it across recreation and pushes it to the adapter in
 * updateViewWithMode, which also sets the button label in the current language. Tapped bookmarks
 * go through onSelectMondai to the host activity when it implements OnFragmentActionListener. The
 * title follows the shared LanguageVM.
 */
package obdalor.jlptv2listening.screen.bookmark;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatButton;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import obdalor.jlptv2listening.R;
import obdalor.jlptv2listening.db.MondaiPos;
import obdalor.jlptv2listening.language.Langs;
import obdalor.jlptv2listening.language.LanguageVM;
import obdalor.jlptv2listening.screen.BaseFragment;
import obdalor.jlptv2listening.screen.OnFragmentActionListener;

public class BookmarkFragment extends BaseFragment implements OnSelectMondaiListener {
    private OnFragmentActionListener mListener;
    private BookmarkAdapter mAdapter;
    private AppCompatButton mEditButton;
    private TextView mTitleLabel;
    /**
     * Source of truth for edit mode; the adapter starts outside edit mode and is brought in line
     * on the next updateViewWithMode.
     */
    private boolean mEditMode = false;

    private LanguageVM mLanguageVM;

    private static final String STATE_EDIT_MODE = "edit mode";

    public static BookmarkFragment newInstance() {
        return new BookmarkFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Restored here because the adapter is rebuilt below; onResume then applies the restored
        // mode to it.
        if(savedInstanceState != null){
            mEditMode = savedInstanceState.getBoolean(STATE_EDIT_MODE, false);
        }

        View view = inflater.inflate(R.layout.fragment_bookmark, container, false);
        RecyclerView rv = view.findViewById(R.id.recyclerView);
        rv.setLayoutManager(new LinearLayoutManager(container.getContext()));
        rv.addItemDecoration(new DividerItemDecoration(rv.getContext(), DividerItemDecoration.VERTICAL));
        // A new adapter per view reloads the bookmarks, so the list is refreshed whenever the view
        // is recreated.
        this.mAdapter = new BookmarkAdapter(this);
        rv.setAdapter(this.mAdapter);

        this.mEditButton = view.findViewById(R.id.btnEdit);
        // The toggle takes effect at once, since the label and adapter are updated in the same
        // call.
        this.mEditButton.setOnClickListener((View btn) -> {
            mEditMode = !mEditMode;
            updateViewWithMode();
        });
        this.mEditButton.setVisibility(View.VISIBLE);

        this.mTitleLabel = view.findViewById(R.id.txtTitle);
        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mLanguageVM = new ViewModelProvider(requireActivity()).get(LanguageVM.class);
        // Observed with this view's lifecycle, so the callback is dropped with the view.
        mLanguageVM.getLanguage().observe(getViewLifecycleOwner(), this::handleChangeLanguage);
    }

    private void handleChangeLanguage(String language){
        if(anyNull(mTitleLabel)) return;
        mTitleLabel.setText(Langs.get(Langs.top_label_bookmark, language));
    }

    @Override
    public void onResume() {
        super.onResume();
        this.updateViewWithMode();
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean(STATE_EDIT_MODE, this.mEditMode);
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // A host that does not implement the listener leaves mListener null, and taps on bookmarks
        // are ignored.
        if (context instanceof OnFragmentActionListener) {
            mListener = (OnFragmentActionListener) context;
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    @Override
    public void onSelectMondai(View v, MondaiPos pos) {
        if(this.mListener != null){
            this.mListener.onPractiseSelectMondai(v, pos);
        }
    }

    /**
     * Does nothing until the button and LanguageVM exist and a language value is present, so
     * before that the label and adapter keep their previous state.
     */
    private void updateViewWithMode(){
        if(this.mEditButton != null && this.mLanguageVM != null) {
            String currentLang = mLanguageVM.getLanguage().getValue();
            if(currentLang == null) return;
            this.mEditButton.setText(this.mEditMode ?
                    Langs.get(Langs.bookmark_label_done, currentLang):
                    Langs.get(Langs.bookmark_label_edit, currentLang));
            // Calls into the adapter only when the mode differs, since setEditMode rebinds every
            // row.
            if(this.mAdapter.getEditMode() != this.mEditMode) this.mAdapter.setEditMode(this.mEditMode);
        }
    }
}
