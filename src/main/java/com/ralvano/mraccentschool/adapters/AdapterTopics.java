/*
 * Shows topics as folder tiles from a list that can hold Topic objects as well as native ad
 * objects. The value from getItemViewType picks the layout in onCreateViewHolder and the branch in
 * onBindViewHolder. Topic rows show the topic name and its capitalised first letter. The ad branch
 * requests a native ad and puts it into the row's container. Tapping a topic tile swaps
 * StudentLectures for that topic into the activity's container and adds a back-stack entry.
 */
package com.ralvano.mraccentschool.adapters;

import android.content.Context;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.VideoOptions;
import com.google.android.gms.ads.formats.NativeAdOptions;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.google.android.gms.ads.formats.UnifiedNativeAdView;
import com.ralvano.mraccentschool.R;
import com.ralvano.mraccentschool.fragment.StudentLectures;
import com.ralvano.mraccentschool.functional.Consts;
import com.ralvano.mraccentschool.functional.GeneralUtil;
import com.ralvano.mraccentschool.moduleClasses.Topic;
import com.ralvano.mraccentschool.moduleClasses.User;

import java.util.List;

public class AdapterTopics extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    Context context;
    /**
     * Entries are cast according to the view type: Topic for topic rows and UnifiedNativeAd for ad
     * rows. An entry of any other type fails with a ClassCastException when it is bound.
     */
    private List<Object> gradeList;
    private User user;

    /**
     * These are the values getItemViewType can return. Any value other than ITEM_VIEW_TYPE picks
     * the small ad layout in onCreateViewHolder.
     */
    private static final int ITEM_VIEW_TYPE = 0;
    private static final int AD_VIEW_TYPE = 1;


    public AdapterTopics(Context context, List<Object> gradeList, User user) {
        this.context = context;
        this.gradeList = gradeList;
        this.user = user;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        if(viewType != ITEM_VIEW_TYPE){
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.ad_container_small, parent, false);
            return new AdViewHolder(view);
        } else {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.gradefolder, parent ,false);
            return new MyViewHolder(view);
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder h , int position) {
        int viewType = getItemViewType(position);

        if(viewType == ITEM_VIEW_TYPE){

            MyViewHolder holder = (MyViewHolder) h;

            final Topic obj = (Topic) gradeList.get(position);

            holder.name.setText(obj.getTopicName());
            // The first character, uppercased, serves as the folder letter, so "grammar" shows
            // "G". The name must not be empty, because charAt(0) throws on "".
            holder.folderimage.setText(String.valueOf(obj.getTopicName().charAt(0)).toUpperCase());

        } else {

            AdViewHolder holder = (AdViewHolder) h;

            // A one-element array lets the anonymous listener below replace the ad reference. A
            // captured local variable must be effectively final and so could not be reassigned.
            final UnifiedNativeAd[] nativeAd = {(UnifiedNativeAd) gradeList.get(position)};
            final ViewGroup adCardView = (ViewGroup) holder.itemView;
            // The ad unit id comes from Consts.
            AdLoader.Builder builder = new AdLoader.Builder(context, Consts.admob_native_a_id);
            builder.forUnifiedNativeAd(new UnifiedNativeAd.OnUnifiedNativeAdLoadedListener() {
                @Override
                public void onUnifiedNativeAdLoaded(UnifiedNativeAd unifiedNativeAd) {
                    // A new native ad might be delivered on a refresh.
                    // Destroy current ad before continue.

                    if (nativeAd[0] != null) {
                        // The ad held before this delivery is destroyed before the reference moves
                        // to the new one.
                        nativeAd[0].destroy();
                    }

                    nativeAd[0] = unifiedNativeAd;

                    UnifiedNativeAdView adView = (UnifiedNativeAdView) LayoutInflater.from(context).inflate(R.layout.ad_unified_small, null);

                    GeneralUtil.populateUnifiedNativeAdView(unifiedNativeAd, adView);
                    // The inflated ad view goes into the row's container. The container's width is
                    // then set to 140 dp in pixels for the screen density, for example 280 px at
                    // density 2.0.
                    adCardView.addView(adView);
                    ViewGroup.LayoutParams cardLP = adCardView.getLayoutParams();
                    cardLP.width = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 140, context.getResources().getDisplayMetrics());
                    adCardView.setLayoutParams(cardLP);
                }
            });
            // Video ads start with the sound muted.
            VideoOptions videoOptions = new VideoOptions.Builder()
                    .setStartMuted(true)
                    .build();

            NativeAdOptions adOptions = new NativeAdOptions.Builder()
                    .setVideoOptions(videoOptions)
                    .build();

            builder.withNativeAdOptions(adOptions);

            // A new request is sent at every bind, so each time an ad row is rebound a fresh load
            // starts.
            builder.build().loadAd(new AdRequest.Builder().build());
        }
    }

    @Override
    public int getItemCount() {
        return gradeList.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Returns ITEM_VIEW_TYPE for every position, and both onCreateViewHolder and
        // onBindViewHolder choose their branch from this value.
        return ITEM_VIEW_TYPE;
    }

    public class MyViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private TextView name,folderimage;
        private LinearLayout mainLayout;

        public MyViewHolder(View itemView) {
            super(itemView);

            name =  itemView.findViewById(R.id.gradename);
            folderimage = itemView.findViewById(R.id.folderimage);
            mainLayout= itemView.findViewById(R.id.mainLayout);
            mainLayout.setOnClickListener(this);

        }

        @Override
        public void onClick(View v) {
            // The position is read at tap time, so it is the tile's current index in gradeList.
            int pos = getAdapterPosition();

            Bundle bundle = new Bundle();

            Topic obj = (Topic) gradeList.get(pos);

            // StudentLectures receives the tapped Topic in its arguments under the key
            // "topic_obj".
            bundle.putSerializable("topic_obj", obj);

            StudentLectures fragobj2 = new StudentLectures();
            fragobj2.setArguments(bundle);
            // The cast requires the Context given to the constructor to be a FragmentActivity.
            FragmentManager fragmentManager = ((FragmentActivity) context).getSupportFragmentManager();
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            transaction.setCustomAnimations(R.anim.enter, R.anim.exit, R.anim.pop_enter, R.anim.pop_exit);
            // Replaces whatever fragment is in R.id.container. The "freg" back-stack entry makes
            // Back return to this list with the pop animations.
            transaction.replace(R.id.container, fragobj2, "freg");
            transaction.addToBackStack("freg");
            transaction.commit();
        }
    }

}
