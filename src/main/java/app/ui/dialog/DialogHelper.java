/*
 * Builds and shows the app's simple modal overlays on a fragment's host activity, and offers a
 * guarded dismiss that the other dialog helpers reuse. Each show method creates an Overlay from a
 * layout and wires its buttons inside a view binder, then shows the overlay. The caller's callback
 * runs only on the confirm action, never on cancel or outside taps.
 */
package app.ui.dialog;

import android.text.Html;
import android.view.View;
import android.widget.TextView;

import lib.base.core.common.TipCallback;
import lib.base.core.util.StringUtils;

import com.android.base.controller.BaseFragment;
import com.android.base.view.Overlay;
import com.bravatro.zoulukanshijie.R;

public class DialogHelper {
    /**
     * Dismisses only when the overlay exists and is currently added, so it can be called
     * repeatedly, or on an overlay that was never shown, without acting on a detached overlay.
     */
    public static void dismiss(Overlay dialog) {
        if (dialog != null && dialog.isAdded()) {
            dialog.dismiss();
        }
    }

    public static void showConfirmDialog(BaseFragment fragment,
                                         final TipCallback callback) {
        // Not cancelable, so back presses and outside taps do nothing and the user must press one
        // of the two buttons.
        Overlay overlay = Overlay.create(R.layout.dialog_sign_notice).cancelable(false);
        overlay.setViewBinder((dialog, view) -> {
                    view.findViewById(R.id.btn_logout_confirm).setOnClickListener(v -> {
                        // The overlay is dismissed before the callback runs, so the callback sees
                        // the dialog already closing.
                        dialog.dismiss();
                        if (callback != null) {
                            callback.onTip();
                        }
                    });
                    view.findViewById(R.id.btn_logout_cancel).setOnClickListener(v -> dialog.dismiss());

                });
        overlay.show(fragment.getHostActivity());
    }

    /**
     * The dismissable flag decides whether back presses and outside taps can close the overlay,
     * and the message is rendered as HTML.
     */
    public static void showMessageDialog(BaseFragment fragment, String title, String message, String confirmBtnLabel, boolean dismissable, final TipCallback callback) {
        Overlay overlay = Overlay.create(R.layout.dialog_message).cancelable(dismissable);
        overlay.setViewBinder((dialog, view) -> {

            TextView tvTitle = view.findViewById(R.id.title);
            // The title view is made visible only for a non-empty title; otherwise it keeps
            // whatever visibility the layout gives it.
            if (StringUtils.isNotEmpty(title)) {
                tvTitle.setText(title);
                tvTitle.setVisibility(View.VISIBLE);
            }
            ((TextView) view.findViewById(R.id.content)).setText(Html.fromHtml(message));
            TextView confirm = view.findViewById(R.id.confirm);
            confirm.setText(confirmBtnLabel);

            // One listener serves both the root view and the confirm button, but only the confirm
            // id runs the callback and dismisses, so taps on the root view have no effect.
            View.OnClickListener listener = it -> {
                if (it.getId() == R.id.confirm) {
                    if (callback != null) {
                        callback.onTip();
                    }
                    DialogHelper.dismiss(dialog);
                }
            };

            view.setOnClickListener(listener);
            confirm.setOnClickListener(listener);

        });
        overlay.show(fragment.getHostActivity());
    }
}
