/*
 * Each overload simply forwards to the matching Glide.with, so the caller chooses the lifecycle by
 * choosing the method.
 */
package lib.base.core.image;

import android.app.Activity;
import android.content.Context;

import androidx.fragment.app.Fragment;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;

/**
 * Glide 的入口：请求跟随传入的 Activity / Fragment / Context 的生命周期。
 */
public class ImageRequests {

    public static RequestManager withActivity(Activity activity) {
        return Glide.with(activity);
    }

    public static RequestManager withContext(Context context) {
        return Glide.with(context);
    }

    public static RequestManager withFragment(Fragment fragment) {
        return Glide.with(fragment);
    }
}
