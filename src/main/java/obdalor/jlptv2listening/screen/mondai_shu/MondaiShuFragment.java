/*
 * Lists the questions of one set for practice. The set's position comes from the arguments, and
 * the title and rows come from Db. MondaiShuAdapter reports taps back through onSelectMondai,
 * which passes them on to the hosting activity.
 */
package obdalor.jlptv2listening.screen.mondai_shu;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import obdalor.jlptv2listening.Db;
import obdalor.jlptv2listening.R;
import obdalor.jlptv2listening.db.MondaiPos;
import obdalor.jlptv2listening.screen.BaseFragment;
import obdalor.jlptv2listening.screen.OnFragmentActionListener;

/**
 * Practise list of one set's questions. A tap opens the question.
 */
public class MondaiShuFragment extends BaseFragment implements OnSelectMondaiListener {
    private static final String ARG_MONDAI_SHU = "mondai_shu";

    private OnFragmentActionListener mListener;

    /**
     * The index travels in the arguments, so it is restored when the system recreates the
     * fragment.
     */
    public static MondaiShuFragment newInstance(int mondaiShuIndex) {
        MondaiShuFragment fragment = new MondaiShuFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_MONDAI_SHU, mondaiShuIndex);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // Taps reach the activity only if it implements OnFragmentActionListener.
        if (context instanceof OnFragmentActionListener) {
            mListener = (OnFragmentActionListener) context;
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Dropped on detach so that taps arriving afterwards go nowhere.
        mListener = null;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        int mondaiShuIndex = requireArguments().getInt(ARG_MONDAI_SHU);
        View view = inflater.inflate(R.layout.fragment_mondai_shu, container, false);
        ((TextView) view.findViewById(R.id.txtTitle)).setText(Db.getInstance().getMondaiShu(mondaiShuIndex).getName());
        RecyclerView rv = view.findViewById(R.id.recyclerView);
        rv.setLayoutManager(new LinearLayoutManager(container.getContext()));
        rv.addItemDecoration(new DividerItemDecoration(rv.getContext(), DividerItemDecoration.VERTICAL));
        // The fragment itself is the adapter's tap callback.
        rv.setAdapter(new MondaiShuAdapter(this, mondaiShuIndex));
        return view;
    }

    @Override
    public void onSelectMondai(View mondaiItemView, MondaiPos pos) {
        // mListener is null when the host lacks the interface or after detach, and the tap is then
        // ignored.
        if (mListener != null) {
            mListener.onPractiseSelectMondai(mondaiItemView, pos);
        }
    }
}
