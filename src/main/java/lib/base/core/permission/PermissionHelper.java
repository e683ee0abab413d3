/*
 * request and openSettingsForResult both find or add a tagged, view-less RequestFragment on the
 * activity and pass it the permissions and the callback. The fragment stores them under a request
 * code, and when the dialog or the settings screen returns, deliver checks the permissions again
 * and calls the callback. A static WeakHashMap remembers each callback's last requested set, so
 * openSettingsForResult checks the same set only if request came first; otherwise it uses the
 * declared runtime permissions that are not yet granted.
 */
package lib.base.core.permission;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PermissionInfo;
import android.net.Uri;
import android.provider.Settings;
import android.util.SparseArray;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.android.base.controller.BaseActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

import lib.base.core.util.LogUtil;

/**
 * 运行时权限：经宿主里一个不可见的 Fragment 请求权限、打开应用设置页并取回结果。
 */
public class PermissionHelper {
    private static final String FRAGMENT_TAG = "lib.base.core.permission.PermissionHelper";
    // 每个回调最近请求的权限，从设置页回来时据此判断结果
    private static final Map<PermissionCallback, String[]> requested = new WeakHashMap<>();

    /**
     * 请求 permissions；不给时请求清单里声明、还没授予的运行时权限。已全部授予时直接 onGranted。
     */
    public static void request(BaseActivity activity, PermissionCallback callback, String... permissions) {
        if (activity == null || callback == null) return;
        // With no arguments and every declared permission already granted, wanted is empty, and
        // allGranted then reports true.
        String[] wanted = permissions.length > 0 ? permissions : declaredRuntimePermissions(activity);
        // Stored before the early return, so an already granted request is still remembered for a
        // later openSettingsForResult.
        requested.put(callback, wanted);
        if (allGranted(activity, wanted)) {
            callback.onGranted();
            return;
        }
        RequestFragment fragment = fragment(activity);
        // fragment returns null for a finishing or destroyed activity; then nothing is requested
        // and the callback is never called.
        if (fragment != null) {
            fragment.request(wanted, callback);
        }
    }

    /**
     * 打开本应用的系统设置页；回来后再查一次上次为 callback 请求的权限：
     * 都有了 onGranted，否则 onDenied(true, false)。
     */
    public static void openSettingsForResult(BaseActivity activity, int requestCode, PermissionCallback callback) {
        if (activity == null || callback == null) return;
        String[] wanted = requested.get(callback);
        if (wanted == null) {
            wanted = declaredRuntimePermissions(activity);
        }
        RequestFragment fragment = fragment(activity);
        if (fragment != null) {
            fragment.openSettings(requestCode, wanted, callback);
        }
    }

    /**
     * An empty array counts as all granted, because the loop has nothing to reject.
     */
    static boolean allGranted(Context context, String[] permissions) {
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    /**
     * Collects permissions requested in the manifest that are not yet granted and are runtime
     * permissions; a failed package lookup is logged and gives an empty array.
     */
    private static String[] declaredRuntimePermissions(Context context) {
        List<String> result = new ArrayList<>();
        PackageManager pm = context.getPackageManager();
        try {
            PackageInfo info = pm.getPackageInfo(context.getPackageName(), PackageManager.GET_PERMISSIONS);
            if (info.requestedPermissions != null) {
                for (String permission : info.requestedPermissions) {
                    if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED
                            && isRuntime(pm, permission)) {
                        result.add(permission);
                    }
                }
            }
        } catch (PackageManager.NameNotFoundException e) {
            LogUtil.error(e.toString());
        }
        return result.toArray(new String[0]);
    }

    // 未知的权限交给系统判断
    private static boolean isRuntime(PackageManager pm, String permission) {
        try {
            PermissionInfo info = pm.getPermissionInfo(permission, 0);
            // The mask leaves only the base protection level, so a dangerous permission that also
            // carries extra flag bits still counts as a runtime permission.
            return (info.protectionLevel & PermissionInfo.PROTECTION_MASK_BASE) == PermissionInfo.PROTECTION_DANGEROUS;
        } catch (PackageManager.NameNotFoundException e) {
            return true;
        }
    }

    private static RequestFragment fragment(BaseActivity activity) {
        if (activity.isFinishing() || activity.isDestroyed()) return null;
        FragmentManager manager = activity.getSupportFragmentManager();
        Fragment found = manager.findFragmentByTag(FRAGMENT_TAG);
        // Reuses the fragment already tagged on this activity, so the codes and callbacks it
        // stores carry over between requests.
        if (found instanceof RequestFragment) {
            return (RequestFragment) found;
        }
        RequestFragment fragment = new RequestFragment();
        // commitNowAllowingStateLoss attaches the fragment synchronously, so requestPermissions
        // can be called on it at once, even after the activity has saved its state.
        manager.beginTransaction().add(fragment, FRAGMENT_TAG).commitNowAllowingStateLoss();
        return fragment;
    }

    /** 不可见的 Fragment，只用来收权限和设置页的结果 */
    public static final class RequestFragment extends Fragment {
        /**
         * Both arrays are keyed by request code and are filled and cleared together; an entry
         * lives only until its result arrives.
         */
        private final SparseArray<PermissionCallback> callbacks = new SparseArray<>();
        private final SparseArray<String[]> permissionsOf = new SparseArray<>();
        private int nextCode = 1;

        void request(String[] permissions, PermissionCallback callback) {
            int code = nextCode;
            // Codes cycle from 1 to 255: 1 gives 2, and 255 gives 255 % 255 + 1 = 1, so a code is
            // used again after 255 requests.
            nextCode = nextCode % 0xFF + 1;// Fragment 的请求码只能用低 16 位
            callbacks.put(code, callback);
            permissionsOf.put(code, permissions);
            requestPermissions(permissions, code);
        }

        void openSettings(int requestCode, String[] permissions, PermissionCallback callback) {
            callbacks.put(requestCode, callback);
            permissionsOf.put(requestCode, permissions);
            Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                    Uri.fromParts("package", requireContext().getPackageName(), null));
            try {
                startActivityForResult(intent, requestCode);
            } catch (Exception e) {
                LogUtil.error("open settings " + e);
                // If no activity can open the settings screen, the result is delivered at once as
                // a return from settings.
                deliver(requestCode, true);
            }
        }

        @Override
        public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
            deliver(requestCode, false);
        }

        @Override
        public void onActivityResult(int requestCode, int resultCode, Intent data) {
            // resultCode and data are not read; only the current grant state decides the outcome.
            deliver(requestCode, true);
        }

        private void deliver(int requestCode, boolean fromSettings) {
            PermissionCallback callback = callbacks.get(requestCode);
            String[] permissions = permissionsOf.get(requestCode);
            // Entries are removed before the null checks, so each code is answered at most once
            // and nothing is left behind when the fragment is detached.
            callbacks.remove(requestCode);
            permissionsOf.remove(requestCode);
            if (callback == null || getContext() == null) return;
            if (allGranted(getContext(), permissions)) {
                callback.onGranted();
            } else if (fromSettings) {
                callback.onDenied(true, false);
            } else {
                boolean shouldDeclare = false;
                // True if any permission that is still missing would show a rationale; for
                // example, one denied once (rationale true) and one blocked (false) gives true.
                for (String permission : permissions) {
                    if (ContextCompat.checkSelfPermission(getContext(), permission) != PackageManager.PERMISSION_GRANTED
                            && shouldShowRequestPermissionRationale(permission)) {
                        shouldDeclare = true;
                    }
                }
                callback.onDenied(false, shouldDeclare);
            }
        }
    }
}
