/*
 * Keeps an ordered list of pages that mirrors the fragments added to one container. push hides the
 * current top and adds the new page, remove drops a page and re-shows the next top only when the
 * removed page was on top, and popAll removes everything. The list changes immediately, while each
 * transaction is committed asynchronously, so top() and size() can run ahead of the fragment
 * manager.
 */
package com.android.base.controller;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import java.util.ArrayList;
import java.util.List;

/**
 * 宿主 Activity 的页面栈：新页面 add 到容器并隐藏上一页，关闭时移除并显示下一页。
 * 栈本身同步更新，事务按提交顺序异步执行。
 */
public class FragmentStack {
    private final FragmentManager manager;
    private final int containerId;
    private final List<BaseFragment> pages = new ArrayList<>();

    public FragmentStack(FragmentManager manager, int containerId) {
        this.manager = manager;
        this.containerId = containerId;
    }

    /** 压入一页 */
    public void push(BaseFragment page) {
        // A null page or one already in the list is ignored, so pushing twice never adds the
        // fragment twice.
        if (page == null || pages.contains(page)) return;
        FragmentTransaction transaction = manager.beginTransaction();
        BaseFragment top = top();
        if (top != null) {
            transaction.hide(top);
        }
        transaction.add(containerId, page);
        pages.add(page);
        transaction.commitAllowingStateLoss();
    }

    /** 移除一页；移除的是顶页时显示它下面那页 */
    public void remove(BaseFragment page) {
        int index = pages.indexOf(page);
        if (index < 0) return;
        boolean wasTop = index == pages.size() - 1;
        pages.remove(index);
        FragmentTransaction transaction = manager.beginTransaction();
        transaction.remove(page);
        BaseFragment top = top();
        // Removing a page from the middle leaves the visible top untouched.
        if (wasTop && top != null) {
            transaction.show(top);
        }
        transaction.commitAllowingStateLoss();
    }

    /** 清空所有页面 */
    public void popAll() {
        if (pages.isEmpty()) return;
        FragmentTransaction transaction = manager.beginTransaction();
        for (BaseFragment page : pages) {
            transaction.remove(page);
        }
        pages.clear();
        transaction.commitAllowingStateLoss();
    }

    public BaseFragment top() {
        return pages.isEmpty() ? null : pages.get(pages.size() - 1);
    }

    public int size() {
        return pages.size();
    }
}
