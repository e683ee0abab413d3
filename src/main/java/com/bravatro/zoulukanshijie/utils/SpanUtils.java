/*
 * Builds styled text for one TextView by appending segments to a single SpannableStringBuilder.
 * start marks where the latest segment begins, so each style call covers only the text added since
 * the last append or appendImage. create() must come last: it writes the builder into the TextView
 * and turns on link handling if a click span was added.
 */
package com.bravatro.zoulukanshijie.utils;

import android.graphics.Color;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.ImageSpan;
import android.widget.TextView;

import androidx.annotation.DrawableRes;

/**
 * 绑定 TextView 的富文本拼接：append 开始新的一段，set* 给最近一段加样式，create 把结果设到 TextView 上。
 */
public class SpanUtils {
    private final TextView textView;
    private final SpannableStringBuilder builder = new SpannableStringBuilder();
    private int start;
    private boolean clickable;

    private SpanUtils(TextView textView) {
        this.textView = textView;
    }

    public static SpanUtils with(TextView textView) {
        return new SpanUtils(textView);
    }

    public SpanUtils append(CharSequence text) {
        // start is set before appending, so a null text makes an empty segment that later style
        // calls skip.
        start = builder.length();
        if (text != null) {
            builder.append(text);
        }
        return this;
    }

    /** 插入一张图（与文字基线对齐） */
    public SpanUtils appendImage(@DrawableRes int resId) {
        start = builder.length();
        builder.append("\uFFFC");// 对象替换符，图片占位
        builder.setSpan(new ImageSpan(textView.getContext(), resId, ImageSpan.ALIGN_BASELINE),
                start, builder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return this;
    }

    public SpanUtils setForegroundColor(int color) {
        return setSpan(new ForegroundColorSpan(color));
    }

    public SpanUtils setClickSpan(ClickableSpan span) {
        // Recorded even when the span is skipped for an empty segment.
        clickable = true;
        return setSpan(span);
    }

    public SpannableStringBuilder create() {
        if (clickable) {
            // Without LinkMovementMethod a ClickableSpan receives no clicks; the transparent
            // highlight hides the press color.
            textView.setMovementMethod(LinkMovementMethod.getInstance());
            textView.setHighlightColor(Color.TRANSPARENT);
        }
        textView.setText(builder);
        return builder;
    }

    // 空的一段不加样式（零长度的 span 会抛异常）
    private SpanUtils setSpan(Object span) {
        if (builder.length() > start) {
            builder.setSpan(span, start, builder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return this;
    }
}
