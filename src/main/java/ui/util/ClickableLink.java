/*
 * Clickable text span whose click does nothing; the span still draws with ClickableSpan's default
 * link colour and underline.
 */
package ui.util;

import android.text.style.ClickableSpan;
import android.view.View;

/**
 * 文字的可点击连接
 */
public class ClickableLink extends ClickableSpan {

    @Override
    public void onClick(View widget) {
    }
}
