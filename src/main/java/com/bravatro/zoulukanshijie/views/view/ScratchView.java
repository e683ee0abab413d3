/*
 * Draws a scratch-off cover as an offscreen bitmap, and clears it along the finger's path with a
 * CLEAR paint. The same strokes also mark a coarse boolean grid, which drives the progress
 * percentage. Touch events feed eraseSegment, which draws the stroke, marks grid cells and calls
 * updatePercent; updatePercent reports progress and fires completion once. onSizeChanged must run
 * before touches do anything, because it creates the bitmap, the canvas and the grid.
 */
package com.bravatro.zoulukanshijie.views.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.core.content.ContextCompat;

import com.bravatro.zoulukanshijie.R;

/**
 * 刮刮卡：盖在奖品上的一层涂层，手指划过的地方被擦掉。
 * <p>
 * 擦除比例按网格计算（格子边长为笔触半径），不读像素，所以在任何绘制后端上都一致。
 * 每次按下回调 onStarted，比例变化回调 onProgress，达到 maxPercent 时回调一次 onCompleted，
 * 抬起手指回调 onStopped（完成之后不再回调）。
 */
public class ScratchView extends View {

    /**
     * Callbacks run on the touch thread, in the order they are triggered during a gesture:
     * onStarted on press, onProgress and at most one onCompleted while moving, and onStopped on
     * release.
     */
    public interface EraseStatusListener {
        void onStarted(ScratchView view);

        void onProgress(int percent);

        void onCompleted(ScratchView view);

        void onStopped(ScratchView view);
    }

    public EraseStatusListener eraseStatusListener;
    /**
     * 擦除达到这个百分比即算刮完
     */
    public int maxPercent = 50;
    /**
     * Integer percentage of grid cells erased so far. updatePercent compares against it so that
     * onProgress fires only on a change.
     */
    public int percent;
    /**
     * 已回调过 onCompleted
     */
    public boolean completed;
    /**
     * 涂层已整体清除，不再响应触摸
     */
    public boolean cleared;

    /**
     * Created in onSizeChanged to match the view size. While it is null, touches are ignored and
     * nothing is drawn.
     */
    public Bitmap maskBitmap;
    public Canvas maskCanvas;
    public Paint erasePaint;
    public Path erasePath;
    public float lastX;
    public float lastY;

    /**
     * Half the configured stroke width. It is also the side length of a grid cell, with a floor of
     * 1 pixel.
     */
    public float eraseRadius;
    public int gridColumns;
    public int gridRows;
    /**
     * Row-major flags, with index row * gridColumns + col. erasedCount holds the number of true
     * entries, so each cell is counted only once.
     */
    public boolean[] erasedCells;
    public int erasedCount;

    public ScratchView(Context context) {
        this(context, null);
    }

    public ScratchView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ScratchView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        eraseRadius = getResources().getDimension(R.dimen.scratch_view_erase_size) / 2f;

        erasePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        // CLEAR makes every pixel the stroke touches on maskCanvas fully transparent, which
        // reveals whatever lies under the view.
        erasePaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        erasePaint.setStyle(Paint.Style.STROKE);
        erasePaint.setStrokeCap(Paint.Cap.ROUND);
        erasePaint.setStrokeJoin(Paint.Join.ROUND);
        erasePaint.setStrokeWidth(eraseRadius * 2);

