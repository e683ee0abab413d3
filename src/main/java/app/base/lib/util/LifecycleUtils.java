package app.base.lib.util;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

/**
 * 页面存活判断
 */
public class LifecycleUtils {

    /**
     * True when the fragment is added and its host activity is neither finishing nor destroyed,
     * so it is safe to show UI from it.
     */
    public static boolean isAlive(Fragment fragment) {
        if (fragment == null || !fragment.isAdded()) {
            return false;
        }
        FragmentActivity activity = fragment.getActivity();
        return activity != null && !activity.isFinishing() && !activity.isDestroyed();
    }
}
