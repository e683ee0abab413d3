package app.ui.pool;

import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;

import androidx.annotation.MainThread;
import androidx.annotation.NonNull;

import java.util.ArrayDeque;
import java.util.Queue;

/**
 * ArrayDeque is unsynchronized; call every method on the main thread.
 */
public class ViewPool<T extends View> {
    public Queue<T> pool;
    public ViewFactory<T> factory;
    public ViewRecycler<T> recycler;
    public int size;

    @MainThread
    public ViewPool(int size, ViewFactory<T> factory, ViewRecycler<T> recycler) {
        pool = new ArrayDeque<>(size);
        this.size = size;
        this.factory = factory;
        this.recycler = recycler;
        // fill is final, so a subclass cannot override a call made before its own fields are set.
        fill();
    }

    /**
     * Adds size new views on every call, so calling again grows the pool past size. A null from
     * the factory throws, since ArrayDeque rejects nulls.
     */
    public final void fill() {
        for (int i = 0; i < size; i++) {
            pool.add(factory.create());
        }
    }

    @MainThread
    @NonNull
    public T acquire() {
        final T view = pool.poll();
        if (view != null) {
            return view;
        } else {
            // An empty pool falls back to the factory instead of returning null.
            return factory.create();
        }
    }

    @MainThread
    public void release(@NonNull T view) {
        // 将该view从父视图移除
        ViewParent parent = view.getParent();
        // A view that still has a parent cannot be added to another, so it is detached first.
        if (parent instanceof ViewGroup) {
            ((ViewGroup) parent).removeView(view);
        }
        recycler.recycle(view);
        // No upper bound: every released view is kept, and releasing one twice queues it twice.
        pool.add(view);
    }

    /**生产
     * @param <T>
     */
    public interface ViewFactory<T> {
        T create();
    }

    /**回收
     * @param <T>
     */
    public interface ViewRecycler<T> {
        void recycle(T view);
    }


}