        erasePath = new Path();
    }

    public void setEraseStatusListener(EraseStatusListener listener) {
        this.eraseStatusListener = listener;
    }

    public void setMaxPercent(int maxPercent) {
        this.maxPercent = maxPercent;
    }

    /**
     * 去掉整个涂层，露出下面的内容
     */
    public void clear() {
        cleared = true;
        if (maskBitmap != null) {
            maskBitmap.eraseColor(Color.TRANSPARENT);
        }
        invalidate();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // A zero-sized pass would fail in createBitmap, so the previous mask and grid are kept.
        if (w <= 0 || h <= 0) return;

        if (maskBitmap != null) {
            maskBitmap.recycle();
        }
        maskBitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        maskCanvas = new Canvas(maskBitmap);
        // After clear() the new mask stays transparent instead of being refilled with the cover
        // colour.
        if (!cleared) {
            maskBitmap.eraseColor(ContextCompat.getColor(getContext(), R.color.scratch_view_cover));
        }

        // For a 300×200 view with radius 20, cells are 20 pixels, giving 15 columns × 10 rows =
        // 150 cells. ceil makes the partial cells at the right and bottom edges count too.
        float cell = Math.max(1f, eraseRadius);
        gridColumns = Math.max(1, (int) Math.ceil(w / cell));
        gridRows = Math.max(1, (int) Math.ceil(h / cell));
        erasedCells = new boolean[gridColumns * gridRows];
        // The grid and percent start over with the new size, but completed is not reset.
        erasedCount = 0;
        percent = 0;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (maskBitmap != null && !cleared) {
            canvas.drawBitmap(maskBitmap, 0, 0, null);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Once the card is complete or cleared, returning false lets touches pass through to
        // whatever is below.
        if (cleared || completed || maskBitmap == null || !isEnabled()) {
            return false;
        }
        float x = event.getX();
        float y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                if (getParent() != null) {
                    // This stops a scrolling parent from taking over the gesture while the user is
                    // scratching.
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                erasePath.reset();
                erasePath.moveTo(x, y);
                lastX = x;
                lastY = y;
                if (eraseStatusListener != null) {
                    eraseStatusListener.onStarted(this);
                }
                // A press with no movement still erases a dot and can mark cells.
                eraseSegment(x, y, x, y);
                return true;

            case MotionEvent.ACTION_MOVE:
                erasePath.lineTo(x, y);
                eraseSegment(lastX, lastY, x, y);
                lastX = x;
                lastY = y;
                return true;

            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                erasePath.reset();
                // After completion, onTouchEvent already returns false, so onStopped is not sent
                // for that gesture.
                if (!completed && eraseStatusListener != null) {
                    eraseStatusListener.onStopped(this);
                }
                return true;
        }
        return true;
    }

    /**
     * 在涂层上擦掉一段笔画，并把笔画覆盖的格子记为已擦除
     */
    public final void eraseSegment(float fromX, float fromY, float toX, float toY) {
        // A zero-length segment is drawn as a filled circle, because drawing a one-point path with
        // a stroke paint may not show anything.
        if (fromX == toX && fromY == toY) {
            Paint dot = new Paint(erasePaint);
            dot.setStyle(Paint.Style.FILL);
            maskCanvas.drawCircle(toX, toY, eraseRadius, dot);
        } else {
            // Each move redraws the whole path gathered since the press, not just the newest
            // segment.
            maskCanvas.drawPath(erasePath, erasePaint);
        }
        invalidate();

        float cell = Math.max(1f, eraseRadius);
        float dx = toX - fromX;
        float dy = toY - fromY;
        // Points are sampled along the segment at most half a cell apart. For example, a 50-pixel
        // move with cell 20 gives steps = 5 and 6 sample points. This keeps fast swipes from
        // skipping cells.
        int steps = Math.max(1, (int) Math.ceil(Math.hypot(dx, dy) / (cell / 2)));
        for (int i = 0; i <= steps; i++) {
            markCells(fromX + dx * i / steps, fromY + dy * i / steps, cell);
        }
        updatePercent();
    }

    public final void markCells(float cx, float cy, float cell) {
        // These are the bounds of the square around the circle, clamped to the grid. Truncating a
        // negative value gives 0, and the clamp keeps indexes in range.
        int minCol = Math.max(0, (int) ((cx - eraseRadius) / cell));
        int maxCol = Math.min(gridColumns - 1, (int) ((cx + eraseRadius) / cell));
        int minRow = Math.max(0, (int) ((cy - eraseRadius) / cell));
        int maxRow = Math.min(gridRows - 1, (int) ((cy + eraseRadius) / cell));
        for (int row = minRow; row <= maxRow; row++) {
            for (int col = minCol; col <= maxCol; col++) {
                float centerX = (col + 0.5f) * cell;
                float centerY = (row + 0.5f) * cell;
                int index = row * gridColumns + col;
                // A cell counts only when its centre lies inside the brush circle. The
                // already-erased check keeps erasedCount from counting a cell twice.
                if (!erasedCells[index] && Math.hypot(centerX - cx, centerY - cy) <= eraseRadius) {
                    erasedCells[index] = true;
                    erasedCount++;
                }
            }
        }
    }

    public final void updatePercent() {
        // Integer division rounds down. For example, 75 of 150 cells gives 50, which reaches the
        // default maxPercent and fires onCompleted once.
        int newPercent = erasedCount * 100 / erasedCells.length;
        if (newPercent == percent) return;
        percent = newPercent;
        if (eraseStatusListener != null) {
            eraseStatusListener.onProgress(percent);
        }
        if (!completed && percent >= maxPercent) {
            completed = true;
            if (eraseStatusListener != null) {
                eraseStatusListener.onCompleted(this);
            }
        }
    }
}
