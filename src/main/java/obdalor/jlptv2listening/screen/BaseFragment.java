/*
 * Base class for screens hosted by an activity that implements OnFragmentActionListener. On start
 * it reports itself to that host. When its view is created, it connects an optional back button to
 * the host's requestBack and offsets optional inset views by the system bar sizes. The host is
 * found by checking whether getContext() is an OnFragmentActionListener, so under any other host
 * these callbacks are skipped without error.
 */
package obdalor.jlptv2listening.screen;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.fragment.app.Fragment;

import obdalor.jlptv2listening.R;

public class BaseFragment extends Fragment {

    @Override
    public void onStart() {
        super.onStart();
        // The instanceof test also covers a null context, since null is never an instance of
        // anything, so a detached fragment simply skips the report.
        Context context = getContext();
        if(context instanceof OnFragmentActionListener){
            OnFragmentActionListener rootActivity = (OnFragmentActionListener) context;
            rootActivity.onFragmentStarted(this);
        }
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Both view lookups are optional: a layout without R.id.insetTop, R.id.insetBottomAnchor
        // or R.id.btnBack gets no inset handling or back button wiring, and nothing throws.
        setupInsetView(view);
        View btnBack = view.findViewById(R.id.btnBack);
        if(btnBack!=null){
            btnBack.setOnClickListener((v)->{
                // The context is read at click time rather than captured here; if the fragment has
                // been detached by then, getContext() returns null and the click does nothing.
                Context context = getContext();
                if(context instanceof OnFragmentActionListener){
                    OnFragmentActionListener rootActivity = (OnFragmentActionListener) context;
                    rootActivity.requestBack();
                }
            });
        }
    }

    /**
     * Sets insetTop's top margin to the system bar top inset and insetBottomAnchor's bottom margin
     * to the bottom inset, so content clears edge-to-edge bars. For example, a 63 px status bar
     * gives topMargin = 63. The cast requires the parent layout's params to support margins. The
     * insets are returned unconsumed so other views still receive them.
     */
    private void setupInsetView(View v){
        View insetTop = v.findViewById(R.id.insetTop);
        View insetBottomAnchor = v.findViewById(R.id.insetBottomAnchor);
        if(insetTop!=null) {
            ViewCompat.setOnApplyWindowInsetsListener(insetTop, (view, windowInsets)->{
                Insets insets = windowInsets.getInsets(WindowInsetsCompat.Type.systemBars());
                ViewGroup.MarginLayoutParams mlp = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
                mlp.topMargin = insets.top;
                view.setLayoutParams(mlp);
                return windowInsets;
            });
        }
        if(insetBottomAnchor!=null) {
            ViewCompat.setOnApplyWindowInsetsListener(insetBottomAnchor, (view, windowInsets)->{
                Insets insets = windowInsets.getInsets(WindowInsetsCompat.Type.systemBars());
                ViewGroup.MarginLayoutParams mlp = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
                mlp.bottomMargin = insets.bottom;
                view.setLayoutParams(mlp);
                return windowInsets;
            });
        }
    }

    /**
     * Returns true at the first null argument and false when none is null; an empty argument list
     * also yields false.
     */
    protected boolean anyNull(Object... os){
        for(Object o : os){
            if(o ==null){
                return true;
            }
        }
        return false;
    }

}
