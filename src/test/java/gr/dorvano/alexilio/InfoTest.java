/*
 * Robolectric tests of the info pages. One test clicks each of the six info buttons on the main
 * screen, captures the intent it starts, builds UVInfoActivity from that same intent, and checks
 * the title, essay and credit image shown. The other test checks that UVInfoActivity inflates its
 * options menu and handles the Settings item.
 */
package gr.dorvano.alexilio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.Menu;
import android.view.View;
import android.widget.PopupMenu;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class InfoTest {

    @Test
    public void eachButtonOpensItsPage() {
        // setupActivity takes the activity through create, start and resume, so the buttons exist
        // and can be clicked.
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        // button, title (the sunlight button sends none and keeps the layout's), essay
        int[][] pages = {
                { R.id.sunlight_button, R.string.sunlight_token, R.string.sunlight_essay },
                { R.id.health_button, R.string.health_token, R.string.health_essay },
                { R.id.cost_button, R.string.cost_713, R.string.cost_713_essay },
                { R.id.enthalpy_button, R.string.air_enthalpy_token, R.string.air_enthalpy_essay },
                { R.id.alexilio_button, R.string.alexilio_token, R.string.alexilio_essay },
                { R.id.credits_button, R.string.credits, R.string.credits_essay } };
        for (int[] page : pages) {
            main.findViewById(page[0]).performClick();
            // Returns the oldest started intent not yet read and removes it, so each pass sees
            // only the intent of its own button's click.
            Intent intent = shadowOf(main).getNextStartedActivity();
            assertEquals(UVInfoActivity.class.getName(), intent.getComponent().getClassName());
            // Only the sunlight button leaves out the TITLE extra.
            assertEquals(page[0] != R.id.sunlight_button, intent.hasExtra("TITLE"));

            // Built from the captured intent, so the page gets exactly the extras the button put
            // in.
            UVInfoActivity info = Robolectric.buildActivity(UVInfoActivity.class, intent).setup()
                    .get();
            assertEquals(main.getString(page[1]), MainActivityTest.text(info, R.id.widget40));
            assertEquals(main.getString(page[2]), MainActivityTest.text(info, R.id.essay));
            // The credit image is visible only on the credits page and invisible on the other
            // five.
            int visibility = page[0] == R.id.credits_button ? View.VISIBLE : View.INVISIBLE;
            assertEquals(visibility, info.findViewById(R.id.credit_image).getVisibility());
        }
    }

    @Test
    public void menuInflatesItsSettingsItem() {
        UVInfoActivity info = Robolectric.buildActivity(UVInfoActivity.class,
                new Intent().putExtra("IMAGE", true)).setup().get();
        // A PopupMenu supplies a real Menu to inflate into without going through the action bar.
        Menu menu = new PopupMenu(info, info.findViewById(R.id.essay)).getMenu();
        assertTrue(info.onCreateOptionsMenu(menu));
        assertEquals("Settings", menu.findItem(R.id.action_settings).getTitle().toString());
        assertTrue(info.onOptionsItemSelected(menu.findItem(R.id.action_settings)));
    }
}
