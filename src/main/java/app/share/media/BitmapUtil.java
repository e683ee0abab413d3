/*
 * Loads remote images through ImageRequests builders and composes bitmaps for sharing. Loading
 * methods either hand a Bitmap to a caller's target or callback, or return a Drawable request that
 * already has full disk caching applied, so callers can still add options before into().
 * Composition methods (overlay, drawText, scale) leave their inputs untouched and return a new
 * bitmap, so callers chain them one step at a time. overlayQr links the two halves: it writes a QR
 * image file with createQrFile, decodes it back and draws it onto the base bitmap.
 */
package app.share.media;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import lib.base.core.image.ImageRequests;
import lib.base.core.image.RoundedCornersTransform;
import lib.base.core.util.StorageDirs;
import lib.base.core.util.StringUtils;
import lib.qrcode.core.encoder.QrCodeEncoder;

import com.android.base.application.BaseApp;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.bravatro.zoulukanshijie.R;

import java.io.File;

/**
 * 图片加载、裁剪、拼接等工具类
 */
public class BitmapUtil {

    /**
     * Receives the finished bitmap from loadRounded, whether it came from the URL or from the
     * launcher-icon fallback.
     */
    public interface BitmapCallback {
        void onBitmap(Bitmap bitmap);
    }

    /**
     * Queues a bitmap load tied to the activity, and skips the request when the activity is null
     * or already gone.
     */
    public static void loadBitmap(Activity activity, String url, SimpleTarget<Bitmap> target) {
        if (activity == null) {
            return;
        }

        // Activity.isDestroyed() exists only from API 17, so older versions fall back to
        // isFinishing().
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN) {
            if (activity.isDestroyed()) {
                return;
            }
        } else if (activity.isFinishing()) return;

