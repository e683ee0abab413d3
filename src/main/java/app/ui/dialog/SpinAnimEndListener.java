/*
 * Links the spin animation to the reward request: when the animator ends, it starts the reward
 * lookup through the stored click listener and then dismisses the spin overlay.
 */
package app.ui.dialog;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

public class SpinAnimEndListener extends AnimatorListenerAdapter {
    public final SpinClickListener spinClickListener;

    public SpinAnimEndListener(SpinClickListener spinClickListener) {
        this.spinClickListener = spinClickListener;
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        // The request is only started here; its result overlay appears later, on success,
        // separately from the spin overlay dismissed below.
        SpinClickListener.runTask(spinClickListener);
        DialogHelper.dismiss(spinClickListener.dialog);
    }
}
