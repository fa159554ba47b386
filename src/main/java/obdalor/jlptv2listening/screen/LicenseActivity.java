/*
 * Shows the app's license text from the asset license.html in a full-screen, edge-to-edge activity
 * whose close button finishes it. It first tries to inflate a web view layout and load the asset
 * by URL. If that inflation throws, it falls back to a text view filled with the same file read
 * through loadFromAsset and rendered by Html.fromHtml.
 */
package obdalor.jlptv2listening.screen;

import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.activity.EdgeToEdge;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;

import obdalor.jlptv2listening.R;

public class LicenseActivity extends AppCompatActivity {

    private static final String TAG = "LicenseActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Edge-to-edge lets the window draw behind the system bars; setupInsetView then pushes the
        // marker views clear of them.
        EdgeToEdge.enable(this);
        setContentView(R.layout.activity_license);
        setupInsetView();

        findViewById(R.id.btnClose).setOnClickListener((v)->this.finish());
        FrameLayout webViewWrapper = findViewById(R.id.webViewWrapper);
        View view = null;
        try{
            // Inflated with attachToRoot false so the wrapper can be cleared first and the view
            // added by hand; any inflation exception leaves view null and selects the text
            // fallback.
            view = LayoutInflater.from(this).inflate(R.layout.layout_license_webview, webViewWrapper, false);
        }catch (Exception ex){
            Log.d(TAG, "onCreate", ex);
        }
        if(view!=null){
            webViewWrapper.removeAllViews();
            webViewWrapper.addView(view);
            // The cast assumes the root of layout_license_webview is the WebView itself.
            WebView webView = (WebView) view;
            webView.loadUrl("file:///android_asset/license.html");
        }else{
            TextView textView = (TextView) LayoutInflater.from(this).inflate(R.layout.layout_license_text_view, webViewWrapper, false);
            webViewWrapper.removeAllViews();
            webViewWrapper.addView(textView);
            String text = loadFromAsset("license.html");
            // If reading fails, loadFromAsset returns whatever it read before the error, possibly
            // an empty string, so the text view shows partial or blank text rather than crashing.
            textView.setText(Html.fromHtml(text));
        }

    }

    /**
     * Reads an asset line by line and re-appends "\n" after every line, the last included. For
     * example, "a\r\nb" becomes "a\nb\n". Decoding uses the platform default charset. Any
     * exception is logged and the text gathered so far is returned.
     */
    private String loadFromAsset(String file){
        StringBuilder result = new StringBuilder();
        // The nested try-with-resources blocks close the reader, stream reader and stream in
        // reverse order of opening, even on error.
        try(InputStream is = getAssets().open(file)){
            try(InputStreamReader isr = new InputStreamReader(is)){
                try(BufferedReader br = new BufferedReader(isr)){
                    String line = br.readLine();
                    while(line!=null){
                        result.append(line).append("\n");
                        line = br.readLine();
                    }
                }
            }
        }catch(Exception ex){
            Log.d(TAG, "loadFromAsset", ex);
        }

        return result.toString();
    }

    /**
     * Same margin logic as the fragment base class, applied to this activity's own marker views:
     * the top marker takes the system bar top inset and the bottom anchor the bottom inset.
     */
    private void setupInsetView(){
        View insetTop = findViewById(R.id.insetTop);
        View insetBottomAnchor = findViewById(R.id.insetBottomAnchor);
        if(insetTop!=null) {
            ViewCompat.setOnApplyWindowInsetsListener(insetTop, (v, windowInsets)->{
                Insets insets = windowInsets.getInsets(WindowInsetsCompat.Type.systemBars());
                ViewGroup.MarginLayoutParams mlp = (ViewGroup.MarginLayoutParams) v.getLayoutParams();
                mlp.topMargin = insets.top;
                v.setLayoutParams(mlp);
                return windowInsets;
            });
        }
        if(insetBottomAnchor!=null) {
            ViewCompat.setOnApplyWindowInsetsListener(insetBottomAnchor, (v, windowInsets)->{
                Insets insets = windowInsets.getInsets(WindowInsetsCompat.Type.systemBars());
                ViewGroup.MarginLayoutParams mlp = (ViewGroup.MarginLayoutParams) v.getLayoutParams();
                mlp.bottomMargin = insets.bottom;
                v.setLayoutParams(mlp);
                return windowInsets;
            });
        }
    }

}
