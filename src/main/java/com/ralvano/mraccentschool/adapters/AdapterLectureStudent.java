/*
 * Shows students a list that mixes lecture rows with ad rows in one RecyclerView. getItemViewType
 * picks the row kind from the position alone, and onCreateViewHolder inflates the matching layout.
 * onBindViewHolder then casts the element of the shared data list to LectureDetail or
 * CombinedAdObject to fill the row. A lecture row shows title, level name and a YouTube thumbnail,
 * and a tap on the thumbnail opens LecturePageStudent with the lecture attached. An ad row shows
 * the object's banner and then appends a freshly loaded native ad.
 */
package com.ralvano.mraccentschool.adapters;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.VideoOptions;
import com.google.android.gms.ads.formats.NativeAdOptions;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.google.android.gms.ads.formats.UnifiedNativeAdView;
import com.ralvano.mraccentschool.R;
import com.ralvano.mraccentschool.activity.LecturePageStudent;
import com.ralvano.mraccentschool.functional.APIClient;
import com.ralvano.mraccentschool.functional.APIInterface;
import com.ralvano.mraccentschool.functional.Consts;
import com.ralvano.mraccentschool.functional.GeneralUtil;
import com.ralvano.mraccentschool.moduleClasses.CombinedAdObject;
import com.ralvano.mraccentschool.moduleClasses.LectureDetail;

import java.util.List;

public class AdapterLectureStudent extends RecyclerView.Adapter<RecyclerView.ViewHolder>{


    /**
     * These are the values getItemViewType returns; onCreateViewHolder treats any value other than
     * ITEM_VIEW_TYPE as an ad row.
     */
    private static final int ITEM_VIEW_TYPE = 0;
    private static final int AD_VIEW_TYPE = 1;

    /**
     * Lectures and ad objects share one list: the element at every index divisible by 8 must be a
     * CombinedAdObject and every other one a LectureDetail, or the casts in binding and clicking
     * throw ClassCastException. The caller's list itself is kept, not copied.
     */
    private List<Object> data;
    private Context context;
    private APIInterface apiService;

    public AdapterLectureStudent(Context c, List<Object> d){
        this.context = c;
        this.data = d;
        apiService = APIClient.getClient().create(APIInterface.class);
    }

