/*
 * Checks that on a 360dp by 740dp phone in the dark theme the top screen's share label is drawn
 * light and the question screen's playback controls fit and can be tapped. The dark theme is
 * stored before the activity is built, so start-up already uses it.
 */
package obdalor.jlptv2listening;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import obdalor.jlptv2listening.db.MondaiPos;
import obdalor.jlptv2listening.screen.MainActivity;
import obdalor.jlptv2listening.util.PMemS;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h740dp")
public class NarrowScreenTest extends HostTestBase {

    @Test
    public void darkQuestionScreenFitsAPhoneAndStaysReadable() throws Exception {
        PMemS.get().setIsDarkTheme(true);
        installSet("e201007");
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        int shareText = ((TextView) activity.findViewById(R.id.share_button)).getCurrentTextColor();
        // A luminance above 0.5 means a light text colour, which is what stays readable on the
        // dark background.
        assertTrue(Color.luminance(shareText) > 0.5f);

        activity.onPractiseSelectMondai(null, new MondaiPos(0, 0));
        run(1000);
        int[] controls = {R.id.repeat, R.id.previous, R.id.replay5, R.id.play, R.id.forward5, R.id.next, R.id.btnSpeed};
        // Each control must be at least 48 wide and end at or before 360, the width set by the
        // qualifier, so no control is squeezed or pushed off the right edge.
        for (int id : controls) {
            View control = activity.findViewById(id);
            assertTrue(control.getWidth() >= 48 && control.getRight() <= 360);
        }
        // the script pane covers the answers behind it
        assertEquals(255, Color.alpha(((ColorDrawable) activity.findViewById(R.id.scriptContainerPane).getBackground()).getColor()));
    }
}
