/*
 * Checks the share flow from a tapped daily task to the intent handed to WeChat or QQ, then reads
 * the shared image back through the content resolver and inspects it pixel by pixel. tapTask()
 * finds and presses a task's button. startedShare() drains the started-activity queue until it
 * meets a com.tencent package. decodeQr() turns a cropped region of the poster back into text with
 * ZXing. Native graphics mode gives the poster bitmap real pixels to sample.
 */
package com.bravatro.zoulukanshijie;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;

import androidx.recyclerview.widget.RecyclerView;

import com.bravatro.zoulukanshijie.application.App;
import com.bravatro.zoulukanshijie.controller.homes.Home;
import com.bravatro.zoulukanshijie.remote.model.VmDailyTask;
import com.bravatro.zoulukanshijie.walk.adapter.DailyTaskAdapter;
import com.bravatro.zoulukanshijie.walk.fragment.HomeWalk;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.util.List;

import app.share.media.ShareHelper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The share poster (J74): composed from the server's share url and account, handed to WeChat/QQ. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SharePosterTest extends AppTestBase {
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void inviteTaskSendsWechatAPosterWithTheAvatarAndTheInviteQr() throws Exception {
        PackageInfo wechat = new PackageInfo();
        wechat.packageName = "com.tencent.mm";
        // Registering a package under WeChat's name makes it look installed. The second test
        // leaves this out and gets the "not installed" toasts instead.
        shadowOf(app.getPackageManager()).installPackage(wechat);
        home();
        tapTask("邀请微信好友");
        // A one-element array lets the polling lambda keep the intent it found, since a captured
        // local must be effectively final.
        Intent[] started = new Intent[1];
        waitUntil("the share", () -> (started[0] = startedShare()) != null);
        Intent share = started[0];
        assertEquals(new ComponentName("com.tencent.mm", "com.tencent.mm.ui.tools.ShareImgUI"), share.getComponent());
        assertEquals("image/*", share.getType());
        Uri poster = share.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("com.bravatro.zoulukanshijie.utils.AppFileProvider", poster.getAuthority());

        Bitmap bitmap;
        try (InputStream in = app.getContentResolver().openInputStream(poster)) {
            bitmap = BitmapFactory.decodeStream(in);
        }
        assertEquals(720, bitmap.getWidth());
        String userId = App.userId();
        // The invite QR is cut from a 120 by 120 square whose top left corner is at (560, 1136) of
        // the 720-pixel-wide poster. A change in the poster layout moves the code out of this
        // crop.
        String qr = decodeQr(Bitmap.createBitmap(bitmap, 560, 1136, 120, 120));
        assertTrue(qr, qr.startsWith("http://127.0.0.1:" + server.port() + "/h5/invite.html?code=" + userId + "&"));
        // the server's avatar of the user (a plain square of one colour) sits at (80, 1140)
        int avatar = 0x404040 | (("img/avatar_" + userId + ".png").hashCode() & 0xBFBFBF);
        // The expected colour ORs 0x404040 onto the hash masked with 0xBFBFBF, so bit 6 of every
        // channel is set and each channel lies between 0x40 and 0xFF. For example, a masked hash
        // of 0x0A0B0C gives 0x4A4B4C. The sample point lies 15 pixels inside the avatar in both
        // directions, and each channel may differ from the expected colour by at most 11.
        int pixel = bitmap.getPixel(95, 1155);
        assertTrue(Integer.toHexString(pixel), Math.abs(Color.red(pixel) - Color.red(avatar)) < 12
                && Math.abs(Color.green(pixel) - Color.green(avatar)) < 12 && Math.abs(Color.blue(pixel) - Color.blue(avatar)) < 12);
    }

    @Test
    public void shareToAnAbsentAppIsToldToTheUser() {
        HomeWalk walk = (HomeWalk) home().currentFragment;
        tapTask("分享到朋友圈");
        waitUntil("the toast", () -> "未安装微信".equals(ShadowToast.getTextOfLatestToast()));
        ShareHelper.shareLink(walk, "qq");
        waitUntil("the toast", () -> "未安装QQ".equals(ShadowToast.getTextOfLatestToast()));
        // Neither refused share may start an activity of a com.tencent package.
        assertNull(startedShare());
    }

    /** The next started activity of WeChat or QQ, if any (skips the app's own, e.g. the permission request). */
    private Intent startedShare() {
        // Each call removes the intent it returns from the queue. Intents of the app itself are
        // therefore consumed, and a later call only sees newer starts.
        for (Intent intent; (intent = shadowOf(app).getNextStartedActivity()) != null; ) {
            if (intent.getComponent() != null && intent.getComponent().getPackageName().startsWith("com.tencent")) {
                return intent;
            }
        }
        return null;
    }

    /** Taps the button of the walk page's daily task titled title. */
    private void tapTask(String title) {
        RecyclerView list = ((HomeWalk) ((Home) top()).currentFragment).taskRecycler;
        waitUntil("the daily tasks", () -> list.getAdapter() != null);
        List<VmDailyTask.CommonTaskBean> tasks = ((DailyTaskAdapter) list.getAdapter()).tasks;
        // findFirst().get() throws NoSuchElementException when no task has the title; indexOf then
        // gives that task's position in the adapter's list.
        int position = tasks.indexOf(tasks.stream().filter(t -> t.title.equals(title)).findFirst().get());
        list.scrollToPosition(position);
        // Scrolling and idling lay the row out. findViewHolderForAdapterPosition returns null for
        // a row that is not laid out, so without this step the click would fail with a
        // NullPointerException.
        idle();
        ((DailyTaskAdapter.DailyTaskHolder) list.findViewHolderForAdapterPosition(position)).button.performClick();
    }

    private static String decodeQr(Bitmap qr) throws Exception {
        int[] pixels = new int[qr.getWidth() * qr.getHeight()];
        // The pixels are copied row by row with the bitmap width as the stride, the layout
        // RGBLuminanceSource reads. decode throws when it finds no QR code in the crop.
        qr.getPixels(pixels, 0, qr.getWidth(), 0, 0, qr.getWidth(), qr.getHeight());
        RGBLuminanceSource source = new RGBLuminanceSource(qr.getWidth(), qr.getHeight(), pixels);
        return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(source))).getText();
    }
}
