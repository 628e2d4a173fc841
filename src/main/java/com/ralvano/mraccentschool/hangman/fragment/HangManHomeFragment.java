/*
 * Shows the hangman word groups in a flex-wrapped grid, fetching them once from the API and
 * keeping them in the static groupList so later instances of this fragment reuse them without a
 * network call. After the list arrives, the StarCount task merges locally stored unsaved results
 * into each word and sums the stars, caching the total in the static starCount. A five-second
 * timer fills the loading bar while the request runs, and the loading screen is hidden on success,
 * on an error response, on failure and when there is no connection. The settings icon opens a
 * Settings dialog whose change notice is passed on to the callback given through
 * setCustomCallback.
 */
package com.ralvano.mraccentschool.hangman.fragment;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.flexbox.FlexDirection;
import com.google.android.flexbox.FlexboxLayoutManager;
import com.google.android.flexbox.JustifyContent;
import com.ralvano.mraccentschool.R;
import com.ralvano.mraccentschool.functional.APIClient;
import com.ralvano.mraccentschool.functional.APIInterface;
import com.ralvano.mraccentschool.functional.GeneralUtil;
import com.ralvano.mraccentschool.functional.SharedPrefManager;
import com.ralvano.mraccentschool.hangman.adapter.AdapterGroups;
import com.ralvano.mraccentschool.hangman.dialog.Settings;
import com.ralvano.mraccentschool.hangman.functional.SharedPrefUnsavedResults;
import com.ralvano.mraccentschool.hangman.module.Group;
import com.ralvano.mraccentschool.hangman.module.HangmanListResultAPI;
import com.ralvano.mraccentschool.hangman.module.Word;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class HangManHomeFragment extends BaseFragment implements View.OnClickListener {
    private static final int TIME_INTERVAL = 2000; // # milliseconds, desired time passed between two back presses.
    /**
     * Static, so the fetched groups outlive this fragment; an empty list is what triggers a fresh
     * API request in bindViews.
     */
    public static List<Group> groupList = new ArrayList<>();
    /**
     * -1 marks that no total has been computed yet; any other value is shown directly without
     * rerunning StarCount.
     */
    public static double starCount = -1;
    View view;

    private RecyclerView recyclerView;
    private AdapterGroups adapter;
    /**
     * Time of the last back press that showed the exit toast; it starts at 0, so the first press
     * never exits.
     */
    private long mBackPressed;
    private CustomCallback customCallback;

    private Context context;
    private ProgressBar loadingProgressBar;
    private RelativeLayout loadingScreen;
    private TextView starCountTxt;
    private ImageView setting;

    /**
     * Adds to the cached total in place, so callers can update the shown count without a full
     * recount; if starCount is still -1, the added value is offset by that -1.
     */
    public static void addStarCount(double count){
        starCount+=count;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getArguments();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        view = inflater.inflate(R.layout.fragment_hangman_home, container, false);
        context = getContext();
        bindViews(view);
        return view;
    }

    private void bindViews(View view) {
        recyclerView = view.findViewById(R.id.recyclerView);
        loadingProgressBar = view.findViewById(R.id.loadingProgressBar);
        starCountTxt = view.findViewById(R.id.starCountTxt);
        loadingScreen = view.findViewById(R.id.loadingScreen);
        setting = view.findViewById(R.id.setting);

        FlexboxLayoutManager flexboxLayoutManager = new FlexboxLayoutManager(getContext(), FlexDirection.ROW);
        flexboxLayoutManager.setJustifyContent(JustifyContent.SPACE_EVENLY);
        recyclerView.setLayoutManager(flexboxLayoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        // The adapter wraps the static list itself, so the clear and addAll in the response
        // handler only need notifyDataSetChanged to show up.
        adapter = new AdapterGroups(context, groupList);
        recyclerView.setAdapter(adapter);


        // An empty cache means a first load: fetch from the API and animate the bar. Otherwise the
        // data is reused and only the star total may need computing.
        if(groupList.isEmpty()) {
            getHangmanData();
            new CountDownTimer(5000, 1) {
                @Override
                public void onTick(long msUntilFinished) {
                    // The cast applies before the division, so progress runs from 0 to 50 over the
                    // five seconds; for example, 2500 ms left gives 2500 / 100 = 25.
                    loadingProgressBar.setProgress((int) (5000 - msUntilFinished) / 100);
                }

                @Override
                public void onFinish() {
                }
            }.start();
        }else {
            // Groups are cached but the total was never computed, so it is worked out in the
            // background before the loading screen is hidden in onPostExecute.
            if(starCount==-1)
                new StarCount().execute();
            else{
                starCountTxt.setText(String.valueOf(starCount));
            }
            loadingScreen.setVisibility(View.GONE);
        }

        setting.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.setting:
                showSettingDialog(context);
                break;
        }

    }
    /*Setting Dialog*/
    private void showSettingDialog(Context context) {
        // The host activity must be an AppCompatActivity or this cast throws.
        FragmentManager fragmentManager = ((AppCompatActivity) context).getSupportFragmentManager();
        FragmentTransaction ft = fragmentManager.beginTransaction();
        // Any Settings dialog already showing is removed in the same transaction, so at most one
        // is on screen.
        Fragment prev = fragmentManager.findFragmentByTag("Settings");
        if (prev != null) {
            ft.remove(prev);
        }
        ft.addToBackStack(null);

        // Create and show the dialog.
        Bundle bundle = new Bundle();
        Settings dialogFragment = new Settings();
        dialogFragment.setArguments(bundle);
        dialogFragment.show(ft, "Settings");

        // The dialog's notice is only relayed; customCallback must have been set through
        // setCustomCallback before a setting changes.
        dialogFragment.setCustomCallback(new Settings.CustomCallback() {
            @Override
            public void settingChanges() {
                customCallback.settingChanges();
            }
        });

    }

    /**
     * Runs off the main thread so the nested loop over every word, with a shared-preferences
     * lookup for each, does not block the UI.
     */
    public class StarCount extends AsyncTask<String, Void, Double> {

        @Override
        protected void onPreExecute() {
            // Jumps past the timer's 50 maximum to show that the counting stage has started.
            loadingProgressBar.setProgress(55);
        }

        @Override
        protected Double doInBackground(String... strings) {
            double starTotal = 0;
            for (Group g : groupList) {
                for (Word w : g.getWords_list()) {
                    // A locally stored result for this word id takes precedence over the one from
                    // the API and is written into the Word object itself.
                    Word resultData = SharedPrefUnsavedResults.getInstance(context).getSpecficResult(w.getWord_id());
                    if (resultData != null) {
                        w.setHangman_result(resultData.getHangman_result());
                    }
                    // Negative results are left out, so they never lower the total; for example,
                    // results 1.0, -1 and 0.5 sum to 1.5.
                    if (w.getHangman_FloatResult() >= 0) {
                        starTotal += w.getHangman_FloatResult();
                    }
                }
            }
            return starTotal;
        }

        @Override
        protected void onProgressUpdate(Void... items) {
            super.onProgressUpdate(items);
        }


        @Override
        protected void onPostExecute(Double starTotal) {
            // Caching the total lets later views show it straight away through the else branch in
            // bindViews.
            starCount = starTotal;
            starCountTxt.setText(String.valueOf(starTotal));
            loadingScreen.setVisibility(View.GONE);
        }
    }

    private void getHangmanData() {
        /*Checking Network:*/
        if (GeneralUtil.isMobileOrWifiConnected(getActivity())) {
            APIInterface apiInterface = APIClient.getClient().create(APIInterface.class);
            Call<HangmanListResultAPI> call = apiInterface.getHangmanList(SharedPrefManager.getInstance(context).getUser().getEmail());
            call.enqueue(new Callback<HangmanListResultAPI>() {
                @Override
                public void onResponse(@NotNull Call<HangmanListResultAPI> call, @NotNull Response<HangmanListResultAPI> response) {
                    // The body is null on an unsuccessful HTTP response, which is handled like an
                    // error flag.
                    groupList.clear();
                    if (response.body() != null) {
                        Log.w("APIResponse", response.body().toString());
                        if (!response.body().getError()) {
                            groupList.clear();
                            // The StarCount task must start only after the list is filled, because
                            // it iterates groupList.
                            groupList.addAll(response.body().getHangman_data());
                            adapter.notifyDataSetChanged();
                            new StarCount().execute();
                        }else {
                            showToast("Network Error!");
                            // no list comes: the loading screen gives way to the empty screen
                            loadingScreen.setVisibility(View.GONE);
                        }
                    } else {
                        showToast("Network Error!");
                        loadingScreen.setVisibility(View.GONE);
                    }

                }

                @Override
                public void onFailure(@NotNull Call<HangmanListResultAPI> call, @NotNull Throwable t) {
                    // The callback can arrive after the view is gone, when context may be null, so
                    // the toast is skipped then.
                    if (context != null) {
                        Toast.makeText(context, t.getMessage(), Toast.LENGTH_SHORT).show();
                    }
                    loadingScreen.setVisibility(View.GONE);
                }
            });
        } else {
            // With no connection no request is made, so the loading screen is hidden at once and
            // the timer's progress no longer matters.
            GeneralUtil.showInternetDialogue(context);
            loadingScreen.setVisibility(View.GONE);
        }
    }

    private void showToast(String text) {
        Toast toast = Toast.makeText(context, text, Toast.LENGTH_LONG);
        toast.show();
    }

    @Override
    public void onBackPressed() {
        // A second press within two seconds closes the activity; for example, presses at t and
        // t+1500 exit, but t+2500 only shows the toast again and resets the window.
        if (mBackPressed + TIME_INTERVAL > System.currentTimeMillis()) {
            getActivity().finish();
            return;
        } else {
            Toast.makeText(getContext(), "Tap again to Exit", Toast.LENGTH_SHORT).show();
        }
        mBackPressed = System.currentTimeMillis();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    public void setCustomCallback(CustomCallback callback) {
        customCallback = callback;
    }

    /**
     * Implemented by the host to react when the settings dialog reports a change.
     */
    public interface CustomCallback {
        void settingChanges();
    }



}