        ImageRequests
                .withActivity(activity)
                .asBitmap()
                .load(url)
                .into(target);
    }

    /**
     * Encodes url as a QR image and returns its path, or null when encoding fails. A zero width or
     * height becomes 220, and other values pass through unchanged. Every call writes the same
     * qrImage.jpg, so each call replaces the file from the previous one.
     */
    public static String createQrFile(String url, int width, int height) {
        if (width == 0) {
            width = 220;
        }
        if (height == 0) {
            height = 220;
        }
        String path = StorageDirs.from(BaseApp.instance()).baseDir().getPath() + File.separator + "qrImage";
        File dir = new File(path);
        if (!dir.exists()) {
            // mkdir creates only the last level, so the base directory from StorageDirs must
            // already exist.
            dir.mkdir();
        }

        String qrImagePath = path + File.separator + "qrImage.jpg";
        boolean encoded = QrCodeEncoder.encodeToFile(url, width, height, qrImagePath);
        if (encoded) {
            return qrImagePath;
        }
        return null;
    }

    /**
     * Rounds the corners with RoundedCornersTransform(30) during the load, then stretches the
     * result to exactly width by height. An empty url or a failed load gives the scaled launcher
     * icon instead, so callback is called on every path and must not be null.
     */
    public static void loadRounded(String url, int width, int height, BitmapCallback callback) {
        if (StringUtils.isNotEmpty(url)) {
            ImageRequests
                    .withContext(BaseApp.instance())
                    .asBitmap()
                    .load(url)
                    .apply(new RequestOptions().transform(new RoundedCornersTransform(30)))
                    .into(new SimpleTarget<Bitmap>() {
                        @Override
                        public void onResourceReady(@NonNull Bitmap bitmap, @Nullable Transition<? super Bitmap> transition) {
                            callback.onBitmap(BitmapUtil.scale(bitmap, width, height));
                        }

                        @Override
                        public void onLoadFailed(Drawable errorDrawable) {
                            super.onLoadFailed(errorDrawable);
                            Bitmap bitmap = BitmapFactory.decodeResource(BaseApp.instance().getResources(), R.mipmap.ic_launcher_round);
                            callback.onBitmap(BitmapUtil.scale(bitmap, width, height));
                        }
                    });
        } else {
            Bitmap bitmap = BitmapFactory.decodeResource(BaseApp.instance().getResources(), R.mipmap.ic_launcher_round);
            callback.onBitmap(BitmapUtil.scale(bitmap, width, height));
        }
    }

    /**
     * Returns a copy of bitmap with qrBitmap drawn at (left, top) in pixels, or null if either
     * input is null. The result keeps bitmap's size, so any part of qrBitmap past its edges is cut
     * off.
     */
    public static Bitmap overlay(Bitmap bitmap, Bitmap qrBitmap, float left, float top) {
        if (bitmap == null || qrBitmap == null) {
            return null;
        }

        Paint paint = new Paint();
        paint.setAntiAlias(true);

        Bitmap combBitmap = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(combBitmap);
        canvas.drawBitmap(bitmap, 0, 0, paint);

        canvas.drawBitmap(qrBitmap, left, top, paint);

        canvas.save();

        canvas.restore();
        return combBitmap;
    }

    /**
     * Creates a size-by-size QR file, reads it back from disk and overlays it. If decodeFile
     * yields null, overlay returns null.
     */
    public static Bitmap overlayQr(Bitmap bitmap, String qrUrl, int size, int left, int top) {
        String qrImagePath = createQrFile(qrUrl, size, size);
        Bitmap qrBitmap = BitmapFactory.decodeFile(qrImagePath);
        return overlay(bitmap, qrBitmap, left, top);
    }

    /**
     * Returns a copy of bitmap with text drawn at (left, top), where top is the text baseline used
     * by Canvas.drawText. setFlags replaces all of the caller's paint flags with anti-aliasing,
     * and the paint keeps that change after the call.
     */
    public static Bitmap drawText(Bitmap bitmap, String text, float left, float top, Paint paint) {
        paint.setFlags(Paint.ANTI_ALIAS_FLAG);
        Bitmap combBitmap = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(combBitmap);
        canvas.drawBitmap(bitmap, 0, 0, paint);

        canvas.drawText(text, left, top, paint);
        canvas.save();

        canvas.restore();

        return combBitmap;
    }

    /**
     * Nothing loads until the caller calls into() on the returned request.
     */
    public static RequestBuilder<Drawable> loadDrawable(Context context, String imgUrl) {
        return withDiskCache(ImageRequests
                .withContext(context)
                .load(imgUrl));
    }

    public static RequestBuilder<Drawable> loadFragmentDrawable(Fragment fragment, String imgUrl) {
        return withDiskCache(ImageRequests
                .withFragment(fragment)
                .load(imgUrl));
    }

    /**
     * When isAnim is false, dontAnimate() turns off the default transition, so the image appears
     * at once.
     */
    public static void display(Context context, String imgUrl, ImageView imageView, boolean isAnim) {
        final RequestBuilder<Drawable> builder = loadDrawable(context, imgUrl);
        (isAnim ? builder : builder.apply(new RequestOptions().dontAnimate())).into(imageView);
    }

    public static void displayFragment(Fragment fragment, String imgUrl, ImageView imageView, boolean isAnim, int holderId, int failedId) {
        // Returns early when the fragment is detached or has no activity, so no request starts for
        // a fragment that cannot show the image.
        if (fragment == null || fragment.isDetached() || fragment.getActivity() == null) {
            return;
        }
        final RequestBuilder<Drawable> builder = loadFragmentDrawable(fragment, imgUrl);
        if (builder != null) {
            builder.apply((isAnim ? new RequestOptions() : new RequestOptions().dontAnimate())
                    .placeholder(holderId)
                    .error(failedId)
            ).into(imageView);
        }
    }

    public static RequestBuilder<Drawable> withPlaceholder(RequestBuilder<Drawable> builder) {
        return builder
                .apply(new RequestOptions().placeholder(R.mipmap.ic_launcher_round).error(R.mipmap.ic_launcher_round)
                );
    }

    public static RequestBuilder<Drawable> withDiskCache(RequestBuilder<Drawable> builder) {
        return builder
                .apply(new RequestOptions().diskCacheStrategy(DiskCacheStrategy.ALL));
    }

    public static RequestBuilder<Drawable> loadFragmentWithPlaceholder(Fragment fragment, String imgUrl) {
        return withPlaceholder(loadFragmentDrawable(fragment, imgUrl));
    }

    /**
     * Unlike loadBitmap, this makes no lifecycle check before the request is queued and adds no
     * disk cache option.
     */
    public static void loadBitmapInto(Context context, String imgUrl, SimpleTarget<Bitmap> target) {
        final RequestBuilder<Bitmap> builder = ImageRequests
                .withContext(context)
                .asBitmap()
                .load(imgUrl);
        builder.into(target);
    }

    /**
     * Stretches each axis by its own factor, so the aspect ratio is not kept. Example: scaling a
     * 100x50 source to 56x56 gives factors 0.56 and 1.12, and the filtered result is 56x56.
     */
    public static Bitmap scale(Bitmap bitmap, int dstWidth, int dstHeight) {
        final int srcWidth = bitmap.getWidth();
        final int srcHeight = bitmap.getHeight();
        final float scaleWidth = ((float) dstWidth / srcWidth);
        final float scaleHeight = ((float) dstHeight / srcHeight);

        Matrix matrix = new Matrix();
        matrix.postScale(scaleWidth, scaleHeight);
        return Bitmap.createBitmap(bitmap, 0, 0, srcWidth, srcHeight, matrix, true);
    }
}
