/*
 * Base RxJava observer that tracks its own subscription inside an optional shared
 * CompositeDisposable. It hands the value to onSuccess, turns any error into an ApiException for
 * onApiError, and drops its subscription after a value, an error or completion. onSubscribe must
 * run first so that disposable is set. The lifecycle callbacks are final, so subclasses hook in
 * only through onStart, onSuccess, onApiError and logError.
 */
package app.presenter;

import app.base.lib.net.error.ExceptionConverter;

import com.android.base.net.exception.ApiException;

import io.reactivex.Observer;
import io.reactivex.annotations.NonNull;
import io.reactivex.annotations.Nullable;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.internal.util.EndConsumerHelper;

import java.io.PrintWriter;
import java.io.StringWriter;

public abstract class BaseObserver<VM> implements Observer<VM> {

    public CompositeDisposable compositeDisposable;
    public Disposable disposable;

    public BaseObserver(@Nullable CompositeDisposable compositeDisposable) {
        this.compositeDisposable = compositeDisposable;
    }

    public void onStart() {
    }

    public abstract void onSuccess(VM data);

    /**
     * Removes the subscription from the composite without disposing it, then clears both
     * references. With a null composite nothing is cleared, and a second call does nothing.
     */
    public final void dispose() {
        if (compositeDisposable != null) {
            compositeDisposable.delete(disposable);
            disposable = null;
            compositeDisposable = null;
        }
    }

    public void onApiError(ApiException e) {
        ApiErrorHandler.handleError(e);
        logError(e);
    }

    @Override
    public final void onNext(VM value) {
        onSuccess(value);
        dispose();
    }

    @Override
    public final void onError(Throwable e) {
        // 弹toast提示用户
        ApiException ex = ExceptionConverter.convert(e);
        onApiError(ex);

        // 打印错误到控制台
        e.printStackTrace();

        dispose();
    }

    public void logError(ApiException e) {
        try {
            StringWriter sw = new StringWriter();
            PrintWriter pw = new PrintWriter(sw);
            e.printStackTrace(pw);
            pw.flush();
            pw.close();
        } catch (Exception exc) {
            exc.printStackTrace();
        }
    }

    @Override
    public final void onComplete() {
        dispose();
    }

    @Override
    public final void onSubscribe(@NonNull Disposable d) {
        // Rejects a second Disposable while one is still held, so one observer instance is not
        // wired to two subscriptions.
        if (!EndConsumerHelper.validate(disposable, d, getClass())) {
            return;
        }

        if (compositeDisposable != null) {
            compositeDisposable.add(d);
        }
        disposable = d;
        onStart();
    }
}