    @Override
    @NonNull
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        // Any view type other than ITEM_VIEW_TYPE gets the banner container layout and an
        // AdViewHolder.
        if(viewType != ITEM_VIEW_TYPE){
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.banner_ad_container, parent, false);
            return new AdViewHolder(view);
        }
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_std_lecture, parent, false);
        return new RecyclerViewHolder(view);
    }

    public class RecyclerViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private TextView tname, leveltxt;
        private ImageView thumbnail;
        private RelativeLayout mainlayout;

        public RecyclerViewHolder(View v) {
            super(v);
            tname = v.findViewById(R.id.tname);
            leveltxt = v.findViewById(R.id.leveltxt);
            thumbnail = v.findViewById(R.id.thumbnail);
            mainlayout = v.findViewById(R.id.mainlayout);

            ViewGroup.LayoutParams params = mainlayout.getLayoutParams();
            // Row height is 66 percent of Consts.PARENT_WIDTH, multiplied before dividing so
            // integer division loses less; a width of 1080 gives 1080 * 66 / 100 = 712.
            params.height = Consts.PARENT_WIDTH * 66 / 100;
            params.width = Consts.PARENT_WIDTH;
            mainlayout.setLayoutParams(params);

            thumbnail.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            int position = getAdapterPosition();
            // The cast holds because only non-ad positions are given this holder type.
            LectureDetail lecDetail = (LectureDetail) data.get(position);

            switch (v.getId()) {
                case R.id.thumbnail:
                    Intent intent = new Intent(context, LecturePageStudent.class);
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("lecture_obj", lecDetail);
                    intent.putExtras(bundle);
                    // With these flags, an existing LecturePageStudent is reused and the
                    // activities above it are cleared, instead of a second copy being stacked.
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
                    context.startActivity(intent);
                    break;
            }
        }
    }

    @Override
    public void onBindViewHolder(@NonNull final RecyclerView.ViewHolder holder, final int position) {
        if(getItemViewType(position) == ITEM_VIEW_TYPE) {

            LectureDetail lDetail = (LectureDetail) data.get(position);

            ((RecyclerViewHolder) holder).tname.setText(lDetail.getTitle());
            // the YouTube video id is the part after the last '='
            String videoid = lDetail.getVideo_url().substring(lDetail.getVideo_url().lastIndexOf("=") + 1);
            // Slashes are stripped so a trailing one does not end up in the thumbnail path, e.g.
            // "watch?v=abc/" gives "abc". A URL with no '=' has lastIndexOf -1, so the whole URL
            // is kept with only its slashes removed.
            videoid= videoid.replace("/","");

            String image = "https://img.youtube.com/vi/"+videoid+"/sddefault.jpg";
            Glide.with(context).load(image).into(((RecyclerViewHolder) holder).thumbnail);
            ((RecyclerViewHolder) holder).leveltxt.setText(Consts.LEVELARRAY.get(Integer.parseInt(lDetail.getLevel_id()) - 1).getLevelName());

        }else{
            //admob
            AdViewHolder bannerHolder = (AdViewHolder) holder;
            // An ad row's element carries a prebuilt banner view and a native ad slot.
            final CombinedAdObject combinedAdObject = (CombinedAdObject) data.get(position);
            // The one-element array lets the anonymous listener below swap in the newly loaded
            // native ad, since a captured local must be effectively final; only this array slot
            // changes, not the CombinedAdObject.
            final UnifiedNativeAd[] unifiedNativeAd = {combinedAdObject.getNativeAd()};
            AdView adView = combinedAdObject.getBannerAd();
            AdRequest adRequest = new AdRequest.Builder().build();
            // A new banner request is sent on every bind of this row.
            adView.loadAd(adRequest);

            final ViewGroup cardView = (ViewGroup) bannerHolder.itemView;
            // A recycled holder can still contain the banner and native views of an earlier bind,
            // so the container is emptied before the banner is added again.
            if (cardView.getChildCount() > 0)
                cardView.removeAllViews();

            // A View can have only one parent, and this banner may still sit in another row's
            // container, so it is detached first; addView would otherwise throw
            // IllegalStateException.
            if (adView.getParent() != null) {
                ((ViewGroup)adView.getParent()).removeView(adView);
            }
            cardView.addView(adView);

            // load native ad
            final AdLoader.Builder builder = new AdLoader.Builder(context, Consts.admob_native_a_id);
            // The listener runs when the native ad arrives, after this bind has already returned.
            builder.forUnifiedNativeAd(new UnifiedNativeAd.OnUnifiedNativeAdLoadedListener() {
                @Override
                public void onUnifiedNativeAdLoaded(UnifiedNativeAd loadedAd) {
                    // The ad held before is destroyed before the new one takes its place,
                    // releasing its resources.
                    if (unifiedNativeAd[0] != null) {
                        unifiedNativeAd[0].destroy();
                    }
                    unifiedNativeAd[0] = loadedAd;

                    // ad layout is res/layout/ad_unified.xml
                    UnifiedNativeAdView unifiedNativeAdView = (UnifiedNativeAdView) LayoutInflater.from(context)
                            .inflate(R.layout.ad_unified, null);
                    GeneralUtil.populateUnifiedNativeAdView(loadedAd, unifiedNativeAdView);

                    // The native ad view is appended below the banner in the same container.
                    cardView.addView(unifiedNativeAdView);
                }

            });

            // Set ad options.
            VideoOptions videoOptions = new VideoOptions.Builder()
                    .setStartMuted(true)
                    .build();

            // Video in native ads starts muted.
            NativeAdOptions adOptions = new NativeAdOptions.Builder()
                    .setVideoOptions(videoOptions)
                    .build();

            builder.withNativeAdOptions(adOptions);
            AdLoader adLoader = builder.build();
            // Each bind of an ad row starts a new native load, so scrolling back to the row loads
            // again.
            adLoader.loadAd(new AdRequest.Builder().build());
        }
    }

    // every eighth row, starting with the first, is an ad
    @Override
    public int getItemViewType(int position) {
        // For example, with 17 items, positions 0, 8 and 16 are ads and the other 14 are lectures.
        if(position % 8 == 0)
            return AD_VIEW_TYPE;
        else
            return ITEM_VIEW_TYPE;
    }

    @Override
    public int getItemCount() {
        // Ad objects count as items, so the count is lectures plus ads in the list.
        return data.size();
    }
}
