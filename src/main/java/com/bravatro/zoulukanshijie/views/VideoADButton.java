/*
 * Custom-drawn rounded action button for video ads. status picks both the label through textOf and
 * the fill color through colorOf. setStatus() cancels any color animation and repaints, and
 * setProgress() clamps the percentage and forces status 4. playAnimation() fades fillColor toward
 * the current status color while pulsing the scale, and onDraw() paints the fill, a clipped
 * progress overlay and centered text.
 */
package com.bravatro.zoulukanshijie.views;

import android.animation.ArgbEvaluator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.View;

import androidx.core.content.ContextCompat;

import com.bravatro.zoulukanshijie.R;

/**
 * Draw 视频广告的行动按钮。文字和底色随状态变化，下载中显示进度。
 * <p>
 * 状态：1 下载类初始、2 查看详情、3 下载（或下载失败后重试）、4 下载中（setProgress 进入）、
 * 5 已下载待安装、6 已安装、7 拨打电话类、8 非下载类初始。1 和 8 是半透明底，其余为高亮底。
 */
public class VideoADButton extends View {

    /**
     * Starts at 8, so a new button shows the details label on the translucent fill.
     */
    public int status = 8;
    public int progress;
    /**
     * 当前底色（动画时在普通色和高亮色之间过渡）
     */
    public int fillColor;

    public Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public RectF rect = new RectF();
    public float radius;
    public ValueAnimator colorAnimator;

    public VideoADButton(Context context) {
        this(context, null);
    }

    public VideoADButton(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public VideoADButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        radius = getResources().getDimension(R.dimen.video_ad_button_radius);
        textPaint.setColor(Color.WHITE);
        textPaint.setTextSize(getResources().getDimension(R.dimen.video_ad_button_text_size));
        textPaint.setTypeface(Typeface.DEFAULT_BOLD);
        textPaint.setTextAlign(Paint.Align.CENTER);
        fillColor = colorOf(status);
    }

    public void setStatus(int status) {
        this.status = status;
        // Cancelling first stops a running fade from overwriting the new color on its next frame.
        if (colorAnimator != null) {
            colorAnimator.cancel();
        }
        fillColor = colorOf(status);
        invalidate();
    }

    /**
     * 下载进度 0..100，同时切换到下载中状态
     */
    public void setProgress(int progress) {
        // Clamped, so 130 becomes 100 and -5 becomes 0, before switching to status 4.
        this.progress = Math.max(0, Math.min(100, progress));
        setStatus(4);
    }

    /**
     * 底色从半透明过渡到当前状态的颜色，并轻微放大一下以吸引点击
     */
    public void playAnimation() {
        if (colorAnimator != null) {
            colorAnimator.cancel();
        }
        // The fade always starts from the normal color; for status 1 or 8 both ends are equal, so
        // the color stays flat.
        colorAnimator = ValueAnimator.ofObject(new ArgbEvaluator(),
                ContextCompat.getColor(getContext(), R.color.video_ad_button_normal), colorOf(status));
        colorAnimator.setDuration(500);
        colorAnimator.addUpdateListener(animation -> {
            fillColor = (int) animation.getAnimatedValue();
            invalidate();
        });
        colorAnimator.start();

        // Any running scale animation is cancelled so pulses do not stack; the shrink back starts
        // from the end action.
        animate().cancel();
        animate().scaleX(1.06f).scaleY(1.06f).setDuration(250)
                .withEndAction(() -> animate().scaleX(1f).scaleY(1f).setDuration(250).start())
                .start();
    }

    public final String textOf(int status) {
        switch (status) {
            case 1:
            case 3:
                return "立即下载";
            case 4:
                return "下载中 " + progress + "%";
            case 5:
                return "立即安装";
            case 6:
                return "立即打开";
            case 7:
                return "立即拨打";
            case 2:
            case 8:
            default:
                return "查看详情";
        }
    }

    public final int colorOf(int status) {
        // Only 1 and 8 use the normal color; every other value, unknown ones included, gets the
        // highlight.
        int res = status == 1 || status == 8 ? R.color.video_ad_button_normal : R.color.video_ad_button_highlight;
        return ContextCompat.getColor(getContext(), res);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int padding = (int) (getResources().getDisplayMetrics().density * 16);
        // Width fits the widest label, the 100% download text, plus 16dp on each side. At density
        // 2 the sides add 64 px, so the button keeps its size as the progress text changes.
        int desiredWidth = (int) textPaint.measureText("下载中 100%") + padding * 2
                + getPaddingLeft() + getPaddingRight();
        int desiredHeight = getResources().getDimensionPixelSize(R.dimen.video_ad_button_height)
                + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(resolveSize(desiredWidth, widthMeasureSpec), resolveSize(desiredHeight, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        rect.set(getPaddingLeft(), getPaddingTop(), getWidth() - getPaddingRight(), getHeight() - getPaddingBottom());

        fillPaint.setColor(fillColor);
        canvas.drawRoundRect(rect, radius, radius, fillPaint);

        // The overlay is drawn only while downloading with progress above 0. Clipping to a
        // fraction of the width, for example 40% of 200 px giving 80 px, keeps the rounded left
        // corners.
        if (status == 4 && progress > 0) {
            canvas.save();
            canvas.clipRect(rect.left, rect.top, rect.left + rect.width() * progress / 100f, rect.bottom);
            fillPaint.setColor(ContextCompat.getColor(getContext(), R.color.video_ad_button_progress));
            canvas.drawRoundRect(rect, radius, radius, fillPaint);
            canvas.restore();
        }

        Paint.FontMetrics fm = textPaint.getFontMetrics();
        // Centers the text vertically: ascent is negative, so subtracting half of ascent plus
        // descent puts the middle of the glyphs on the rect center.
        float baseline = rect.centerY() - (fm.ascent + fm.descent) / 2;
        canvas.drawText(textOf(status), rect.centerX(), baseline, textPaint);
    }

    @Override
    protected void onDetachedFromWindow() {
        // Animations are cancelled on detach so their listeners stop updating the view.
        if (colorAnimator != null) {
            colorAnimator.cancel();
        }
        animate().cancel();
        super.onDetachedFromWindow();
    }
}
