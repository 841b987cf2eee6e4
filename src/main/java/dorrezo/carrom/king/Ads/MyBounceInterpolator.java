/*
 * An animation interpolator that traces a damped cosine, 1 − e^(−t/amplitude)·cos(frequency·t), so
 * motion overshoots and settles toward 1.
 */
package dorrezo.carrom.king.Ads;

import android.view.animation.Interpolator;

public class MyBounceInterpolator implements Interpolator {
    /**
     * The only constructor overwrites both defaults.
     */
    double mAmplitude = 1;
    double mFrequency = 10;

    public MyBounceInterpolator(double amplitude, double frequency) {
        mAmplitude = amplitude;
        mFrequency = frequency;
    }

    /**
     * Example with amplitude 0.2 and frequency 20: t=0 gives 0; t=0.2 gives 1 + 0.368·0.654 ≈
     * 1.24, an overshoot; t=1 gives about 0.997.
     */
    public float getInterpolation(float time) {
        if (mAmplitude == 0) {
        }
        return (float) (-1 * Math.pow(Math.E, -time / mAmplitude) *
                Math.cos(mFrequency * time) + 1);
    }
}
