/*
 * Builds a share picture for the current user and sends it to another app with an ACTION_SEND
 * intent. The chain runs asynchronously. shareLink fetches the share URL and adds parameters to
 * it, and shareAccountInfo fetches the account and checks that the target app is installed.
 * shareWithHead then loads a rounded avatar, shareWithBackground loads the background, and
 * composeAndShare draws the steps, calories, name, invite code, avatar and a QR code onto it. The
 * result goes to a callback if one is given; otherwise saveSharePic saves it and it is handed to
 * the app chosen by shareKey.
 */
package app.share.media;

import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;

import lib.base.core.util.AppConfig;
import base.util.DimenUtil;
import lib.base.core.util.StorageDirs;
import lib.base.core.util.ToastUtil;
import lib.base.core.common.IoUtil;
import app.base.core.callback.ResultCallback;
import lib.kit.core.helper.support.UrlBuilder;
import app.presenter.BaseObserver;
import app.remote.api.MiscApi;

import com.android.base.application.BaseApp;
import com.android.base.controller.BaseFragment;
import com.android.base.net.exception.ApiException;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.bravatro.zoulukanshijie.application.App;
import com.bravatro.zoulukanshijie.remote.model.ShareInfo;
import com.bravatro.zoulukanshijie.remote.model.VmShareUrl;
import com.bravatro.zoulukanshijie.song.model.VmAccountInfo;
import com.bravatro.zoulukanshijie.utils.AppFileProvider;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;

public class ShareHelper {

    /**
     * Explicit package and activity names make the intent go to that one app; if no such activity
     * exists, startActivityForResult throws ActivityNotFoundException.
     */
    public static ComponentName qqComponent() {
        return new ComponentName("com.tencent.mobileqq", "com.tencent.mobileqq.activity.JumpActivity");
    }

    public static ComponentName wechatComponent() {
        return new ComponentName("com.tencent.mm", "com.tencent.mm.ui.tools.ShareImgUI");
    }

    public static ComponentName momentComponent() {
        return new ComponentName("com.tencent.mm", "com.tencent.mm.ui.tools.ShareToTimeLineUI");
    }

    /**
     * Uses the asset share_default_bg.webp when the info has no background URL or the download
     * fails, so composeAndShare runs in both cases.
     */
    public static void shareWithBackground(Fragment fragment,
                                           ShareInfo shareInfo, Bitmap avatarBitmap, String shareKey,
                                           ResultCallback<Bitmap> callback) {
        if (TextUtils.isEmpty(shareInfo.bgimage)) {
            composeAndShare(fragment, shareInfo, AppConfig.loadAssetBitmap("share_default_bg.webp"), avatarBitmap, shareKey, callback);
            return;
        }
        BitmapUtil.loadBitmapInto(BaseApp.instance(), shareInfo.bgimage, new SimpleTarget<Bitmap>() {
            @Override
            public void onResourceReady(@NonNull Bitmap bitmap, @Nullable Transition<? super Bitmap> transition) {
                composeAndShare(fragment, shareInfo, bitmap, avatarBitmap, shareKey, callback);
            }

            @Override
            public void onLoadFailed(Drawable errorDrawable) {
                super.onLoadFailed(errorDrawable);
                composeAndShare(fragment, shareInfo, AppConfig.loadAssetBitmap("share_default_bg.webp"), avatarBitmap, shareKey, callback);
            }
        });

    }

