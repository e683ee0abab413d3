/*
 * Maps animation progress to one bump that starts at 0, peaks at 1 a third of the way in and ends
 * at 0.
 */
package app.ui.anim;

import android.animation.TimeInterpolator;

public class WaveInterpolator implements TimeInterpolator {

    /**
     * 前段按正弦曲线从0升到1，后段按正弦的平方从1回落到0
     */
    @Override
    public float getInterpolation(float input) {
        final float PI = 3.1416f;
        float value = input * 6;
        float beginState = 0;
        double percent = 0;
        float count = 6;

        //根据当前长度与单位的关系，判断当前属于哪个阶段
        if (value >= beginState && value < (1 - 0.6666666f) * count) {
            float length = count * 0.33333334f;
            percent = Math.sin(PI / length * (value - length / 2 - beginState)) * 0.5 + 0.5;
        } else if (value >= (1 - 0.6666666f) * count && value < count) {
            // For v in [2, 6) the phase is π/4·(v − 8): v = 2 gives sin(−3π/2) = 1 and v = 6 gives
            // sin(−π/2) = −1, so the value falls from 1 to 0.
            percent = Math.sin(PI / (0.6666666f * count) * (value - 2.6666667f * count / 2 - beginState)) * 0.5 + 0.5;
            percent = Math.pow(percent, 2);
        } else {
            // Inputs below 0 or from 1 upward give 0.
            percent = 0;
        }

        return (float) percent;
    }
}
