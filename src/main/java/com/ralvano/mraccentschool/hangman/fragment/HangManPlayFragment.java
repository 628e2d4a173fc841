/*
 * Runs one round of hangman for the word handed in through setWordTP. The word is split into
 * character cells with the first and last shown, and a 26-letter keyboard is built once each
 * parent layout has a measured size. Letter taps go to the word adapter, which reports wrong
 * attempts and correct-guess counts back through a callback. Eight wrong attempts end the round
 * with a game-over dialog; a full count of correct guesses ends it with a won dialog that scores
 * stars, stores the result as unsaved and posts it to the server. An interstitial ad is preloaded
 * and shown after a win.
 */
package com.ralvano.mraccentschool.hangman.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.flexbox.FlexDirection;
import com.google.android.flexbox.FlexboxLayoutManager;
import com.google.android.flexbox.JustifyContent;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.LoadAdError;
import com.ralvano.mraccentschool.R;
import com.ralvano.mraccentschool.activity.MyApp;
import com.ralvano.mraccentschool.functional.APIClient;
import com.ralvano.mraccentschool.functional.APIInterface;
import com.ralvano.mraccentschool.functional.SharedPrefManager;
import com.ralvano.mraccentschool.hangman.adapter.RecyclerAdapterAlphabet;
import com.ralvano.mraccentschool.hangman.adapter.RecyclerAdapterWord;
import com.ralvano.mraccentschool.hangman.dialog.GameOver;
import com.ralvano.mraccentschool.hangman.dialog.GameWon;
import com.ralvano.mraccentschool.functional.GeneralUtil;
import com.ralvano.mraccentschool.hangman.functional.SharedPrefUnsavedResults;
import com.ralvano.mraccentschool.hangman.module.Word;
import com.ralvano.mraccentschool.hangman.module.WordCharacter;
import com.ralvano.mraccentschool.moduleClasses.APIResult;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.jetbrains.annotations.NotNull;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class HangManPlayFragment extends BaseFragment implements View.OnClickListener {

    View view;
    private Activity activity;
    private Context context;
    private RecyclerView recyclerViewWord,recyclerView;
    private RecyclerAdapterWord adapterWord;
    private RecyclerAdapterAlphabet adapter;
    private LinearLayout alphabetparentlayout,wordparentlayout;
    private ImageView hangmanAnim;
    /**
     * One entry per letter, passed to the alphabet adapter, which keeps the same list; it is reset
     * to FALSE at the start of each round and on reload.
     */
    private List<Boolean> booleanList;
    /**
     * Nine frames indexed by wrongAttempts, so index 0 is a fresh round and index 8 is the losing
     * frame.
     */
    private final int[] playImages = new int[]{
            R.drawable.h_play_1,R.drawable.h_play_2,R.drawable.h_play_3,
            R.drawable.h_play_4,R.drawable.h_play_5,R.drawable.h_play_6,
            R.drawable.h_play_7,R.drawable.h_play_8,R.drawable.h_play_9
    };
    private List<WordCharacter> wordCharacterList;
    private Word wordTP;
    /**
     * Ranges from 0 to 8 and picks the frame in playImages; reaching 8 means the round is lost.
     */
    private int wrongAttempts=0;
    private InterstitialAd interstitialAd;
    private MyApp myApp;
    private Vibrator wrongVibrate;
    private SharedPreferences sharedPreferences;
    private boolean vibrationBool,soundBool;
    private CustomCallback customCallback;

    public HangManPlayFragment() {
        // Arrays.asList over a new Boolean[26] gives 26 null entries; copying them into an
        // ArrayList fixes the size at 26, and bindViews fills them with FALSE before any adapter
        // reads them.
        booleanList= new ArrayList<>(Arrays.asList(new Boolean[26]));
        wordCharacterList=new ArrayList<>();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
    /**
     * Must be called before onCreateView, because bindViews reads wordTP.getWord() straight away.
     */
    public void setWordTP(Word wordTP){
        this.wordTP=wordTP;
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        view=inflater.inflate(R.layout.fragment_hangman_play, container, false);
        context=getContext();
        // The host context is taken to be an Activity; the dialog methods later cast the same
        // context to AppCompatActivity.
        activity=(Activity) context;
        myApp=(MyApp) activity.getApplication();
        wrongVibrate = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
        // Vibration and sound toggles are read once per view creation, so a change to either
        // setting takes effect the next time the view is built.
        sharedPreferences=context.getSharedPreferences("simplifiedcodingsharedprefMrAccentSchoolV36", Context.MODE_PRIVATE);
        vibrationBool=sharedPreferences.getBoolean("VibrationTagHG", true);
        soundBool=sharedPreferences.getBoolean("SoundTagHG", true);
        bindViews(view);
        return view;
    }

    private void bindViews(View view) {
        recyclerViewWord=view.findViewById(R.id.recyclerViewWord);
        recyclerView=view.findViewById(R.id.recyclerView);
        alphabetparentlayout=view.findViewById(R.id.alphabetparentlayout);
        wordparentlayout=view.findViewById(R.id.wordparentlayout);
        hangmanAnim=view.findViewById(R.id.hangmanAnim);
        hangmanAnim.setImageResource(playImages[0]);
        wrongAttempts=0;
        wordCharacterList.clear();
        // get(0) and get(size-1) below need at least one character; for a one-letter word both
        // calls mark the same cell.
        wordCharacterList.addAll(GeneralUtil.getWordCharacterList(wordTP.getWord()));
        //first and last character will be shown in for player to identify word
        wordCharacterList.get(0).setDisplayed(true);
        wordCharacterList.get(wordCharacterList.size()-1).setDisplayed(true);
        Collections.fill(booleanList,Boolean.FALSE);
        //alphabet recq
        alphabetparentlayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                alphabetparentlayout.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                FlexboxLayoutManager layoutManager = new FlexboxLayoutManager(getContext(), FlexDirection.ROW);
                layoutManager.setJustifyContent(JustifyContent.CENTER);
                adapter=new RecyclerAdapterAlphabet(getContext(), alphabets,booleanList,alphabetparentlayout.getHeight(),alphabetparentlayout.getWidth());
                recyclerView.setLayoutManager(layoutManager);
                recyclerView.setHasFixedSize(true);
                recyclerView.setAdapter(adapter);
                recyclerView.setNestedScrollingEnabled(false);
                adapter.setOnClickedAlphabet(new RecyclerAdapterAlphabet.onClickedAlphabet() {
                    @Override
                    public void onClickedAlphabet(String letterClicked) {
                        // The word adapter is built in a separate layout pass, so a tap that comes
                        // before it exists only plays the sound.
                        if(adapterWord!=null){
                            adapterWord.updateCharacter(letterClicked);
                        }
                        if(soundBool){
                            myApp.startButtonSound();
                        }
                    }
                });
            }
        });
        //word recq
        wordparentlayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                wordparentlayout.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                FlexboxLayoutManager layoutManager = new FlexboxLayoutManager(getContext(), FlexDirection.ROW);
                layoutManager.setJustifyContent(JustifyContent.CENTER);
                adapterWord=new RecyclerAdapterWord(getContext(),wordCharacterList, wordparentlayout.getHeight(),wordparentlayout.getWidth());
                recyclerViewWord.setLayoutManager(layoutManager);
                recyclerViewWord.setHasFixedSize(true);
                recyclerViewWord.setAdapter(adapterWord);
                recyclerViewWord.setNestedScrollingEnabled(false);
                adapterWord.setAdapterCustomCallback(new RecyclerAdapterWord.adapterCustomCallback() {
                    @Override
                    public void attempt(boolean wrongAttempt) {

                        // The cap at 8 keeps later wrong reports after a loss from indexing past
                        // the nine frames. For example, the 8th wrong guess moves to index 8,
                        // shows the last frame and calls lose before the vibration.
                        if(wrongAttempt&&wrongAttempts<8){
                            wrongAttempts++;
                            hangmanAnim.setImageResource(playImages[wrongAttempts]);
                            if(wrongAttempts==8){
                                //Losses
                                customCallback.lose(wordTP);
                                showGameOverDialog(context);
                            }
                            if(vibrationBool){
                                if(android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.O){
                                    wrongVibrate.vibrate(VibrationEffect.createOneShot(500, VibrationEffect.DEFAULT_AMPLITUDE));
                                } else {
                                    wrongVibrate.vibrate(500);
                                }
                            }
                        }
                    }

                    @Override
                    public void correctGuess(int correctGuesses) {
                        // The round is won only when the adapter's count equals the number of
                        // character cells in wordCharacterList.
                        if(correctGuesses==wordCharacterList.size()){
                            //Won
                            showGameWonDialog(context);
                        }
                    }
                });
            }
        });
    }

    private void showToast(String s) {
        Toast.makeText(context, s, Toast.LENGTH_LONG).show();
    }

    /**
     * Has the same 26 entries as booleanList; both are given to the alphabet adapter together.
     */
    private final String alphabets[]={
            "a",
            "b",
            "c",
            "d",
            "e",
            "f",
            "g",
            "h",
            "i",
            "j",
            "k",
            "l",
            "m",
            "n",
            "o",
            "p",
            "q",
            "r",
            "s",
            "t",
            "u",
            "v",
            "w",
            "x",
            "y",
            "z"
    };


    @Override
    public void onClick(View view) {
        switch (view.getId()){

        }
    }
    /**
     * Restarts the same word by changing the lists the adapters already hold rather than building
     * new adapters, so notifyDataSetChanged is enough to redraw them. Both adapters must already
     * exist, which they do once the game-over dialog can be shown.
     */
    private void reloadGame(){
        hangmanAnim.setImageResource(playImages[0]);
        wrongAttempts=0;
        wordCharacterList.clear();
        wordCharacterList.addAll(GeneralUtil.getWordCharacterList(wordTP.getWord()));
        wordCharacterList.get(0).setDisplayed(true);
        wordCharacterList.get(wordCharacterList.size()-1).setDisplayed(true);
        Collections.fill(booleanList,Boolean.FALSE);
        adapter.notifyDataSetChanged();
        adapterWord.notifyDataSetChanged();
    }
    private void submitResult(Word word){
        // When offline, nothing is sent. Callers have already added the word to
        // SharedPrefUnsavedResults, so the result stays stored there.
        if(!GeneralUtil.isOnline(context)){
            GeneralUtil.showInternetDialogue(context);
            return;
        }
        APIInterface apiInterface = APIClient.getClient().create(APIInterface.class);
        // The user's email, the word id and the star result as a string are sent in one
        // asynchronous Retrofit call.
        Call<APIResult> call=apiInterface.saveHangmanResult(SharedPrefManager.getInstance(context).getUser().getEmail(), word.getWord_id(), word.getHangman_result());
        call.enqueue(new Callback<APIResult>() {
            @Override
            public void onResponse(@NotNull Call<APIResult> call, @NotNull Response<APIResult> response) {
                if (response.body() != null) {
                    Log.w("APIResponse", response.body().toString());
                    // The unsaved copy is removed only on a body whose error flag is false; a null
                    // body, an API error or a network failure leave it stored.
                    if(!response.body().getError()) { //no error
                        SharedPrefUnsavedResults.getInstance(context).removeUnsavedResult(word.getWord_id());
                    }else {
                        Log.e("API_ERROR","api error true");
                    }
                } else {
                    Log.e("API_ERROR","Null body");
                }
            }
            @Override
            public void onFailure(@NotNull Call<APIResult> call, @NotNull Throwable t) {
                Log.e("API_ERROR",t.getMessage());
            }
        });

    }
    private  void showGameWonDialog(Context context){
        FragmentTransaction ft = ((AppCompatActivity) context)
                .getSupportFragmentManager()
                .beginTransaction();
        Fragment prev = ((AppCompatActivity) context)
                .getSupportFragmentManager()
                .findFragmentByTag("GameWon");
        if (prev != null) {
            ft.remove(prev);
        }
        // Adding the transaction to the back stack lets a back press dismiss the dialog the same
        // way popBackStack does from the home button.
        ft.addToBackStack(null);
        float starRating;
        // Stars fall by half a star per wrong attempt beyond two: 0 to 2 wrong give 3, 3 gives
        // 2.5, 5 gives 1.5, 7 gives 0.5. Eight wrong attempts end the round before a win can be
        // reported, so the rating never drops to 0.
        if(wrongAttempts<=2){
         starRating=3;
        }else{
            starRating=(8-wrongAttempts)/2.0f;
        }
        // The word's best so far (an unplayed word's -1 counts as none), for the star total below.
        float previousBest=Math.max(wordTP.getHangman_FloatResult(),0);
        //check previous result and save it
        if(wordTP.getHangman_FloatResult()==-1){
            wordTP.setHangman_result(String.valueOf(starRating));
            SharedPrefUnsavedResults.getInstance(context).addObject(wordTP);
            submitResult(wordTP);
        }else{
            if(starRating>wordTP.getHangman_FloatResult()){
                wordTP.setHangman_result(String.valueOf(starRating));
                SharedPrefUnsavedResults.getInstance(context).addObject(wordTP);
                submitResult(wordTP);
            }
        }
        // Called after the stored result is updated, so the listener gets the word with its new
        // best. For example, a previous best of 1.5 and a new 2.5 add 1.0 to the total below,
        // while a lower score adds 0.
        customCallback.won(wordTP);
        // The total sums each word's best result, so it grows only by the improvement.
        HangManHomeFragment.addStarCount(wordTP.getHangman_FloatResult()-previousBest);
        //  Create and show the dialog.
        Bundle bundle = new Bundle();
        bundle.putFloat("rating",starRating);
        bundle.putSerializable("word_obj",wordTP);
        GameWon newFragment = new GameWon();
        newFragment.setArguments(bundle);
        // show(ft, tag) commits the transaction built above, including removing any earlier dialog
        // with the same tag.
        newFragment.show(ft, "GameWon");
        newFragment.setCustomCallback(new GameWon.CustomCallback() {
            @Override
            public void goHomeClicked() {
                // Pops the back stack to leave the game, then tells the listener that the player
                // quit this word.
                if(getFragmentManager()!=null){
                    getFragmentManager().popBackStack();
                }
                customCallback.quit(wordTP);
            }
        });
        //show interstitial ad
        showInterstitial();
    }
    /**
     * lose is called on the 8th wrong attempt, won after a winning result has been scored, and
     * quit when the player leaves from either dialog.
     */
    public interface CustomCallback{
        void lose(Word word);
        void won(Word word);
        void quit(Word word);
    }

    public void setCustomCallback(CustomCallback customCallback) {
        this.customCallback = customCallback;
    }
    /**
     * If no ad is ready, nothing is shown now; a load is started so that a later win can show one.
     */
    private void showInterstitial(){
        if(interstitialAd!=null&&interstitialAd.isLoaded()) {
            interstitialAd.show();
        }else {
            startInterAdCode();
        }
    }
    private void startInterAdCode() {
        // The isLoading and isLoaded checks stop duplicate requests. interstitialAd is created in
        // onActivityCreated, so this depends on that having run.
        if (!interstitialAd.isLoading() && !interstitialAd.isLoaded()) {
            AdRequest adRequest = new AdRequest.Builder().build();
            interstitialAd.loadAd(adRequest);
        }
    }
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Runs after onCreateView, so context is already set for the ad and its unit id.
        interstitialAd = new InterstitialAd(context);
        interstitialAd.setAdUnitId(context.getResources().getString(R.string.admob_interstitial_id));
        interstitialAd.setAdListener(new AdListener(){
            @Override
            public void onAdLoaded() {
                Log.w("AdMobinter","Loaded");
            }
            @Override
            public void onAdOpened() {
                Log.w("AdMobinter","opened");
            }
            @Override
            public void onAdClicked() {
                Log.w("AdMobinter","clicked");
            }
            @Override
            public void onAdLeftApplication() {
                Log.w("AdMobinter","onAdLeftApplication");
            }
            @Override
            public void onAdFailedToLoad(LoadAdError adError) {
                // Code to be executed when an ad request fails.
                Log.w("AdMobinter","failed " + "onAdFailedToLoad() with error: " + String.format("domain: %s, code: %d, message: %s",
                        adError.getDomain(), adError.getCode(), adError.getMessage()));
            }
            @Override
            public void onAdClosed() {
                Log.w("AdMobinter","onAdClosed");
                // Loads the next ad as soon as one is closed, so it is ready for the next win.
                startInterAdCode();
            }
        });
        startInterAdCode();
    }
    private  void showGameOverDialog(Context context){
        FragmentTransaction ft = ((AppCompatActivity) context)
                .getSupportFragmentManager()
                .beginTransaction();
        Fragment prev = ((AppCompatActivity) context)
                .getSupportFragmentManager()
                .findFragmentByTag("GameOver");
        if (prev != null) {
            ft.remove(prev);
        }
        // Like the won dialog, the game-over dialog replaces any earlier one with the same tag and
        // sits on the back stack.
        ft.addToBackStack(null);
        // Create and show the dialog.
        Bundle bundle = new Bundle();
        GameOver newFragment = new GameOver();
        newFragment.setArguments(bundle);
        newFragment.show(ft, "GameOver");
        newFragment.setCustomCallback(new GameOver.CustomCallback() {
            @Override
            public void reloadClicked() {
                // Retry keeps the same word and resets the frame, the attempts and both lists in
                // place.
                reloadGame();
            }

            @Override
            public void goHomeClicked() {
                if(getFragmentManager()!=null){
                    getFragmentManager().popBackStack();
                }
                customCallback.quit(wordTP);
            }
        });
    }
}
