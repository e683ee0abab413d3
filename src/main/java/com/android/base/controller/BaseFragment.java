/*
 * Base class for pages. onCreateView wraps the subclass layout in a vertical LinearLayout under a
 * hidden TitleBar, and onViewCreated applies a white fallback background before calling onInit.
 * Visibility is recomputed on resume, pause and hidden changes and pushed down to nested child
 * pages, so onVisible and onInvisible fire once per change. Navigation goes through the host
 * BaseActivity's FragmentStack, while nested pages are shown with showChild in a container of
 * their own. A result recorded with setResult reaches the listener when the page is destroyed,
 * after its subscriptions are disposed.
 */
package com.android.base.controller;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.android.base.view.Loading;

import common.base.core.contract.EventPayload;
import common.base.core.util.TitleBar;
import io.reactivex.disposables.CompositeDisposable;

/**
 * 页面基类。页面根视图 = 标题栏（默认隐藏）+ layoutId() 布局；视图建好后调 onInit()。
 * 页面由宿主 BaseActivity 的 FragmentStack 打开/关闭；onVisible/onInvisible 在页面显示/隐藏时回调。
 */
public abstract class BaseFragment extends Fragment implements EventPayload {
    /** 页面内请求的订阅，页面销毁时统一取消 */
    public CompositeDisposable disposables = new CompositeDisposable();

    private View layoutView;
    private TitleBar titleBar;
    /**
     * Defaults to true, so the first getTitleBar() call reveals the bar unless setShowTitle(false)
     * ran before it.
     */
    private boolean showTitle = true;
    private Loading loading;
    private final SwipeBack swipeBack = new SwipeBack();
    private boolean child;
    /**
     * Holds the last state reported to onVisible or onInvisible. It starts false, so the first
     * resume with no hidden ancestor fires onVisible.
     */
    private boolean pageVisible;
    private int resultCode;
    /**
     * Becomes the Result's success flag, because resultCode alone cannot tell a code set to 0 from
     * the unset default.
     */
    private boolean resultSet;
    private ResultListener resultListener;

    public abstract int layoutId();

    /** 布局建好后调用一次 */
    public void onInit() {
    }

    /** 返回 true 表示已处理返回键 */
    public boolean onBackPressed() {
        return false;
    }

    public void onVisible() {
    }

    public void onInvisible() {
    }

    /** 根视图没有背景时给一个白底 */
    public void applyBackground(View root) {
        if (root != null && root.getBackground() == null) {
            root.setBackgroundColor(Color.WHITE);
        }
    }

    /** 重新加载内容，默认什么都不做 */
    public void refresh() {
    }

    public EventPayload buildPayload(EventPayload.Builder builder) {
        return this;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LinearLayout root = new LinearLayout(inflater.getContext());
        root.setOrientation(LinearLayout.VERTICAL);
        titleBar = new TitleBar(inflater.getContext());
        titleBar.setVisibility(View.GONE);
        root.addView(titleBar, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        // Inflated against root with attachToRoot false so the XML's own layout attributes are
        // parsed; the weighted params passed to addView then replace them.
        layoutView = inflater.inflate(layoutId(), root, false);
        // Height 0 with weight 1 makes the page layout fill whatever height the title bar leaves,
        // whether the bar is GONE or shown.
        root.addView(layoutView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));
        return root;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        applyBackground(view);
        // onInit runs after the views exist, so findView and getTitleBar already work inside it.
        onInit();
    }

    @Override
    public void onResume() {
        super.onResume();
        updateVisibility();
    }

    @Override
    public void onPause() {
        super.onPause();
        updateVisibility();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        updateVisibility();
    }

    @Override
    public void onDestroyView() {
        if (loading != null) {
            loading.hide();
        }
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        // Subscriptions are disposed before the result is delivered. The listener field is cleared
        // before the call, so one registration is notified at most once.
        disposables.dispose();
        super.onDestroy();
        if (resultListener != null) {
            ResultListener listener = resultListener;
            resultListener = null;
            // A page closed without setResult still reports, with code 0 and success false.
            listener.onResult(new Result(resultCode, resultSet));
        }
    }

    // 可见 = 已 resume 且自己和所有父页面都没被 hide；变化时回调，并带动子页面
    private void updateVisibility() {
        // Walks this page and every parent fragment, and one hidden ancestor makes the page
        // invisible. For example, a child shown inside a hidden parent is reported invisible even
        // while it is resumed.
        boolean visible = isResumed();
        for (Fragment f = this; visible && f != null; f = f.getParentFragment()) {
            visible = !f.isHidden();
        }
        if (visible != pageVisible) {
            pageVisible = visible;
            if (visible) {
                onVisible();
            } else {
                onInvisible();
            }
        }
        // Children are recomputed on every call. This is harmless because each child compares
        // against its own pageVisible. The isAdded check guards getChildFragmentManager, which
        // throws for a fragment not attached to a host.
        if (isAdded()) {
            for (Fragment f : getChildFragmentManager().getFragments()) {
                if (f instanceof BaseFragment) {
                    ((BaseFragment) f).updateVisibility();
                }
            }
        }
    }

    // ---- 视图 ----

    @SuppressWarnings("unchecked")
    public <T extends View> T findView(int id) {
        View root = getView();
        // Returns null before onCreateView or after the view is destroyed. The search covers the
        // title bar as well as the page layout.
        return root == null ? null : (T) root.findViewById(id);
    }

