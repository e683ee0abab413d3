/*
 * Abstract lazy holder: subclasses supply create(), and getInstance() builds the value once, using
 * double-checked locking on this object.
 */
package base.common;

import android.os.Bundle;

/**
 * 懒加载单例：第一次 getInstance() 时调用 create(null) 建出实例，之后一直返回同一个。
 */
public abstract class Factory<T> {

    public volatile T instance;

    public abstract T create(Bundle args);

    public T getInstance() {
        if (instance == null) {
            synchronized (this) {
                if (instance == null) {
                    // The volatile field publishes the fully built instance to other threads.
                    // create always receives null args here, and if it returns null the next call
                    // tries again.
                    instance = create(null);
                }
            }
        }
        return instance;
    }
}
