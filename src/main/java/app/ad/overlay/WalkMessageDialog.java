/*
 * Shows a rules popup for coins earned by walking, with cancelable turned off, filled from a walk
 * message. The constructor calls show at once, which does nothing unless the fragment passes the
 * lifecycle check. The binder wires the close button, then formats the message's rate and limits
 * into HTML for one text view.
 */
package app.ad.overlay;

import android.text.Html;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import app.base.lib.util.LifecycleUtils;
import lib.base.core.common.TipCallback;
import app.ui.dialog.DialogHelper;

import com.android.base.controller.BaseFragment;
import com.android.base.view.Overlay;
import com.bravatro.zoulukanshijie.remote.model.VmWalkMessage;
import com.bravatro.zoulukanshijie.R;

import java.text.MessageFormat;

public class WalkMessageDialog {

    public Fragment fragment;
    public final VmWalkMessage message;

    /**
     * show runs before this returns, so fragment and message are assigned first because show reads
     * them.
     */
    public WalkMessageDialog(@NonNull BaseFragment fragment, VmWalkMessage walkMessage, TipCallback callback) {
        this.fragment = fragment;
        this.message = walkMessage;
        show();
    }

    public static WalkMessageDialog create(@NonNull BaseFragment fragment, VmWalkMessage walkMessage, TipCallback callback) {
        return new WalkMessageDialog(fragment, walkMessage, callback);
    }

    public void show() {
        if (LifecycleUtils.isAlive(fragment)) {
            Overlay overlay = Overlay.create(R.layout.overlay_walk_rule)
                    .cancelable(false);
            overlay.setViewBinder((final Overlay dialog, View v) -> {
                        TextView contentMessage = v.findViewById(R.id.tv_content);
                        ImageView close = v.findViewById(R.id.iv_close);
                        close.setOnClickListener(v2 -> DialogHelper.dismiss(dialog));

                        // With no message, the close button still works and the content keeps its
                        // layout text.
                        if (message == null) return;

                        // Coins per step are the reciprocal of goldRate, so 100 gives 0.01; zero
                        // or a negative value leaves 0 and skips the division.
                        float rate = 0.0f;
                        int goldRate = message.goldRate;
                        if (goldRate > 0) {
                            rate = 1.0f / goldRate;
                        }
                        // MessageFormat prints the float with at most three decimals, so goldRate
                        // 3 shows 0.333, and it groups large integers. Its single quotes are
                        // quoting marks, so the quotes around the colour values are dropped from
                        // the output.
                        String msg = MessageFormat.format("1.用户使用走路看世界期间，每1步都可以产生" +
                                        "<font color='#FC3B40'>{0}金币</font>;<br>" +
                                        "2.产生的金币累积到<font color='#FC3B40'>{1}</font>后即可领取；<br>" +
                                        "3.单次累积最多<font color='#FC3B40'>{2}金币</font>，" +
                                        "到达上限后金币不再累积；<br>" +
                                        "4.每日<font color='#FC3B40'>{3}步</font>后不再产生金币；<br>" +
                                        "5.每日24:00，步步攒进度清零；<br>" +
                                        "6.请及时领取你的步步攒金币。",
                                rate,
                                message.minSaveGold,
                                message.maxSaveGold,
                                message.totalSaveGold);

                        // Html.fromHtml turns the font tags and line breaks into styled text.
                        contentMessage.setText(Html.fromHtml(msg));

                    });
            overlay.show(fragment.getActivity());
        }
    }
}
