/*
 * A frame around an answer mark whose image can be swapped by resource id. The first
 * AppCompatImageView child is found on the first setImageResource call and cached; if there is no
 * such child, the call does nothing and the search repeats next time.
 */
package obdalor.jlptv2listening.screen.question.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;

public class AnswerOptionView extends FrameLayout {
    private AppCompatImageView imageView;

    public AnswerOptionView(@NonNull Context context) {
        super(context);
    }

    public AnswerOptionView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public AnswerOptionView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
    }

    public void setImageResource(int res) {
        // The lookup is lazy, so it only needs the image child to exist by the first call, not at
        // construction.
        if (imageView == null) {
            for (int i = 0; i < this.getChildCount(); ++i) {
                View child = this.getChildAt(i);
                if (!(child instanceof AppCompatImageView)) continue;
                imageView = (AppCompatImageView) child;
                break;
            }
        }
        if (imageView != null) imageView.setImageResource(res);
    }
}
