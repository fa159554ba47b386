/*
 * Image view whose height is forced to its measured width, giving a square sized by the width the
 * parent allows.
 */
package obdalor.jlptv2listening.screen.exam.view;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

public class HSquareImageView extends AppCompatImageView {
    public HSquareImageView(Context context) {
        super(context);
    }

    public HSquareImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public HSquareImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int w = getMeasuredWidth();
        // Replaces the height from super.onMeasure; a measured width of 300 px yields 300 by 300.
        setMeasuredDimension(w, w);
    }
}
