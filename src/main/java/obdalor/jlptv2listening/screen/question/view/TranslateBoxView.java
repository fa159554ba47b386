/*
 * Panel that shows a Google Translate page for Japanese text inside a WebView. doTranslateText
 * builds the page address with Japanese as the source, the given target language and the
 * URL-encoded text, then loads it. show makes the panel visible and its close button hides it.
 */
package obdalor.jlptv2listening.screen.question.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.webkit.WebView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import obdalor.jlptv2listening.R;

public class TranslateBoxView extends ConstraintLayout {
    private static final String TAG = "TranslateBoxView";

    private WebView mTranslateWV;

    public TranslateBoxView(@NonNull Context context) {
        super(context);
    }

    public TranslateBoxView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public TranslateBoxView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // config the translate WebView instance
        mTranslateWV = findViewById(R.id.translateWebView);
        // The translate page relies on JavaScript to render its result.
        mTranslateWV.getSettings().setJavaScriptEnabled(true);

        View closeButton = findViewById(R.id.closeTranslateBoxButton);
        closeButton.setOnClickListener(v -> hide());
    }

    public void doTranslateText(String text, String target) {
        try {
            // URLEncoder turns spaces into '+' and other non-ASCII characters into percent-encoded
            // UTF-8 bytes, so text with spaces or kana stays intact in the address.
            mTranslateWV.loadUrl("https://translate.google.com/#view=home&op=translate&sl=ja&tl=" + target + "&text=" + URLEncoder.encode(text, "utf-8"));
        } catch (UnsupportedEncodingException e) {
            Log.w(TAG, "doTranslateText", e);
        }
    }

    public void show() {
        this.setVisibility(VISIBLE);
    }

    private void hide() {
        this.setVisibility(GONE);
    }
}
