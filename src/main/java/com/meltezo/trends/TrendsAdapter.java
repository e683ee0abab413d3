/*
 * Binds trend posts to rows showing a portrait, name, text, an image grid and a comment block.
 * Each holder runs bind, which fills the text and portrait and then rebuilds the image grid and
 * the comment text. Rows are recycled, so every bind first resets the dynamic parts and sets
 * visibility for the empty cases. The adapter reads the caller's list directly, so changes to it
 * need a notify from the caller.
 */
package com.meltezo.trends;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.trend.model.CommentItem;
import app.trend.model.TrendDetail;
import base.util.DimenUtil;
import lib.base.core.image.ImageRequests;

import com.bravatro.zoulukanshijie.R;
import com.bumptech.glide.request.RequestOptions;

import java.util.List;

/**
 * 动态列表：每行一条 TrendDetail（头像、昵称、正文、最多 9 张图每行 3 张、评论）。
 */
public class TrendsAdapter extends RecyclerView.Adapter<TrendsAdapter.TrendHolder> {

    /**
     * 列表里一行数据的基类
     */
    public static class TrendItem {
    }

    /**
     * Sets the number of images per row of the grid. MAX_IMAGES caps how many images are shown,
     * and any extra URLs are ignored.
     */
    public static final int IMAGE_COLUMNS = 3;
    public static final int MAX_IMAGES = 9;

    /**
     * The caller's list is used as is, with no copy made. A null list shows zero rows.
     */
    public List<TrendDetail> trends;

    public TrendsAdapter(List<TrendDetail> trends) {
        this.trends = trends;
    }

    @Override
    public TrendHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.trends_adapter, parent, false);
        return new TrendHolder(view);
    }

    @Override
    public void onBindViewHolder(TrendHolder holder, int position) {
        holder.bind(trends.get(position));
    }

    @Override
    public int getItemCount() {
        return trends == null ? 0 : trends.size();
    }

    public static class TrendHolder extends RecyclerView.ViewHolder {
        public ImageView portrait;
        public TextView userName;
        public TextView content;
        public LinearLayout images;
        public TextView comments;

        public TrendHolder(View itemView) {
            super(itemView);
            portrait = itemView.findViewById(R.id.trends_portrait);
            userName = itemView.findViewById(R.id.trends_user_name);
            content = itemView.findViewById(R.id.trends_content);
            images = itemView.findViewById(R.id.trends_images);
            comments = itemView.findViewById(R.id.trends_comments);
        }

        public void bind(TrendDetail trend) {
            userName.setText(trend.userName);
            content.setText(trend.content);
            // An empty or null text hides the text view, so no blank line is left.
            content.setVisibility(TextUtils.isEmpty(trend.content) ? View.GONE : View.VISIBLE);

            ImageRequests.withContext(itemView.getContext())
                    .load(trend.portrait)
                    .apply(RequestOptions.circleCropTransform())
                    .into(portrait);

            bindImages(trend.imageUrls);
            bindComments(trend.comments);
        }

        public final void bindImages(List<String> urls) {
            // A recycled row still holds the previous post's image views, so they are removed
            // before the new ones are added.
            images.removeAllViews();
            // Seven URLs give rows of 3, 3 and 1. Twelve URLs are cut to 9.
            int count = urls == null ? 0 : Math.min(urls.size(), MAX_IMAGES);
            images.setVisibility(count == 0 ? View.GONE : View.VISIBLE);
            int size = DimenUtil.dpToPx(90);
            int gap = DimenUtil.dpToPx(4);
            LinearLayout row = null;
            for (int i = 0; i < count; i++) {
                // A new horizontal row starts at every multiple of IMAGE_COLUMNS. Because i = 0
                // always starts a row, `row` is set before it is used.
                if (i % IMAGE_COLUMNS == 0) {
                    row = new LinearLayout(itemView.getContext());
                    row.setOrientation(LinearLayout.HORIZONTAL);
                    LinearLayout.LayoutParams rowParams = new LinearLayout.LayoutParams(
                            ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    // Only the rows after the first get a top margin, so the gaps sit only between
                    // rows.
                    rowParams.topMargin = i == 0 ? 0 : gap;
                    images.addView(row, rowParams);
                }
                ImageView image = new ImageView(itemView.getContext());
                image.setScaleType(ImageView.ScaleType.CENTER_CROP);
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(size, size);
                // The first image in each row has no left margin, so the row lines up with the
                // container edge.
                params.leftMargin = i % IMAGE_COLUMNS == 0 ? 0 : gap;
                row.addView(image, params);
                ImageRequests.withContext(itemView.getContext()).load(urls.get(i)).into(image);
            }
        }

        public final void bindComments(List<CommentItem> items) {
            // An empty or null list hides the comment view, so a recycled row does not keep the
            // old comments.
            if (items == null || items.isEmpty()) {
                comments.setVisibility(View.GONE);
                return;
            }
            StringBuilder text = new StringBuilder();
            for (CommentItem item : items) {
                // There is one comment per line. A reply adds the target user before the text, for
                // example "A 回复 B：hi".
                if (text.length() > 0) text.append('\n');
                text.append(item.fromUser);
                if (!TextUtils.isEmpty(item.toUser)) {
                    text.append(" 回复 ").append(item.toUser);
                }
                text.append("：").append(item.content);
            }
            comments.setText(text);
            comments.setVisibility(View.VISIBLE);
        }
    }
}
