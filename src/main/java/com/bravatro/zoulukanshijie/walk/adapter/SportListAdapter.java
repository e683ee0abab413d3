/*
 * Binds sports items to rows showing time, title, a watch count and a rounded cover image, and
 * passes row taps to an optional listener. The watch count is kept in preferences per item: the
 * first bind seeds it, and the first bind on each new day adds a random amount. The day of the
 * last growth is stored under a key derived from the item id. The count shown is read back from
 * preferences after that step.
 */
package com.bravatro.zoulukanshijie.walk.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import base.app.util.time.TimeHelper;

import com.android.base.helper.Pref;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.bravatro.zoulukanshijie.remote.model.VmSportList;
import com.bravatro.zoulukanshijie.R;

import java.util.ArrayList;
import java.util.Random;

public class SportListAdapter extends RecyclerView.Adapter {

    public final LayoutInflater inflater;
    public final Context context;
    public OnSportClickListener listener;
    public final ArrayList<VmSportList> sports;

    public interface OnSportClickListener {
        void onSportClick(VmSportList sport);
    }

    public void setListener(OnSportClickListener listener) { this.listener = listener; }

    /**
     * The context is kept for Glide loads as well as for inflation.
     */
    public SportListAdapter(Context appCtx, ArrayList<VmSportList> sports) {
        this.sports = sports;
        context = appCtx;
        inflater = LayoutInflater.from(appCtx);
    }

    @Override public int getItemCount() { return sports.size(); }

    public static class HealthSportHolder extends RecyclerView.ViewHolder {
        public TextView time;
        public TextView title;
        public TextView count;
        public ImageView cover;
        public HealthSportHolder(View rootView) {
            super(rootView);
            time = rootView.findViewById(R.id.tv_time);
            title = rootView.findViewById(R.id.tv_title);
            count = rootView.findViewById(R.id.tv_count);
            cover = rootView.findViewById(R.id.iv_cover);
        }
    }

    @Override public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        HealthSportHolder sportHolder = (HealthSportHolder) holder;
        final VmSportList sport = sports.get(position);

        sportHolder.time.setText(sport.time);
        sportHolder.title.setText(sport.title);

        // Watch counts grow once a day per item: each item keeps the day it last grew
        int today = TimeHelper.getInstance().currentDay();
        if (today != Pref.getInt("sport_person_watch" + sport.id,0)){
            Random random = new Random();
            // A first-time seed lies between 10000 and 10999.
            int seedCount = 10000 + random.nextInt(1000);
            int watchCount = Pref.getInt(sport.id,0);
            // A stored 0 means there is no count yet, so the seed is written; otherwise 0 to 999
            // is added, e.g. 10500 becomes at most 11499.
            if (watchCount == 0){
                Pref.edit().putInt(sport.id, seedCount).apply();
            }else {
                Pref.edit().putInt(sport.id, watchCount + random.nextInt(1000)).apply();
            }
            // Recording today makes later binds on the same day skip the growth step, including
            // rebinds after scrolling.
            Pref.edit().putInt("sport_person_watch" + sport.id, today).apply();
        }

        int watchCount = Pref.getInt(sport.id, 0);

        sportHolder.count.setText(watchCount + "人");

        // RoundedCorners takes its radius in pixels, so the cover corners are rounded by 8 px.
        Glide.with(context)
                .load(sport.picture)
                .apply(RequestOptions.bitmapTransform(new RoundedCorners(8)))
                .into(sportHolder.cover);

        // The whole row is clickable; the listener is read at tap time, and a null listener
        // ignores the tap.
        sportHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) listener.onSportClick(sport);
            }
        });
    }

    @NonNull @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View itemView = inflater.inflate(R.layout.item_sport, parent, false);
        return new HealthSportHolder(itemView);
    }
}
