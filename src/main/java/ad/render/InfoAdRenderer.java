/*
 * Fills a prepared layout inside the container with one ad's title, a source tag icon chosen by ad
 * type, a picture and an action button. Each view is looked up by id and skipped when absent, so a
 * layout may leave any of them out. The listener is notified once at the start of render and again
 * when the picture's bitmap arrives, so a listener can see two calls for one ad.
 */
package ad.render;

import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.share.media.BitmapUtil;

import com.android.base.controller.BaseFragment;
import com.android.base.view.RadiusImageView;
import com.android.base.view.radius.RadiusTextView;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.meltezo.adsdkgroup.model.CAdData;
import com.bravatro.zoulukanshijie.R;

public class InfoAdRenderer extends AdRenderer {

    public InfoAdRenderer() {
        super();
    }

    @Override
    public void render(final CAdData adData, final BaseFragment fragment, final ViewGroup container) {
        super.render(adData, fragment, container);
        notifyListener();

        // init
        container.setVisibility(View.VISIBLE);
        final TextView tagView = container.findViewById(R.id.tv_ad_tag);
        // ui
        final TextView titleView = container.findViewById(R.id.tv_ad_title);
        final RadiusImageView imageView = container.findViewById(R.id.iv_ad_pic);
        final ImageView tagImageView = container.findViewById(R.id.iv_ad_tag);
        final RadiusTextView actionView = container.findViewById(R.id.tv_ad_action);

        // 标题
        if (titleView != null) titleView.setText(adData.getTitle());
        // 类型
        int adType = adData.getAdType();
        if (tagImageView != null) {
            // Ad types 1002 and 1011 each map to their own mipmap tag icon; any other type sets
            // the tag to GONE so it takes no layout space.
            if (adType == 1002) {
                tagImageView.setVisibility(View.VISIBLE);
                tagImageView.setImageResource(R.mipmap.ic_ad_oppo);
            } else if (adType == 1011) {
                tagImageView.setVisibility(View.VISIBLE);
                tagImageView.setImageResource(R.mipmap.ic_ad_gdt);
            } else tagImageView.setVisibility(View.GONE);
        }
        if (imageView != null) {
            // The image loads asynchronously through the host activity; the bitmap is set only
            // when it arrives, and that arrival triggers the second notifyListener call.
            BitmapUtil.loadBitmap(fragment.getHostActivity(), adData.getImageUrl(), new SimpleTarget<Bitmap>() {
                @Override
                public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                    imageView.setImageBitmap(resource);
                    notifyListener();
                }
            });
        }
        // 动作
        if (null != actionView) actionView.setVisibility(View.VISIBLE);
    }
}
