/*
 * Robolectric tests of the Results dialog. The results helper stores a UVI and enthalpy in the
 * app's preferences, starts MainActivity, sets all four skin answers to one spinner position, sets
 * the SPF spinner and the skin-disease box, and taps Results. The dialog's two texts and its risk
 * image are then compared with the values CombineData's rules give. A last test exercises
 * CombineData directly at the boundaries of its skin-type sums, UV categories and exposure-minute
 * categories.
 */
package gr.dorvano.alexilio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.widget.CheckBox;
import android.widget.Spinner;
import android.widget.TextView;

import gr.dorvano.alexilio.cost713.CombineData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class ResultsTest {

    /** Stores UVI and enthalpy as Update UVI does (none when uvi is null), then taps Results. */
    private static Dialog results(Integer uvi, float enthalpy, int answer, int spf, boolean disease) {
        // commit writes synchronously and happens before the activity is created, so the stored
        // values are in place when the form reads them.
        if (uvi != null)
            RuntimeEnvironment.getApplication().getSharedPreferences("Αλεξήλιο",
                    Context.MODE_PRIVATE).edit().putInt("UVI", uvi).putFloat("ENTHALPY", enthalpy)
                    .commit();
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        for (int id : new int[] { R.id.eye_color_spinner, R.id.hair_color_spinner,
                R.id.sunburn_spinner, R.id.tanning_spinner })
            ((Spinner) activity.findViewById(id)).setSelection(answer);
        ((Spinner) activity.findViewById(R.id.spf_spinner)).setSelection(spf);
        ((CheckBox) activity.findViewById(R.id.skin_diseases_check)).setChecked(disease);
        activity.findViewById(R.id.get_results).performClick();
        // The latest dialog is the one opened by the Results click.
        return ShadowDialog.getLatestDialog();
    }

    private static void assertResults(Dialog dialog, String noSpf, String spf, int image) {
        TextView noSpfText = (TextView) dialog.findViewById(R.id.no_spf_time_text);
        TextView spfText = (TextView) dialog.findViewById(R.id.spf_time_text);
        assertEquals(noSpf, noSpfText.getText().toString());
        assertEquals(spf, spfText.getText().toString());
        assertEquals(image, MainActivityTest.image(dialog.findViewById(R.id.image)));
    }

    @Test
    public void resultsShowSafeExposureAndOkCloses() {
        Dialog dialog = results(8, 13.4f, 0, 1, false);
        assertEquals("Results...", shadowOf(dialog).getTitle());
        assertResults(dialog, "Safe Exposure (no spf): 0h 16min min",
                "Safe Exposure (with spf): 4h 0min min", R.drawable.uv_very_high);
        // Tapping OK has to close the dialog.
        dialog.findViewById(R.id.dialogButtonOK).performClick();
        assertFalse(dialog.isShowing());
    }

    @Test
    public void highUviWithLowEnthalpyWarnsAndSkinDiseaseRaisesTheRisk() {
        // Skin type IV at UVI 6: 450 / 9 = 50 minutes, moderate, one higher with a skin disease.
        assertResults(results(6, 8f, 3, 3, true), "Be careful high UVI and low disforia index!\n\n"
                + "Safe Exposure (no spf): 0h 50min min", "Safe Exposure (with spf): 41h 40min min",
                R.drawable.uv_high);
    }

    @Test
    public void lowUvIsUnlimited() {
        // Answers 0 give type I; UVI 1 is below 2, so getRiskImage returns low whatever the
        // minutes (200 / 1.5 ≈ 133) would give, and both texts show ∞.
        assertResults(results(1, 5f, 0, 0, false),
                "Low UV Radiation\n\nSafe Exposure (no spf): ∞ min",
                "Safe Exposure (with spf): ∞ min", R.drawable.uv_low);
    }

    @Test
    public void noUviSaysUnavailable() {
        // With no stored UVI, the dialog shows the unavailable message in place of times, and the
        // risk image is no data.
        assertResults(results(null, 0, 0, 0, false), "UVI currently unavailable to your location.",
                "Consider other sources of information.", R.drawable.uv_no_data);
    }

    @Test
    public void combineDataEdges() {
        CombineData combine = new CombineData();
        // Skin types by the sum of the four answers, each with its MED; UVI 4 gives 6 J/m² a minute.
        int[][] answersAndMed = { { 0, 1, 1, 1, 200 }, { 1, 1, 1, 1, 250 }, { 3, 3, 0, 0, 250 },
                { 3, 3, 1, 0, 350 }, { 3, 3, 3, 0, 350 }, { 3, 3, 3, 1, 450 }, { 3, 3, 3, 3, 450 } };
        for (int[] c : answersAndMed)
            assertEquals(c[4] / 6.0,
                    combine.calculateTimeOfSafeExposure(c[0], c[1], c[2], c[3], 4), 1e-9);
        // The same value the first dialog test rounds down to 16 minutes: 200 / (8 × 1.5).
        assertEquals(16.67, combine.calculateTimeOfSafeExposure(0, 0, 0, 0, 8), 0.01);

        // UV index categories; a low enthalpy raises UVI 6 and over by one, extreme stays.
        int[] low = { R.drawable.uv_low, R.drawable.uv_moderate, R.drawable.uv_high,
                R.drawable.uv_very_high, R.drawable.uv_extreme };
        int[][] uviAndCategory = { { 0, 0 }, { 2, 0 }, { 3, 1 }, { 5, 1 }, { 6, 2 }, { 7, 2 },
                { 8, 3 }, { 10, 3 }, { 11, 4 } };
        for (int[] c : uviAndCategory) {
            // Enthalpy 11 is not below 11, so it never raises the category; 10.9 does for UVI 6
            // and over.
            assertEquals("uvi " + c[0], low[c[1]], CombineData.getUVBRiskImage(c[0], 11));
            // Mirrors the rule: UVI 11 is already extreme and stays extreme, because the category
            // is capped at 4.
            int raised = c[0] >= 6 ? Math.min(c[1] + 1, 4) : c[1];
            assertEquals("uvi " + c[0], low[raised], CombineData.getUVBRiskImage(c[0], 10.9));
        }
        assertEquals(R.drawable.uv_no_data, CombineData.getUVBRiskImage(-1, 20));

        // Exposure categories; a skin disease raises by one, extreme stays.
        int[][] minutesAndCategory = { { 60, 0 }, { 59, 1 }, { 30, 1 }, { 29, 2 }, { 20, 2 },
                { 19, 3 }, { 10, 3 }, { 9, 4 } };
        for (int[] c : minutesAndCategory) {
            // UVI 2 is the lowest value not forced to low, so the minutes decide the category.
            assertEquals("minutes " + c[0], low[c[1]], CombineData.getRiskImage(0, c[0], 2));
            assertEquals("minutes " + c[0], low[Math.min(c[1] + 1, 4)],
                    CombineData.getRiskImage(1, c[0], 2));
        }
        // At UVI 1.9, 5 minutes still gives low, although those minutes alone would give extreme.
        assertEquals(R.drawable.uv_low, CombineData.getRiskImage(0, 5, 1.9));
        // A negative UVI gives no data before the disease flag is used.
        assertEquals(R.drawable.uv_no_data, CombineData.getRiskImage(1, 0, -2));
    }
}
