package gr.dorvano.alexilio.cost713;

import gr.dorvano.alexilio.R;

/**
 * COST 713 rules: the skin type from the form's four answers, the minutes of safe exposure at a
 * UV index, and the drawables of the risk categories.
 */
public class CombineData {

    // Minimal erythemal dose of skin types I to IV, in J/m².
    private static final double[] MED = { 200, 250, 350, 450 };

    // Risk categories from low to extreme.
    private static final int[] RISK = { R.drawable.uv_low, R.drawable.uv_moderate,
            R.drawable.uv_high, R.drawable.uv_very_high, R.drawable.uv_extreme };

    /**
     * Each answer is a spinner position, 0 for the most sun-sensitive; their sum gives skin type I
     * (0 to 3), II (4 to 6), III (7 to 9) or IV (10 to 12). Returns the minutes until the type's
     * MED at the given UV index, where UVI 1 is 0.025 W/m² of erythemal irradiance.
     */
    public double calculateTimeOfSafeExposure(int tanning, int sunburn, int hair, int eye,
            double uvi) {
        // Example: all four answers 0 at UVI 8 give type I, 200 / 12 ≈ 16.7 minutes. UVI 0 gives
        // positive infinity, as a double divided by zero does.
        int sum = tanning + sunburn + hair + eye;
        // A sum above 12 still gives type IV, and a negative sum gives type I.
        int type = sum <= 3 ? 0 : sum <= 6 ? 1 : sum <= 9 ? 2 : 3;
        // 0.025 W/m² for 60 s is 1.5 J/m² a minute at UVI 1.
        return MED[type] / (uvi * 1.5);
    }

    /**
     * Category of the UV index, one higher for a high UVI with a low enthalpy (the warning the
     * results dialog gives); no data for a negative UVI.
     */
    public static int getUVBRiskImage(int uvi, double enthalpy) {
        if (uvi < 0)
            return R.drawable.uv_no_data;
        int category = uvi <= 2 ? 0 : uvi <= 5 ? 1 : uvi <= 7 ? 2 : uvi <= 10 ? 3 : 4;
        // This also raises UVI 11 and over, and the clamp below keeps them extreme. Example: UVI 7
        // with enthalpy 6.8 gives very high.
        if (uvi >= 6 && enthalpy < 11)
            category++;
        return RISK[Math.min(category, 4)];
    }

    /**
     * Category of the minutes of safe exposure, one higher when dis is 1 (skin diseases); low
     * below UVI 2, no data for a negative UVI.
     */
    public static int getRiskImage(int dis, int timeOfExposure, double uvi) {
        if (uvi < 0)
            return R.drawable.uv_no_data;
        // Below UVI 2 the minutes and dis play no part.
        if (uvi < 2)
            return R.drawable.uv_low;
        int category = timeOfExposure >= 60 ? 0 : timeOfExposure >= 30 ? 1
                : timeOfExposure >= 20 ? 2 : timeOfExposure >= 10 ? 3 : 4;
        // Example: 50 minutes is moderate, and high with dis 1. The min keeps category plus dis
        // within the table.
        return RISK[Math.min(category + dis, 4)];
    }
}
