/*
 * Draws its drawable as a circle, with an optional ring in a stroke colour. onDraw turns the
 * drawable into a bitmap and keeps a BitmapShader over it, rebuilding the shader only when the
 * bitmap changes. It scales the shader to the circle's diameter and fills circles with it. If the
 * drawable can't be turned into a bitmap, drawing falls back to plain ImageView behaviour.
 */
package com.bravatro.zoulukanshijie.song.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

public class OvalImageView extends AppCompatImageView {

    public Paint paint;
    public BitmapShader shader;
    public Matrix matrix;
    public Bitmap lastBitmap;
    public int strokeColor = 0xFFFFFFFF;
    public float strokeWidth = 0;


    public OvalImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        matrix = new Matrix();
    }

    /**
     * BitmapDrawables return their own bitmap. A ColorDrawable is painted into a new bitmap the
     * size of its bounds. Any other type returns null.
     */
    public final Bitmap toBitmap(Drawable drawable) {
        if (drawable instanceof BitmapDrawable) {
            return ((BitmapDrawable) drawable).getBitmap();
        } else if (drawable instanceof ColorDrawable) {
            Rect rect = drawable.getBounds();
            int width = rect.right - rect.left;
            int height = rect.bottom - rect.top;
            int color = ((ColorDrawable) drawable).getColor();
            Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            canvas.drawARGB(Color.alpha(color), Color.red(color), Color.green(color), Color.blue(color));
            return bitmap;
        }
        return null;
    }

    @Override
    public void onDraw(Canvas canvas) {
        Bitmap bitmap = toBitmap(getDrawable());
        if (bitmap != null) {
            // The circle sits at the top-left with diameter min(width, height); a 100×80 view
            // gives diameter 80 and radius 40.
            float diameter = Math.min(getWidth(), getHeight());
            // Reusing the shader avoids a new one per frame; it is replaced only when the drawable
            // yields a different bitmap.
            if (shader == null || !bitmap.equals(lastBitmap)) {
                lastBitmap = bitmap;
                shader = new BitmapShader(lastBitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
            }
            if (shader != null) {
                // Each axis is scaled separately to fill the circle: a 200×100 bitmap at diameter
                // 80 scales by 0.4 and 0.8, so the image can be stretched.
                matrix.setScale(diameter / bitmap.getWidth(), diameter / bitmap.getHeight());
                shader.setLocalMatrix(matrix);
            }
            paint.setShader(shader);
            // The ring comes from a full circle in strokeColor with the image circle drawn
            // strokeWidth smaller on top; radius 40 and width 4 leave a 4-pixel ring around an
            // image of radius 36.
            if (strokeWidth != 0) {
                Paint paintBG = new Paint(Paint.ANTI_ALIAS_FLAG);
                paintBG.setColor(strokeColor);
                canvas.drawCircle(diameter / 2.0f, diameter / 2.0f, diameter / 2.0f, paintBG);
                canvas.drawCircle(diameter / 2.0f, diameter / 2.0f, diameter / 2.0f - strokeWidth, paint);
            } else {
                canvas.drawCircle(diameter / 2.0f, diameter / 2.0f, diameter / 2.0f, paint);
            }
        } else {
            super.onDraw(canvas);
        }
    }

    public void setStrokeColor(int strokeColor) {
        this.strokeColor = strokeColor;
        invalidate();
    }

    /**
     * Takes pixels; invalidate redraws with the new ring at once.
     */
    public void setStrokeWidth(int strokeWidth) {
        this.strokeWidth = strokeWidth;
        invalidate();
    }

}
