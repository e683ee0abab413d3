/*
 * Shows the spin overlay and builds the rotation animator that runs when its image is tapped;
 * SpinClickListener drives the rest of the flow.
 */
package app.ui.dialog;

import android.animation.ObjectAnimator;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.ImageView;

import app.base.lib.util.LifecycleUtils;
import app.share.media.stat.EventTracker;

import com.android.base.controller.BaseFragment;
import com.android.base.view.Overlay;
import com.bravatro.zoulukanshijie.R;

public class SpinDialogs {
    public static ObjectAnimator spin(View target) {
        return createSpinAnimator(target);
    }

    public static ObjectAnimator createSpinAnimator(View target) {
        // Rotates around the Y axis from 0 to 360 degrees in 900 ms. With one repeat the rotation
        // plays twice, so about 1800 ms pass before the end listener fires.
        ObjectAnimator animator = ObjectAnimator.ofFloat(target, "rotationY", 0, 360)
                .setDuration(900);
        animator.setRepeatCount(1);
        animator.setInterpolator(new AccelerateDecelerateInterpolator());
        return animator;
    }

    /**
     * Does nothing if the fragment is no longer alive. The overlay cannot be cancelled, and this
     * binder wires only the spin image, which leads to the dismiss after the animation.
     */
    public static void showSpinDialog(BaseFragment fragment) {
        if (LifecycleUtils.isAlive(fragment)) {
            Overlay overlay = Overlay.create(R.layout.dialog_spin).cancelable(false);
            overlay.setViewBinder((dialog, view) -> {
                        ImageView imageView = view.findViewById(R.id.btn_go);
                        imageView.setOnClickListener(new SpinClickListener(imageView, dialog, fragment));
                        EventTracker.trackShow("");
                    });
            overlay.show(fragment.getHostActivity());
        }
    }
}
