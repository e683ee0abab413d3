/*
 * Hosts a single BrowserManor page in its own Activity. invoke() packs url and title as extras,
 * and onInit() builds the page from them and pushes it on the fragment stack. finishWhenEmpty(),
 * which PermissionActivity also uses, closes the Activity once the last BaseFragment detaches and
 * the stack is empty, so closing the page also leaves the screen.
 */
package com.bravatro.zoulukanshijie.support_tech.browser;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.android.base.controller.BaseActivity;
import com.android.base.controller.BaseFragment;

/**
 * 单独的网页 Activity：一个带标题的 BrowserManor；页面都关掉时结束。
 */
public class BrowserActivity extends BaseActivity {
    private static final String EXTRA_URL = "url";
    private static final String EXTRA_TITLE = "title";

    public static void invoke(Context context, String url, String title) {
        if (context == null) return;
        Intent intent = new Intent(context, BrowserActivity.class);
        intent.putExtra(EXTRA_URL, url);
        intent.putExtra(EXTRA_TITLE, title);
        // Starting an Activity from a non-Activity context requires FLAG_ACTIVITY_NEW_TASK.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    public void onInit() {
        // Registered before the push so that the page's own later detach is observed.
        finishWhenEmpty(this);
        BrowserManor page = BrowserManor.newInstance(getIntent().getStringExtra(EXTRA_URL));
        page.title = getIntent().getStringExtra(EXTRA_TITLE);
        fragmentStack().push(page);
    }

    /** 页面栈空了（页面自己 close）就结束 Activity */
    static void finishWhenEmpty(BaseActivity activity) {
        activity.getSupportFragmentManager().registerFragmentLifecycleCallbacks(
                new FragmentManager.FragmentLifecycleCallbacks() {
                    @Override
                    public void onFragmentDetached(@NonNull FragmentManager fm, @NonNull Fragment f) {
                        // Only BaseFragment detaches count, so other fragments leaving do not end
                        // the Activity; the isFinishing check avoids a second finish. The false
                        // argument means fragments in child managers are not watched.
                        if (f instanceof BaseFragment && activity.fragmentStack().size() == 0
                                && !activity.isFinishing()) {
                            activity.finish();
                        }
                    }
                }, false);
    }
}