    /** layoutId() 展开的根视图 */
    public View getLayoutView() {
        return layoutView;
    }

    public BaseActivity getHostActivity() {
        Activity activity = getActivity();
        // Returns null when the page is detached or hosted by another kind of activity, which
        // turns open and close into no-ops and makes fragmentStack() return null.
        return activity instanceof BaseActivity ? (BaseActivity) activity : null;
    }

    /** 取标题栏并显示它（除非 setShowTitle(false)） */
    public TitleBar getTitleBar() {
        // titleBar is assigned in onCreateView, so calling this earlier returns null.
        if (titleBar != null && showTitle) {
            titleBar.setVisibility(View.VISIBLE);
        }
        return titleBar;
    }

    public void setShowTitle(boolean show) {
        showTitle = show;
        if (titleBar != null) {
            titleBar.setVisibility(show ? View.VISIBLE : View.GONE);
        }
    }

    /** 显示标题栏，返回键关闭本页 */
    public void setupToolbar() {
        setShowTitle(true);
        // Requires the view to exist, because titleBar is assigned in onCreateView.
        titleBar.setBackClick(v -> close());
    }

    public SwipeBack getSwipeBackLayout() {
        return swipeBack;
    }

    public void setSwipeBackEnabled(boolean enabled) {
        swipeBack.setEnableGesture(enabled);
    }

    /** 沉浸式状态栏：内容延伸到状态栏下 */
    public void setImmersive(boolean immersive) {
        Activity activity = getActivity();
        if (activity == null) return;
        View decor = activity.getWindow().getDecorView();
        int flags = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE;
        int current = decor.getSystemUiVisibility();
        // Adds or clears only the two layout flags and keeps any other system UI flags already set
        // on the decor view.
        decor.setSystemUiVisibility(immersive ? current | flags : current & ~flags);
    }

    public Loading loading() {
        if (loading == null) {
            // Created lazily once per page from the activity; requireActivity throws if the page
            // is detached.
            loading = new Loading(requireActivity());
        }
        return loading;
    }

    public int getColor(int colorRes) {
        return ContextCompat.getColor(requireContext(), colorRes);
    }

    // ---- 导航 ----

    /** 在宿主页面栈上打开新页面 */
    public void open(BaseFragment page) {
        BaseActivity host = getHostActivity();
        if (host != null) {
            host.fragmentStack().push(page);
        }
    }

    /** 打开新页面并关闭本页 */
    public void replace(BaseFragment page) {
        open(page);
        // When close runs, the new page is already the stack's top, so removing this page re-shows
        // nothing; the two transactions are committed in this order.
        close();
    }

    /** 从宿主页面栈移除本页（子页面不在栈里，无操作） */
    public void close() {
        BaseActivity host = getHostActivity();
        if (host != null) {
            host.fragmentStack().remove(this);
        }
    }

    public void finish() {
        close();
    }

    public FragmentStack fragmentStack() {
        BaseActivity host = getHostActivity();
        return host == null ? null : host.fragmentStack();
    }

    /** 在本页的 containerId 容器里显示子页面，隐藏同容器里的其他子页面 */
    public void showChild(BaseFragment child, int containerId, boolean firstCreate) {
        // Hides the other visible children in the same container, and shows an already-added child
        // instead of adding it twice. commitNowAllowingStateLoss applies the change synchronously,
        // so the hidden-change and visibility callbacks have run when this returns.
        if (!isAdded() || child == null) return;
        FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
        for (Fragment f : getChildFragmentManager().getFragments()) {
            // getId() is the container id a fragment was added with, so only siblings in
            // containerId are hidden.
            if (f != child && f.getId() == containerId && !f.isHidden()) {
                transaction.hide(f);
            }
        }
        if (child.isAdded()) {
            transaction.show(child);
        } else {
            transaction.add(containerId, child);
        }
        transaction.commitNowAllowingStateLoss();
    }

    /** 标记为嵌套的子页面（不进宿主页面栈） */
    public void markChild() {
        child = true;
    }

    public void initArguments() {
        // Gives the page an empty Bundle so later getArguments() calls do not return null.
        if (getArguments() == null) {
            setArguments(new Bundle());
        }
    }

    /** 记下页面结果，页面销毁时交给 ResultListener */
    public void setResult(int code) {
        resultCode = code;
        resultSet = true;
    }

    public void setResultListener(ResultListener listener) {
        resultListener = listener;
    }

    /** 结束宿主并退出应用 */
    public void exitApp() {
        Activity activity = getActivity();
        if (activity != null) {
            // finishAffinity closes this activity and the activities below it in the same task
            // that share its affinity.
            activity.finishAffinity();
        }
    }

    public interface ResultListener {
        void onResult(Result result);
    }

    /** 页面结果：调用过 setResult 即为成功 */
    public static class Result {
        public final int code;
        public final boolean success;

        public Result(int code, boolean success) {
            this.code = code;
            this.success = success;
        }

        public boolean isSuccess() {
            return success;
        }
    }

    /** 侧滑返回开关（只记状态） */
    public static class SwipeBack {
        public boolean enabled = true;

        public void setEnableGesture(boolean enable) {
            enabled = enable;
        }
    }
}
