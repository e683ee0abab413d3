/*
 * Starts looping property animations on a view: a spin, a horizontal slide, a vertical float and a
 * pulse with shake. Each start method returns the running animator so the caller can stop it later
 * with cancelAll. Each start method returns null for a null view, and cancelAll skips nulls, so
 * results can be passed straight back to it.
 */
package ui.util;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.Keyframe;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.animation.ValueAnimator;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.LinearInterpolator;

import app.ui.anim.WaveInterpolator;

import base.util.DimenUtil;

public class AnimatorUtils {

    /**
     * A null array and null elements are ignored; cancel stops each animator where it is rather
     * than jumping to its end value.
     */
    public static void cancelAll(Animator... animators) {
        if (animators == null) return;
        for (Animator animator : animators) {
            if (animator != null) animator.cancel();
        }
    }

    // 缓慢转圈
    public static Animator startRotation(View target) {
        if (target == null) return null;

        // With a single value, the animation runs from the view's rotation at start up to 360
        // degrees; linear timing and infinite repeat give a steady turn every 5 seconds from an
        // upright view.
        ObjectAnimator valAnimator = ObjectAnimator
                .ofFloat(target, "rotation", 360)
                .setDuration(5000);
        valAnimator.setInterpolator(new LinearInterpolator());
        valAnimator.setRepeatCount(ValueAnimator.INFINITE);
        valAnimator.start();
        return valAnimator;
    }

    // 缓慢移动
    public static Animator startSlide(View target) {
        if (target == null) return null;

        // Slides from 230 dp right of the layout position back to it, then restarts from the right
        // on each repeat.
        ObjectAnimator translationX = ObjectAnimator.ofFloat(target, "translationX", DimenUtil.dpToPx(230), 0);
        // Repeat is set on the child animator, while the set's 1700 ms duration and ease-in-out
        // interpolator are passed down to its children, so each pass takes 1.7 seconds.
        translationX.setRepeatCount(ValueAnimator.INFINITE);
        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.setInterpolator(new AccelerateDecelerateInterpolator());
        animatorSet.play(translationX);
        animatorSet.setDuration(1700);
        animatorSet.start();
        return animatorSet;
    }

    //从上到下浮动
    public static Animator startFloat(View target) {
        if (target == null) return null;

        // Moves between 12 px above and 12 px below the layout position every 2.2 seconds; these
        // are raw pixels, not dp, so the travel looks smaller on denser screens.
        ObjectAnimator valAnimator = ObjectAnimator
                .ofFloat(target, "translationY", -12, 12)
                .setDuration(2200);
        valAnimator.setInterpolator(new WaveInterpolator());
        valAnimator.setRepeatCount(ValueAnimator.INFINITE);
        valAnimator.start();
        return valAnimator;
    }

    public static ObjectAnimator startPulseShake(View v, float smallScale, float largeScale, float shakeDegrees, long duration) {
        if (v == null) return null;

        // Scale keyframes are placed at fractions of the duration: 1 at the start, smallScale at
        // 0.25, largeScale held from 0.5 to 0.75, and 1 again at the end. For example, 0.9 and 1.1
        // shrink the view by 10 percent, grow it to 110 percent, hold, and then return.
        PropertyValuesHolder scaleXHolder = PropertyValuesHolder.ofKeyframe(View.SCALE_X,
                Keyframe.ofFloat(0f, 1),
                Keyframe.ofFloat(.25f, smallScale),
                Keyframe.ofFloat(.5f, largeScale),
                Keyframe.ofFloat(.75f, largeScale),
                Keyframe.ofFloat(1, 1));

        PropertyValuesHolder scaleYHolder = PropertyValuesHolder.ofKeyframe(View.SCALE_Y,
                Keyframe.ofFloat(0f, 1),
                Keyframe.ofFloat(.25f, smallScale),
                Keyframe.ofFloat(.5f, largeScale),
                Keyframe.ofFloat(.75f, largeScale),
                Keyframe.ofFloat(1, 1));

        // Rotation swings between -shakeDegrees and +shakeDegrees every tenth of the duration,
        // nine times in all, starting and ending at 0; with a duration of 1000 ms each swing lasts
        // 100 ms.
        PropertyValuesHolder rotationHolder = PropertyValuesHolder.ofKeyframe(View.ROTATION,
                Keyframe.ofFloat(0f, 0f),
                Keyframe.ofFloat(.1f, -shakeDegrees),
                Keyframe.ofFloat(.2f, shakeDegrees),
                Keyframe.ofFloat(.3f, -shakeDegrees),
                Keyframe.ofFloat(.4f, shakeDegrees),
                Keyframe.ofFloat(.5f, -shakeDegrees),
                Keyframe.ofFloat(.6f, shakeDegrees),
                Keyframe.ofFloat(.7f, -shakeDegrees),
                Keyframe.ofFloat(.8f, shakeDegrees),
                Keyframe.ofFloat(.9f, -shakeDegrees),
                Keyframe.ofFloat(1f, 0));

        // All three holders share one animator, so pulse and shake keep the same duration and loop
        // together.
        ObjectAnimator valAnimator = ObjectAnimator.ofPropertyValuesHolder(v, scaleXHolder, scaleYHolder, rotationHolder);
        valAnimator.setDuration(duration);
        valAnimator.setRepeatCount(ValueAnimator.INFINITE);
        valAnimator.start();
        return valAnimator;
    }


}
