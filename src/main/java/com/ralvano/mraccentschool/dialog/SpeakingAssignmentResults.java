package com.ralvano.mraccentschool.dialog;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.facebook.shimmer.ShimmerFrameLayout;
import com.google.android.flexbox.FlexDirection;
import com.google.android.flexbox.FlexboxLayoutManager;
import com.google.android.flexbox.JustifyContent;
import com.ralvano.mraccentschool.R;
import com.ralvano.mraccentschool.adapters.AdapterQResults;
import com.ralvano.mraccentschool.functional.APIClient;
import com.ralvano.mraccentschool.functional.APIInterface;
import com.ralvano.mraccentschool.functional.GeneralUtil;
import com.ralvano.mraccentschool.functional.SharedPrefManager;
import com.ralvano.mraccentschool.moduleClasses.LBQuizResult;
import com.ralvano.mraccentschool.moduleClasses.LBQuizResultAPI;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Bottom-anchored leaderboard of one speaking assignment, identified by the "id" argument. The
 * best result fills the header card and the others fill a flex-wrapped list.
 */
public class SpeakingAssignmentResults extends DialogFragment implements View.OnClickListener {

    private SwipeRefreshLayout swipeRefreshLayout;
    private ShimmerFrameLayout mShimmerViewContainer;
    private TextView noDataTxt, resultPerc, userName;
    private ProgressBar progressResult;
    private ImageView userDp;
    private View contentLayout;
    private LinearLayout retry;
    private String id;

