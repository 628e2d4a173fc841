/*
 * Shows one hangman group as a horizontal strip of word levels, decides which word the Start
 * button launches, and opens the play fragment for that word or for a replayed one. When the play
 * fragment reports a win, the better result is written back into the group's word list and the
 * strip is redrawn. setGroup must be called before the view is created, because bindViews reads
 * the group at once. The wordTP and isScrolled fields are shared between the initial scan in
 * bindViews and the adapter callbacks, and a static isDestroyed flag guards the native ad that
 * fills a placeholder once the activity is created.
 */
package com.ralvano.mraccentschool.hangman.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.VideoOptions;
import com.google.android.gms.ads.formats.NativeAdOptions;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.google.android.gms.ads.formats.UnifiedNativeAdView;
import com.ralvano.mraccentschool.R;
import com.ralvano.mraccentschool.functional.APIClient;
import com.ralvano.mraccentschool.activity.MyApp;
import com.ralvano.mraccentschool.functional.Consts;
import com.ralvano.mraccentschool.functional.GeneralUtil;
import com.ralvano.mraccentschool.hangman.adapter.RecyclerAdapterStartLevels;
import com.ralvano.mraccentschool.hangman.module.Group;
import com.ralvano.mraccentschool.hangman.module.Word;

public class HangManWordsFragment extends BaseFragment implements View.OnClickListener {

