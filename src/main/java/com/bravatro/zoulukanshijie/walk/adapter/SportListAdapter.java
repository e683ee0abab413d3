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

/**
 * Lists sport items. The viewer count for each item is kept in Pref under the item's id.
 */
public class SportListAdapter extends RecyclerView.Adapter {

    public final LayoutInflater inflater;
    public final Context context;
    public OnSportClickListener listener;
    public final ArrayList<VmSportList> sports;

    public interface OnSportClickListener {
        void onSportClick(VmSportList health);
    }

    public void setListener(OnSportClickListener listener) { this.listener = listener; }

    public SportListAdapter(Context appCtx, ArrayList<VmSportList> healths) {
        sports = healths;
        // Kept for the Glide requests in onBindViewHolder.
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
            time = rootView.findViewById(2131232243);
            title = rootView.findViewById(R.id.tv_title);
            count = rootView.findViewById(2131232180);
            cover = rootView.findViewById(2131231228);
        }
    }

    @Override public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        HealthSportHolder item = (HealthSportHolder) holder;
        final VmSportList h = sports.get(position);

        item.time.setText(h.time);
        item.title.setText(h.title);

        // Watch counts grow once a day per item: each item keeps the day it last grew
        int sum = TimeHelper.getInstance().currentDay();
        if (sum != Pref.getInt("sport_person_watch" + h.id,0)){
            Random r = new Random();
            // A first-time item is seeded with 10000 to 10999 viewers.
            int v = 10000 + r.nextInt(1000);
            int hasa = Pref.getInt(h.id,0);
            if (hasa == 0){
                Pref.edit().putInt(h.id, v).apply();
            }else {
                // An existing count grows by 0 to 999.
                Pref.edit().putInt(h.id, hasa + r.nextInt(1000)).apply();
            }
            Pref.edit().putInt("sport_person_watch" + h.id, sum).apply();
        }

        // Read again after the possible write above, so the shown count includes today's growth.
        int hasa = Pref.getInt(h.id, 0);

        item.count.setText(hasa + "人");

        Glide.with(context)
                .load(h.picture)
                .apply(RequestOptions.bitmapTransform(new RoundedCorners(8)))
                .into(item.cover);

        item.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) listener.onSportClick(h);
            }
        });
    }

    @NonNull @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View itemView = inflater.inflate(2131427466, parent, false);
        return new HealthSportHolder(itemView);
    }
}