    /**
     * Each type maps to one fixed file, so a new share overwrites the previous picture of that
     * type. A null bitmap still creates the file, left empty; a file that cannot be written gives null.
     */
    public static File saveSharePic(Bitmap bitmap, int type) {
        // As in createQrFile, mkdir creates only the sharePic level under the base directory.
        String path = StorageDirs.from(BaseApp.instance()).baseDir().getPath() + File.separator + "sharePic";
        File dir = new File(path);
        if (!dir.exists()) {
            dir.mkdir();
        }

        final File file = new File(path + File.separator + "share_" + type + ".png");
        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(file);
            // PNG is lossless, so compress ignores the quality value 100.
            if (bitmap != null) bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            return null;
        } finally {
            // This also runs when the FileNotFoundException branch returns null.
            IoUtil.closeQuietly(fos);
        }
        return file;
    }

    public static void shareToWechat(Fragment fragment, File file) {
        sendImage(fragment, file, wechatComponent());
    }

    /**
     * Works like sendImage, but also puts link under the extra Kdescription and catches
     * ActivityNotFoundException, showing a toast instead of letting it propagate.
     */
    public static void shareToMoment(Fragment fragment, String link, File file) {
        if (fragment == null || file == null) return;
        try {
            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.putExtra("Kdescription", link);
            Uri uri;
            // 适配 Android 7.0
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                uri = FileProvider.getUriForFile(BaseApp.instance().getApplicationContext(),
                        AppFileProvider.class.getName(), file);
            } else {
                uri = Uri.fromFile(file);
            }
            intent.setType("image/*");
            intent.putExtra(Intent.EXTRA_STREAM, uri);
            intent.setComponent(momentComponent());
            fragment.startActivityForResult(intent, 101);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
            ToastUtil.show("未安装微信");
        }
    }

    public static void shareToQq(Fragment fragment, File file) {
        sendImage(fragment, file, qqComponent());
    }

    // 生成分享图片
    public static void composeAndShare(Fragment fragment,
                                       ShareInfo info, Bitmap bgBitmap, Bitmap avatarBitmap, String shareKey,
                                       ResultCallback<Bitmap> callback) {
        // Both checks return silently, so in those cases nothing reaches the callback and nothing
        // is shared.
        if (bgBitmap == null) return;
        if (fragment == null) return;

        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        int steps = App.getCurrentStep();
        // 今日步数
        paint.setTextSize(DimenUtil.spToPx(12));
        paint.setColor(Color.parseColor("#1C79FF"));

        // The coordinates are pixel positions on the background bitmap. Each drawText returns a
        // new full-size copy, which replaces the previous shareBitmap.
        Bitmap shareBitmap = BitmapUtil.drawText(bgBitmap, steps + "步", 202.0F, 1170.0F, paint);
        paint.setTextSize(DimenUtil.spToPx(11));
        paint.setColor(Color.parseColor("#8E8E8E"));

        shareBitmap = BitmapUtil.drawText(shareBitmap, "今日步数", 200.0F, 1230.0F, paint);
        steps = App.getCurrentStep();
        paint.setTextSize(DimenUtil.spToPx(12));
        paint.setColor(Color.parseColor("#1C79FF"));
        // Calories are the step count divided by 20 with integer division: 4500 steps give 225卡,
        // and 19 steps give 0卡.
        shareBitmap = BitmapUtil.drawText(shareBitmap, (steps / 20) + "卡", 388.0F, 1170.0F, paint);

        paint.setTextSize(DimenUtil.spToPx(11));
        paint.setColor(Color.parseColor("#8E8E8E"));
        shareBitmap = BitmapUtil.drawText(shareBitmap, "卡路里", 386.0F, 1230.0F, paint);

        //user name
        paint.setTextSize(DimenUtil.spToPx(10));
        paint.setColor(Color.parseColor("#323232"));
        // Falls back to userId when nickName is null or empty.
        shareBitmap = BitmapUtil.drawText(shareBitmap, (TextUtils.isEmpty(info.nickName) ? info.userId : info.nickName), 80.0F, 1080.0F, paint);

        //邀请码
        paint.setTextSize(DimenUtil.spToPx(10));
        paint.setColor(Color.parseColor("#323232"));
        shareBitmap = BitmapUtil.drawText(shareBitmap, "我的邀请码：" + info.userId, 360.0F, 1080.0F, paint);

        // The avatar arrives at 56x56 from shareWithHead and is rescaled here to a square of
        // DimenUtil.dpToPx(30) pixels.
        avatarBitmap = BitmapUtil.scale(avatarBitmap, DimenUtil.dpToPx(30), DimenUtil.dpToPx(30));
        shareBitmap = BitmapUtil.overlay(shareBitmap, avatarBitmap, 80.0F, 1140.0F);

        // The QR code encodes info.shareH5 at 120x120 pixels; overlayQr returns null when its
        // decoded QR bitmap is null.
        shareBitmap = BitmapUtil.overlayQr(shareBitmap, info.shareH5, 120, 560, 1136);

        // With a callback, the picture is only returned, not saved or sent, and shareKey is not
        // read.
        if (callback != null) {
            callback.back(shareBitmap);
        } else {
            // Without a callback, shareKey must be non-null, because switching on a null String
            // throws NullPointerException. Keys other than the four listed do nothing, and qq and
            // qzone take the same path. Every key saves as type 0, so share_0.png is overwritten
            // each time.
            switch (shareKey) {
                case "wechat":
                    shareToWechat(fragment, saveSharePic(shareBitmap, 0));
                    break;
                case "moment":
                    shareToMoment(fragment, "", saveSharePic(shareBitmap, 0));
                    break;
                case "qq":
                case "qzone":
                    shareToQq(fragment, saveSharePic(shareBitmap, 0));
                    break;
            }
        }
    }

    /**
     * Copies the avatar URL, user id, nickname and shareH5 into a new ShareInfo, then starts the
     * picture chain with a null callback, so the finished picture is sent rather than returned.
     */
    public static void shareAccountInfo(BaseFragment fragment, String shareKey, String appName, String shareH5) {
        MiscApi
                .getInstance()
                .getAccountInfo()
                .subscribe(new BaseObserver<VmAccountInfo>(null) {
                    @Override
                    public void onSuccess(VmAccountInfo result) {
                        if (result != null) {
                            ShareInfo shareInfo = new ShareInfo();
                            shareInfo.userHeadImg = result.userData.photoUrl;
                            shareInfo.userId = result.userData.userId;
                            shareInfo.shareH5 = shareH5;
                            shareInfo.nickName = result.userData.nickName;

                            // wechat and moment both need isWechatInstalled(), and qq and qzone
                            // both need isQqInstalled(). An unknown key gives neither a toast nor
                            // a share.
                            switch (shareKey) {
                                case "wechat":
                                    if (AppConfig.isWechatInstalled()) {
                                        shareWithHead(fragment, shareInfo, shareKey, null);

                                    } else {
                                        ToastUtil.show("未安装微信");
                                    }
                                    break;
                                case "moment":
                                    if (AppConfig.isWechatInstalled()) {
                                        shareWithHead(fragment, shareInfo, shareKey, null);
                                    } else {
                                        ToastUtil.show("未安装微信");
                                    }
                                    break;
                                case "qq":
                                    if (AppConfig.isQqInstalled()) {
                                        shareWithHead(fragment, shareInfo, shareKey, null);
                                    } else {
                                        ToastUtil.show("未安装QQ");
                                    }
                                    break;
                                case "qzone":
                                    if (AppConfig.isQqInstalled()) {
                                        shareWithHead(fragment, shareInfo, shareKey, null);
                                    } else {
                                        ToastUtil.show("未安装QQ");
                                    }
                                    break;
                            }
                        }
                    }
                });
    }

    public static void shareLink(BaseFragment fragment, String shareKey) {
        MiscApi
                .getInstance()
                .getShareUrl()
                .subscribe(new BaseObserver<VmShareUrl>(null) {
                    @Override
                    public void onSuccess(VmShareUrl result) {
                        // Adds the parameter groups in the order user, app, device, channel. The
                        // built link then travels as shareH5 and is encoded in the QR image.
                        UrlBuilder urlBuilder = UrlBuilder.of(result.url);
                        urlBuilder.appendUserParams();
                        urlBuilder.appendAppParams();
                        urlBuilder.appendDeviceParams();
                        urlBuilder.appendChannelParams();
                        String shareLink = urlBuilder.build();

                        shareAccountInfo(fragment, shareKey, null, shareLink);
                    }

                    @Override
                    public void onApiError(ApiException ex) {
                        super.onApiError(ex);
                        ToastUtil.show("获取分享链接失败，请稍后再试！");
                    }
                });
    }

    /**
     * Because loadRounded falls back to the launcher icon, the chain reaches shareWithBackground
     * even when the avatar URL is empty or fails to load.
     */
    public static void shareWithHead(BaseFragment fragment,
                                     ShareInfo info, String shareKey, ResultCallback<Bitmap> callback) {
        BitmapUtil.loadRounded(info.userHeadImg, 56, 56, bitmap -> {
            shareWithBackground(fragment, info, bitmap, shareKey, callback);
        });
    }

    /**
     * Returns quietly on a null fragment or file, which covers a null result from saveSharePic.
     * Unlike shareToMoment, this method does not catch ActivityNotFoundException, so it reaches
     * the caller.
     */
    public static void sendImage(Fragment fragment, File file, ComponentName component) {
        if (fragment == null || file == null) return;
        Intent intent = new Intent(Intent.ACTION_SEND);
        Uri uri;
        // 适配 Android 7.0
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            uri = FileProvider.getUriForFile(BaseApp.instance().getApplicationContext(),
                    AppFileProvider.class.getName(), file);
        } else {
            uri = Uri.fromFile(file);
        }
        intent.setType("image/*");
        intent.putExtra(Intent.EXTRA_STREAM, uri);
        intent.setComponent(component);
        fragment.startActivityForResult(intent, 101);
    }
}