    View view;
    private Group group;
    private RecyclerView recyclerView;
    private TextView groupname;
    private ImageView groupimage, goHome;
    private RecyclerAdapterStartLevels adapter;
    private Context context;
    private Activity activity;
    /**
     * Shared by the wordToPlay and scrollTo callbacks, so the automatic scroll to the first open
     * level happens at most once, and never after a row has reported a playable word.
     */
    private boolean isScrolled = false;
    /**
     * Word launched by the Start button: chosen first by the scan in bindViews, then only moved
     * forward by the adapter's wordToPlay callback.
     */
    private Word wordTP;
    private MyApp myApp;
    private SharedPreferences sharedPreferences;
    private boolean soundBool;
    private static final int TIME_INTERVAL = 2000; // # milliseconds, desired time passed between two back presses.
    /**
     * Time of the last back press, starting at 0, so the first press always shows the toast
     * instead of finishing.
     */
    private long mBackPressed;
    private UnifiedNativeAd nativeAd;
    /**
     * Static, so it is shared by every instance of this fragment; the ad-loaded listener checks it
     * to drop ads that arrive after onDestroy.
     */
    private static boolean isDestroyed;


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_hangman_words, container, false);
        context = getContext();
        // Assumes the host context is an Activity; the same assumption lets replay and Start cast
        // it to FragmentActivity to get the support fragment manager.
        activity = (Activity)context;
        myApp = (MyApp)activity.getApplication();

        // Sound stays on unless "SoundTagHG" has been stored as false, and
        // the value is read once per view creation.
        sharedPreferences = context.getSharedPreferences("simplifiedcodingsharedprefMrAccentSchoolV36", Context.MODE_PRIVATE);
        soundBool = sharedPreferences.getBoolean("SoundTagHG", true);

        
        bindViews(view);

        return view;
    }

    private void bindViews(View view) {
        recyclerView = view.findViewById(R.id.recyclerView);
        groupimage = view.findViewById(R.id.groupimage);
        groupname = view.findViewById(R.id.groupname);
        goHome = view.findViewById(R.id.goHome);
        view.findViewById(R.id.start).setOnClickListener(this);
        goHome.setOnClickListener(this);
        
        // group is read here without a check, so a fragment created without setGroup fails with a
        // NullPointerException at this point.
        groupname.setText(group.getGroup_name());
        // The image URL is the API base URL, a fixed folder path and the group's picture name,
        // joined together.
        Glide.with(context).load(APIClient.getBaseUrl() + "ExampleAPIs/schoolapp/" + group.getPicture()).into(groupimage);

        LinearLayoutManager horizontalLayoutManagaer
                = new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false);
        recyclerView.setLayoutManager(horizontalLayoutManagaer);


        recyclerView.setItemAnimator(new DefaultItemAnimator());
        adapter = new RecyclerAdapterStartLevels(group.getWords_list(),context,recyclerView);
        adapter.setAdapterCustomCallback(new RecyclerAdapterStartLevels.adapterCustomCallback() {
            @Override
            public void wordToPlay(Word word) {
                // Rows bind in any order (scrolling back, rebinding): only a later level than the
                // one picked so far becomes the word to play.
                if (group.getWords_list().indexOf(word) > group.getWords_list().indexOf(wordTP)) {
                    wordTP = word;
                }
                // Setting this flag here also disables the one-time scrollTo, because once a row
                // has offered a word the user's scroll position is left alone.
                isScrolled = true;
            }

            @Override
            public void scrollTo(int pos) {
                //scrolling just one time to first uncompleted item
                if (!isScrolled)
                {
                    recyclerView.scrollToPosition(pos);
                    isScrolled = true;
                }

            }

            @Override
            public void replay(Word word) {
                // Replays the word passed by the adapter rather than wordTP, but builds the same
                // transaction and win callback as the Start button.
                HangManPlayFragment innerFragment = new HangManPlayFragment();
                innerFragment.setWordTP(word);

                FragmentTransaction ft = ((FragmentActivity) context).getSupportFragmentManager().beginTransaction();
                ft.setCustomAnimations(R.anim.enter, R.anim.exit, R.anim.pop_enter, R.anim.pop_exit);
                ft.replace(R.id.hangmancontainer,innerFragment, "hangmanfreg");
                ft.addToBackStack("hangmanfreg");
                ft.commit();

                // commit() only schedules the transaction, so the callback is attached here, right
                // after it, before the play fragment runs.
                innerFragment.setCustomCallback(new HangManPlayFragment.CustomCallback() {
                    @Override
                    public void won(Word wordResult) {
                        for (Word word: group.getWords_list())
                        {
                            if (word.getWord_id().equals(wordResult.getWord_id()))
                            {
                                // Keeps only an improvement. For example, a stored 0.5 is replaced
                                // by a new 0.8 but not by 0.3; notifyDataSetChanged runs in both
                                // cases.
                                if (wordResult.getHangman_FloatResult() > word.getHangman_FloatResult())
                                    word.setHangman_result(wordResult.getHangman_result());

                                adapter.notifyDataSetChanged();
                                break;
                            }
                        }
                    }

                    @Override
                    public void lose(Word word) {

                    }

                    @Override
                    public void quit(Word word) {

                    }


                });

            }

        });


        // Chooses the starting word: any word with a non-negative result, the first word, or a
        // word whose predecessor scored above 0. Each match overwrites the last, so the last match
        // wins. For results [0.7, 0.4, -1, -1], indexes 0, 1 and 2 match, index 3 does not because
        // its predecessor is -1, and wordTP ends at index 2.
        for (int i=0 ; i< group.getWords_list().size();i++)
        {
            Word word = group.getWords_list().get(i);
            if ((word.getHangman_FloatResult() >= 0)||(i==0))
            {
                recyclerView.scrollToPosition(i);
                wordTP = word;
            }
            else if (group.getWords_list().get(i-1).getHangman_FloatResult() > 0)
            {
                recyclerView.scrollToPosition(i);
                wordTP = word;
            }

        }
        // The adapter is attached only after the scan, so the wordToPlay callbacks compare row
        // positions against the scan's choice instead of a null wordTP.
        recyclerView.setAdapter(adapter);
    }

    public void setGroup(Group group) {
        this.group = group;
    }

    @Override
    public void onClick(View v) {
        // Plays the click sound for both buttons when the stored sound preference allows it.
        if (soundBool)
            myApp.startButtonSound();

        switch (v.getId())
        {
            case R.id.start:
                HangManPlayFragment innerFragment = new HangManPlayFragment();
                // Launches whatever wordTP holds now, which is the scan's pick or a later level
                // reported by the adapter.
                innerFragment.setWordTP(wordTP);

                FragmentTransaction ft = ((FragmentActivity) context).getSupportFragmentManager().beginTransaction();
                ft.setCustomAnimations(R.anim.enter, R.anim.exit, R.anim.pop_enter, R.anim.pop_exit);
                ft.replace(R.id.hangmancontainer,innerFragment, "hangmanfreg");
                ft.addToBackStack("hangmanfreg");
                ft.commit();

                innerFragment.setCustomCallback(new HangManPlayFragment.CustomCallback() {
                    @Override
                    public void won(Word wordResult) {
                        for (Word word: group.getWords_list())
                        {
                            if (word.getWord_id().equals(wordResult.getWord_id()))
                            {
                                if (wordResult.getHangman_FloatResult() > word.getHangman_FloatResult())
                                    word.setHangman_result(wordResult.getHangman_result());

                                adapter.notifyDataSetChanged();
                                break;
                            }
                        }
                    }

                    @Override
                    public void lose(Word word) {

                    }

                    @Override
                    public void quit(Word word) {

                    }


                });

                break;
            case R.id.goHome:
                // getFragmentManager() is null when the fragment is not attached, so the pop is
                // skipped then; otherwise it goes back one entry.
                if (getFragmentManager() != null) {
                    getFragmentManager().popBackStack();
                }
                break;
        }

    }

    /**
     * Two presses within TIME_INTERVAL finish the activity. A press at 10000 ms shows the toast
     * and stores 10000; a second press at 11500 finishes, since 12000 > 11500, while one at 12500
     * would only show the toast again.
     */
    @Override
    public void onBackPressed() {
        // if back is pressed within the timeframe of 2 seconds (defined above) the app will be exited
        if (mBackPressed + TIME_INTERVAL > System.currentTimeMillis()) {

            // Finish our activity if two back-keys were clicked with 2 secs
            getActivity().finish();
            return;
        } else {
            // Show info toast if keys pressed the first time
            Toast.makeText(getContext(), "Tap again to Exit", Toast.LENGTH_SHORT).show();
        }

        // Update timestamp of last backpressed.
        mBackPressed = System.currentTimeMillis();
    }


    @Override
    public void onResume() {
        super.onResume();
        // Cleared on resume so that ads loaded while this screen is showing are kept.
        isDestroyed = false;
    }

    @Override
    public void onDestroy() {
        isDestroyed = true;

        // Releases the ad currently on screen along with the fragment.
        if (nativeAd != null)
            nativeAd.destroy();
        super.onDestroy();
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Runs once the activity exists, so the view and the placeholder are already inflated when
        // an ad arrives.
        refreshAd();



    }

    private void refreshAd() {
        AdLoader.Builder builder = new AdLoader.Builder(context, Consts.admob_native_a_id2);

        builder.forUnifiedNativeAd(new UnifiedNativeAd.OnUnifiedNativeAdLoadedListener() {
            @Override
            public void onUnifiedNativeAdLoaded(UnifiedNativeAd unifiedNativeAd) {

                // The three checks below destroy an ad that arrives after the fragment or its
                // activity is gone, so it is never stored in nativeAd.
                if (isDestroyed) {
                    unifiedNativeAd.destroy();
                    return;
                }

                if (getActivity() == null){
                    unifiedNativeAd.destroy();
                    return;
                }

                if (getActivity().isDestroyed()){
                    unifiedNativeAd.destroy();
                    return;
                }

                // Only one ad is held at a time; the previous one is destroyed before it is
                // replaced.
                if (nativeAd != null)
                    nativeAd.destroy();
                nativeAd = unifiedNativeAd;

                // The ad is stored before this check, so even when there is no view to show it,
                // onDestroy still releases it.
                if (getView() == null || isDestroyed)
                    return;

                FrameLayout frameLayout = getView().findViewById(R.id.fl_adplaceholder);
                // The ad view is inflated without a parent and then placed in the frame;
                // removeAllViews first ensures that only the newest ad is shown.
                UnifiedNativeAdView adView = (UnifiedNativeAdView) getLayoutInflater().inflate(R.layout.ad_unified, null);
                GeneralUtil.populateUnifiedNativeAdView(unifiedNativeAd, adView);
                frameLayout.removeAllViews();
                frameLayout.addView(adView);

            }
        });

        // Video in native ads starts muted.
        VideoOptions videoOptions = new VideoOptions.Builder()
                .setStartMuted(true)
                .build();

        NativeAdOptions adOptions = new NativeAdOptions.Builder()
                .setVideoOptions(videoOptions)
                .build();

        builder.withNativeAdOptions(adOptions);

        // The listener only logs events, so a failed load leaves the placeholder unchanged.
        AdLoader adLoader = builder.withAdListener(new AdListener(){
            @Override
            public void onAdLoaded() {
                Log.w("AdMobnative", "Loaded");

            }

            @Override
            public void onAdOpened() {
                Log.w("AdMobnative", "opened");

            }

            @Override
            public void onAdClicked() {
                Log.w("AdMobnative", "clicked");
            }

            @Override
            public void onAdLeftApplication() {
                Log.w("AdMobnative", "onAdLeftApplication");

            }

            @Override
            public void onAdFailedToLoad(LoadAdError loadAdError) {
                Log.w("AdMobnative", String.format("domain: %s, code: %d, message: %s", loadAdError.getDomain(), loadAdError.getCode(),loadAdError.getMessage()));
            }
        }).build();

        // Each call sends one ad request, and refreshAd is called only from onActivityCreated.
        adLoader.loadAd(new AdRequest.Builder().build());

    }
}
