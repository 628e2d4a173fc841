/*
 * Shows the stored user's scores in a list. onCreateView wires the widgets and starts a fetch.
 * getMyScores serves the first load, pull-to-refresh and the retry button, and it runs one server
 * call whose callbacks stop the shimmer and the spinner, then either refill the shared list or
 * show retry. The pending call is kept in a field so onDestroyView can cancel it, and onFailure
 * ignores the cancellation this causes.
 */
package com.ralvano.mraccentschool.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.facebook.shimmer.ShimmerFrameLayout;
import com.ralvano.mraccentschool.R;
import com.ralvano.mraccentschool.hangman.fragment.BaseFragment;
import com.ralvano.mraccentschool.adapters.AdapterMyScore;
import com.ralvano.mraccentschool.functional.APIClient;
import com.ralvano.mraccentschool.functional.APIInterface;
import com.ralvano.mraccentschool.functional.GeneralUtil;
import com.ralvano.mraccentschool.functional.SharedPrefManager;
import com.ralvano.mraccentschool.moduleClasses.MyScore;
import com.ralvano.mraccentschool.moduleClasses.MyScoreResultAPI;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * The student's scores, fetched for the stored user's email, with pull-to-refresh and retry.
 */
public class MyScoreFragment extends BaseFragment implements View.OnClickListener {
    private List<MyScore> myScoreList = new ArrayList<>();
    private AdapterMyScore adapterMyScore;
    private SwipeRefreshLayout swipeRefreshLayout;
    private ShimmerFrameLayout mShimmerViewContainer;
    private LinearLayout retry;
    private TextView noDataTxt;
    private Context context;
    /**
     * Holds only the most recent fetch, which is the one onDestroyView cancels.
     */
    private Call<MyScoreResultAPI> callGetMyScore;

    public MyScoreFragment() {
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_myscore, container, false);
        // Kept as a field because the network callbacks and toasts use it after onCreateView
        // returns.
        context = getContext();

        RecyclerView recyclerView = rootView.findViewById(R.id.recyclerview);
        swipeRefreshLayout = rootView.findViewById(R.id.swiperefresh);
        mShimmerViewContainer = rootView.findViewById(R.id.shimmer_view_container);
        retry = rootView.findViewById(R.id.retry);
        noDataTxt = rootView.findViewById(R.id.noDataTxt);
        // The shimmer, retry and the empty-data text stay hidden until a fetch starts, fails or
        // returns nothing.
        mShimmerViewContainer.setVisibility(View.GONE);
        retry.setVisibility(View.GONE);
        noDataTxt.setVisibility(View.GONE);

        retry.setOnClickListener(this);
        rootView.findViewById(R.id.backPress).setOnClickListener(this);

        // The adapter shares this list instance, so it is refilled, never reassigned.
        adapterMyScore = new AdapterMyScore(context, myScoreList);
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        recyclerView.setAdapter(adapterMyScore);

        getMyScores();

        // getMyScores is skipped when offline, so this branch has to stop the spinner itself.
        swipeRefreshLayout.setOnRefreshListener(() -> {
            if (GeneralUtil.isOnline(context)) {
                getMyScores();
            } else {
                Toast.makeText(context, "Internet Not Available", Toast.LENGTH_SHORT).show();
                swipeRefreshLayout.setRefreshing(false);
            }
        });
        return rootView;
    }

    @Override
    public void onClick(View view) {
        int viewId = view.getId();
        if (viewId == R.id.backPress) {
            onBackPressed();
        } else if (viewId == R.id.retry) {
            // Hidden before refetching; getMyScores shows it again if the device is still offline
            // or the fetch fails.
            retry.setVisibility(View.GONE);
            getMyScores();
        }
    }

    private void getMyScores() {
        if (GeneralUtil.isOnline(context)) {
            mShimmerViewContainer.startShimmer();
            mShimmerViewContainer.setVisibility(View.VISIBLE);
            // Refreshing is switched on here as well, so the spinner shows for the first load and
            // for retry, not only for a pull.
            swipeRefreshLayout.setRefreshing(true);

            // Requires a stored user, because the email is read from it directly.
            String email = SharedPrefManager.getInstance(context).getUser().getEmail();
            callGetMyScore = APIClient.getClient().create(APIInterface.class).getMyScoreResult(email);
            callGetMyScore.enqueue(new Callback<MyScoreResultAPI>() {
                @SuppressLint("NotifyDataSetChanged")
                @Override
                public void onResponse(Call<MyScoreResultAPI> call, Response<MyScoreResultAPI> response) {
                    mShimmerViewContainer.stopShimmer();
                    mShimmerViewContainer.setVisibility(View.GONE);
                    swipeRefreshLayout.setRefreshing(false);
                    // A missing body or an error flag offers retry, as a network failure does.
                    if (response.body() != null && !response.body().getError()) {
                        // The list is cleared only on a good response, so an error keeps the
                        // previous scores on screen. For example, five old scores and a body with
                        // null result_data leave an empty list and show noDataTxt.
                        myScoreList.clear();
                        if (response.body().getResult_data() != null) {
                            myScoreList.addAll(response.body().getResult_data());
                        }
                        noDataTxt.setVisibility(myScoreList.isEmpty() ? View.VISIBLE : View.GONE);
                        adapterMyScore.notifyDataSetChanged();
                    } else {
                        retry.setVisibility(View.VISIBLE);
                        Toast.makeText(context, "Network Error!", Toast.LENGTH_LONG).show();
                    }
                }

                @Override
                public void onFailure(Call<MyScoreResultAPI> call, Throwable t) {
                    // cancelled by onDestroyView: the view is gone
                    if (call.isCanceled())
                        return;
                    mShimmerViewContainer.stopShimmer();
                    mShimmerViewContainer.setVisibility(View.GONE);
                    swipeRefreshLayout.setRefreshing(false);
                    retry.setVisibility(View.VISIBLE);
                    Toast.makeText(context, t.getMessage(), Toast.LENGTH_SHORT).show();
                }
            });
        } else {
            // When offline, no call is made and the shimmer never starts, so only retry and the
            // internet dialog appear.
            retry.setVisibility(View.VISIBLE);
            GeneralUtil.showInternetDialogue(context);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The callbacks touch this view's widgets, so a fetch still running is dropped.
        if (callGetMyScore != null) {
            callGetMyScore.cancel();
        }
    }

    @Override
    public void onBackPressed() {
        // getFragmentManager is null once the fragment is detached. Popping returns to the screen
        // that added this one.
        if (getFragmentManager() != null) {
            getFragmentManager().popBackStack();
        }
    }
}
