/*
 * Checks the main screen on a fresh Robolectric start: placeholder texts, the no-data risk image,
 * and the semibold font on each of the six info buttons. Its text and image helpers are also
 * called by the other test classes to read views.
 */
package gr.dorvano.alexilio;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void firstStartShowsDefaultsAndInfoButtonsInOpenSans() {
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);

        assertEquals("Unknown location:", text(activity, R.id.location_textview));
        assertEquals("-", text(activity, R.id.time));
        assertEquals("-", text(activity, R.id.uvi_val));
        assertEquals("--", text(activity, R.id.enthalpy_val));
        assertEquals(R.drawable.uv_no_data, image(activity.findViewById(R.id.ic_uvb_danger)));
        for (int id : new int[] { R.id.sunlight_button, R.id.health_button, R.id.cost_button,
                R.id.enthalpy_button, R.id.alexilio_button, R.id.credits_button }) {
            Button button = (Button) activity.findViewById(id);
            // Compares the typeface by the font file name recorded by Robolectric's typeface
            // shadow.
            assertEquals("OpenSans-Semibold.ttf",
                    shadowOf(button.getTypeface()).getFontDescription().getFamilyName());
        }
    }

    /**
     * The cast fails if the id belongs to a view that is not a TextView.
     */
    static String text(android.app.Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** The drawable resource an ImageView shows. */
    static int image(View view) {
        // Gives the drawable's resource id, so tests can compare images against R.drawable
        // constants.
        return shadowOf(((ImageView) view).getDrawable()).getCreatedFromResId();
    }
}
