/*
 * Host activity for the page framework. onCreate builds a FrameLayout container and inflates the
 * subclass layout into it if there is one. It then creates the FragmentStack on that container and
 * calls onInit, so subclasses can already use fragmentStack() there. The static resumed field
 * follows the foreground activity through onResume and onPause. Back presses go to the top page
 * and its visible nested pages before the stack pops a page or the activity finishes.
 */
package com.android.base.controller;

import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

/**
 * Activity 基类：onCreate 里放好页面容器（有 layoutId 时先把布局铺进去），再调 onInit。
 * 页面（BaseFragment）都叠在同一个容器里，由 fragmentStack() 管理。
 */
public class BaseActivity extends AppCompatActivity {
    /** 页面容器的 id，进程内固定 */
    public static final int CONTAINER_ID = View.generateViewId();

    /** 在前台的 Activity，没有时为 null（给要挂浮层的地方用，如下载进度） */
    public static BaseActivity resumed;

    private FragmentStack fragmentStack;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FrameLayout container = new FrameLayout(this);
        container.setId(CONTAINER_ID);
        if (layoutId() != 0) {
            // The layout is inflated into the container itself, so pages added later to
            // CONTAINER_ID become later children drawn above it.
            getLayoutInflater().inflate(layoutId(), container, true);
        }
        setContentView(container);
        fragmentStack = new FragmentStack(getSupportFragmentManager(), CONTAINER_ID);
        onInit();
    }

    @Override
    protected void onResume() {
        super.onResume();
        resumed = this;
    }

    @Override
    protected void onPause() {
        // The field is cleared only while it still points at this activity, so a different
        // activity that resumed in between is not overwritten.
        if (resumed == this) resumed = null;
        super.onPause();
    }

    /** 布局 id；0 表示只有页面容器 */
    public int layoutId() {
        return 0;
    }

    /** 根视图 id（子类给出，供窗口/insets 处理用） */
    public int viewId() {
        return 0;
    }

    public void onInit() {
    }

    public <T extends View> T findView(int id) {
        return findViewById(id);
    }

    public FragmentStack fragmentStack() {
        return fragmentStack;
    }

    /** 先问顶页（及其可见子页）；没消费就关掉顶页，只剩一页时结束 Activity */
    @Override
    public void onBackPressed() {
        BaseFragment top = fragmentStack == null ? null : fragmentStack.top();
        if (top == null) {
            super.onBackPressed();
            return;
        }
        if (dispatchBack(top)) return;
        if (fragmentStack.size() > 1) {
            fragmentStack.remove(top);
        } else {
            finish();
        }
    }

    /**
     * Depth-first: every added, non-hidden BaseFragment child is asked first, recursively, and the
     * first true stops the search. The page itself is asked last.
     */
    private boolean dispatchBack(BaseFragment page) {
        if (page.isAdded()) {
            for (Fragment child : page.getChildFragmentManager().getFragments()) {
                if (child instanceof BaseFragment && child.isAdded() && !child.isHidden()
                        && dispatchBack((BaseFragment) child)) {
                    return true;
                }
            }
        }
        return page.onBackPressed();
    }
}
