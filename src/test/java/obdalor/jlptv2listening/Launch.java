package obdalor.jlptv2listening;

import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import obdalor.jlptv2listening.screen.MainActivity;

/**
 * The app's start (README): the host installs the package with its install-time module, launches
 * MainActivity as a launcher would, and prints the texts the first screen shows.
 */
@RunWith(RobolectricTestRunner.class)
public class Launch extends HostTestBase {
    @Test
    public void launch() {
        installWithCommonData();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        run(3000);
        print(activity.findViewById(R.id.mainFragmentContainer), "");
    }

    /** Play installs the install-time module commondata with the app. */
    static void installWithCommonData() {
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .getInternalMutablePackageInfo(RuntimeEnvironment.getApplication().getPackageName())
                .splitNames = new String[]{"commondata"};
    }

    private static void print(View view, String indent) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(indent + view.getClass().getSimpleName() + ": " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i), indent + "  ");
            }
        }
    }
}
