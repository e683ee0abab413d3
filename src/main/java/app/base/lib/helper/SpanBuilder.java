package app.base.lib.helper;

import android.graphics.Typeface;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;

/**
 * 文字样式构建器，每个样式作用于 [start, end)
 */
public class SpanBuilder {
    private final SpannableString text;

    private SpanBuilder(String text) {
        this.text = new SpannableString(text);
    }

    public static SpanBuilder of(String text) {
        return new SpanBuilder(text);
    }

    /**
     * Absolute text size in dp.
     */
    public SpanBuilder size(int textSize, int start, int end) {
        text.setSpan(new AbsoluteSizeSpan(textSize, true), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return this;
    }

    public SpanBuilder color(int color, int start, int end) {
        text.setSpan(new ForegroundColorSpan(color), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return this;
    }

    public SpanBuilder bold(int start, int end) {
        text.setSpan(new StyleSpan(Typeface.BOLD), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return this;
    }

    public SpannableString build() {
        return text;
    }
}
