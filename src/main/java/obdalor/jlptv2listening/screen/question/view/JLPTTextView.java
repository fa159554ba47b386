/*
 * A text view whose text selection menu is replaced by the app's own menu, holding translate and
 * dictionary lookup actions. On either action the selected substring is cut from the text and the
 * menu is closed. The substring then goes to the listener given to setListener; with no listener
 * the request is dropped.
 */
package obdalor.jlptv2listening.screen.question.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuItem;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.widget.TextViewCompat;

import obdalor.jlptv2listening.R;
import obdalor.jlptv2listening.screen.question.OnRequestTranslateListener;

public class JLPTTextView extends AppCompatTextView implements ActionMode.Callback {
    private OnRequestTranslateListener listener;

    public JLPTTextView(Context context) {
        super(context);
    }

    public JLPTTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public JLPTTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setListener(OnRequestTranslateListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Registers this view as its own selection callback once inflated, so instances built in
        // code without inflation do not get the custom menu.
        TextViewCompat.setCustomSelectionActionModeCallback(this, this);
    }

    @Override
    public boolean onCreateActionMode(ActionMode mode, Menu menu) {
        // Returning true lets the selection menu open with the inflated items.
        mode.getMenuInflater().inflate(R.menu.text_select_menu, menu);
        return true;
    }

    @Override
    public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
        // False tells the framework the menu needs no update after it is created.
        return false;
    }

    @Override
    public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
        if (item.getItemId() == R.id.action_translate) {
            // Takes the text between the selection bounds; a selection from 2 to 5 yields the
            // three characters at 2, 3 and 4.
            CharSequence selText = this.getText().subSequence(
                    this.getSelectionStart(),
                    this.getSelectionEnd()
            );
            // Ending the action mode closes the selection menu before the listener handles the
            // text.
            mode.finish();
            if (listener != null) listener.onRequestGgTranslate(selText.toString());
            return true;
        } else if (item.getItemId() == R.id.action_lookup) {
            CharSequence selText = this.getText().subSequence(
                    this.getSelectionStart(),
                    this.getSelectionEnd()
            );
            mode.finish();
            if (listener != null) listener.onRequestDictLookup(selText.toString());
            return true;
        }
        // Other items are not handled here and fall back to the framework.
        return false;
    }

    @Override
    public void onDestroyActionMode(ActionMode mode) {
    }
}