    private List<LBQuizResult> lbQuizResults = new ArrayList<>();
    private AdapterQResults adapterQResults;
    private Context context;
    private Activity activity;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NO_TITLE, R.style.Theme_Dialog);
        // The id is read once and reused by the first load, swipe refresh and retry.
        id = getArguments().getString("id");
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.dialog_sp_results, container, false);
        context = getContext();
        activity = (Activity) context;

        RecyclerView recyclerview = rootView.findViewById(R.id.recyclerview);
        swipeRefreshLayout = rootView.findViewById(R.id.swiperefresh);
        retry = rootView.findViewById(R.id.retry);
        noDataTxt = rootView.findViewById(R.id.noDataTxt);
        mShimmerViewContainer = rootView.findViewById(R.id.shimmer_view_container);
        contentLayout = rootView.findViewById(R.id.contentLayout);
        progressResult = rootView.findViewById(R.id.progressResult);
        resultPerc = rootView.findViewById(R.id.resultPerc);
        userName = rootView.findViewById(R.id.userName);
        userDp = rootView.findViewById(R.id.userDp);

        // Every state view starts hidden, and getResultData decides which one becomes visible.
        mShimmerViewContainer.setVisibility(View.GONE);
        noDataTxt.setVisibility(View.GONE);
        contentLayout.setVisibility(View.GONE);
        retry.setVisibility(View.GONE);

        retry.setOnClickListener(this);
        rootView.findViewById(R.id.backPress).setOnClickListener(this);

        FlexboxLayoutManager layoutManager = new FlexboxLayoutManager(context, FlexDirection.ROW);
        layoutManager.setJustifyContent(JustifyContent.FLEX_START);
        recyclerview.setLayoutManager(layoutManager);
        recyclerview.setItemAnimator(new DefaultItemAnimator());
        // The adapter shares this list instance, so it is refilled, never reassigned.
        adapterQResults = new AdapterQResults(context, lbQuizResults);
        recyclerview.setAdapter(adapterQResults);

        getResultData();

        // An offline refresh never reaches getResultData, so the spinner has to be stopped here.
        swipeRefreshLayout.setOnRefreshListener(() -> {
            if (GeneralUtil.isOnline(context)) {
                getResultData();
            } else {
                Toast.makeText(context, "Internet Not Available", Toast.LENGTH_SHORT).show();
                swipeRefreshLayout.setRefreshing(false);
            }
        });
        return rootView;
    }

    @Override
    public void onStart() {
        super.onStart();

        // No dialog exists when the fragment is shown embedded, so the window setup is skipped.
        if (getDialog() == null)
            return;

        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(context.getResources().getColor(R.color.black_overlay_dark)));
        getDialog().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

        Window window = getDialog().getWindow();
        WindowManager.LayoutParams windowParams = window.getAttributes();
        activity.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        windowParams.gravity = Gravity.BOTTOM;
        // The dark overlay comes from the background drawable, so the system dim is turned off.
        windowParams.flags &= ~WindowManager.LayoutParams.FLAG_DIM_BEHIND;
        window.setAttributes(windowParams);

        // Dismiss once per back press, on the key release
        getDialog().setOnKeyListener((dialog, keyCode, event) -> {
            if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP && !event.isCanceled()) {
                dismiss();
                return true;
            }
            return false;
        });
    }

    private void getResultData() {
        if (GeneralUtil.isOnline(context)) {
            mShimmerViewContainer.startShimmer();
            mShimmerViewContainer.setVisibility(View.VISIBLE);
            swipeRefreshLayout.setRefreshing(true);

            String email = SharedPrefManager.getInstance(context).getUser().getEmail();
            APIInterface apiInterface = APIClient.getClient().create(APIInterface.class);
            apiInterface.getSPQuizResult(email, id).enqueue(new Callback<LBQuizResultAPI>() {
                @SuppressLint("NotifyDataSetChanged")
                @Override
                public void onResponse(Call<LBQuizResultAPI> call, Response<LBQuizResultAPI> response) {
                    mShimmerViewContainer.stopShimmer();
                    mShimmerViewContainer.setVisibility(View.GONE);
                    swipeRefreshLayout.setRefreshing(false);
                    // A null body or an error flag is treated like a network failure.
                    if (response.body() == null || response.body().getError()) {
                        retry.setVisibility(View.VISIBLE);
                        Toast.makeText(context, "Network Error!", Toast.LENGTH_LONG).show();
                        return;
                    }

                    // Clearing first keeps refreshes and retries from appending duplicates.
                    lbQuizResults.clear();
                    lbQuizResults.addAll(response.body().getResult_data());

                    if (lbQuizResults.isEmpty()) {
                        noDataTxt.setVisibility(View.VISIBLE);
                        contentLayout.setVisibility(View.GONE);
                    } else {
                        noDataTxt.setVisibility(View.GONE);
                        contentLayout.setVisibility(View.VISIBLE);

                        // The first entry is shown in the header card, the rest in the list
                        // (AdapterQResults numbers them from #2).
                        LBQuizResult best = lbQuizResults.remove(0);
                        resultPerc.setText(best.getPercentage() + "%");
                        progressResult.setProgress(Integer.parseInt(best.getPercentage()));
                        userName.setText(best.getName());
                        Glide.with(context).applyDefaultRequestOptions(
                                new RequestOptions().placeholder(R.drawable.student)
                                        .error(R.drawable.student)
                        ).load(best.getImageurl()).apply(RequestOptions.circleCropTransform())
                                .into(userDp);
                    }
                    adapterQResults.notifyDataSetChanged();
                }

                @Override
                public void onFailure(Call<LBQuizResultAPI> call, Throwable t) {
                    mShimmerViewContainer.stopShimmer();
                    mShimmerViewContainer.setVisibility(View.GONE);
                    swipeRefreshLayout.setRefreshing(false);
                    retry.setVisibility(View.VISIBLE);
                    Toast.makeText(context, t.getMessage(), Toast.LENGTH_SHORT).show();
                }
            });
        } else {
            GeneralUtil.showInternetDialogue(context);
        }
    }

    @Override
    public void onClick(View view) {
        int viewId = view.getId();
        if (viewId == R.id.backPress) {
            dismiss();
        } else if (viewId == R.id.retry) {
            // Retry hides itself and reappears only if the next load fails again.
            retry.setVisibility(View.GONE);
            getResultData();
        }
    }
}
