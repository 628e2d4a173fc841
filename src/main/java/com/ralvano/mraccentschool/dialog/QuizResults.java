/*
 * Shows a full-screen dialog with the results of one quiz, which it fetches from the server using
 * the id passed in the fragment arguments. onCreate reads the id. onCreateView binds the views,
 * connects a flexbox-laid-out RecyclerView to a list it shares with the adapter, and starts the
 * first fetch. onStart then sizes and styles the dialog window. getResultData drives the loading
 * states: a shimmer and the refresh spinner while the call runs, then the header card plus the
 * list, a no-data text, or a retry button. The request itself comes from resultCall, which a
 * subclass can override to reuse the whole screen.
 */
package com.ralvano.mraccentschool.dialog;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.Log;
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
import androidx.cardview.widget.CardView;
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

import org.jetbrains.annotations.NotNull;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class QuizResults extends DialogFragment implements View.OnClickListener {


    private RecyclerView recyclerview;
    private SwipeRefreshLayout swipeRefreshLayout;
    private ShimmerFrameLayout mShimmerViewContainer;
    private TextView noDataTxt,resultPerc,userName;
    private ProgressBar progressResult;
    private ImageView userDp;
    private CardView contentLayout;
    /**
     * Quiz id read from the "id" argument; it stays null when there are no arguments, and every
     * fetch reuses it, including refresh and retry.
     */
    private String id;

    /**
     * This same list instance is given to the adapter, so each fetch refills it in place with
     * clear and addAll rather than assigning a new list.
     */
    private List<LBQuizResult> lbQuizResults = new ArrayList<>();
    private AdapterQResults adapterQResults;
    /**
     * Set in onCreateView and kept so that network callbacks can still build toasts and Glide
     * requests.
     */
    private Context context;
    private Activity activity;
    private LinearLayout retry;
    private ImageView backPress;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // setStyle only takes effect before the dialog is created, which is why it is called here
        // in onCreate and not later.
        setStyle(STYLE_NO_TITLE,R.style.Theme_Dialog);
        if(getArguments()==null){
            dismiss();
        }else{
            id   = getArguments().getString("id");



        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.dialog_quiz_results, container, false);
        context = getContext();
        // The cast assumes the fragment is hosted directly by an Activity context.
        activity = ((Activity) context);

        backPress = rootView.findViewById(R.id.backPress);
        recyclerview = rootView.findViewById(R.id.recyclerview);
        swipeRefreshLayout = rootView.findViewById(R.id.swiperefresh);
        retry = rootView.findViewById(R.id.retry);
        noDataTxt = rootView.findViewById(R.id.noDataTxt);
        mShimmerViewContainer = rootView.findViewById(R.id.shimmer_view_container);
        contentLayout = rootView.findViewById(R.id.contentLayout);
        progressResult = rootView.findViewById(R.id.progressResult);
        resultPerc = rootView.findViewById(R.id.resultPerc);
        userName = rootView.findViewById(R.id.userName);
        userDp = rootView.findViewById(R.id.userDp);

        // Everything except the list starts hidden; getResultData reveals the right part once a
        // response or failure arrives.
        mShimmerViewContainer.setVisibility(View.GONE);
        noDataTxt.setVisibility(View.GONE);
        contentLayout.setVisibility(View.GONE);
        retry.setVisibility(View.GONE);

        retry.setOnClickListener(this);

        // With ROW direction, Flexbox places items left to right and wraps them onto new lines,
        // packed against the start edge.
        FlexboxLayoutManager layoutManager = new FlexboxLayoutManager(getContext(), FlexDirection.ROW);
        layoutManager.setJustifyContent(JustifyContent.FLEX_START);
        recyclerview.setLayoutManager(layoutManager);
        recyclerview.setItemAnimator(new DefaultItemAnimator());
        adapterQResults = new AdapterQResults(context, lbQuizResults);
        recyclerview.setAdapter(adapterQResults);

        backPress.setOnClickListener(this);

        // The first load is made straight away; getResultData does its own connectivity check and
        // shows the internet dialog when offline.
        getResultData(id);

        // Pull-to-refresh checks connectivity itself and stops the spinner when offline, because
        // in that case nothing else would reset it.
        swipeRefreshLayout.setOnRefreshListener(() -> {
            if (GeneralUtil.isOnline(context)) {
                getResultData(id);
            } else {
                Toast.makeText(getActivity(), "Internet Not Available", Toast.LENGTH_SHORT).show();
                swipeRefreshLayout.setRefreshing(false);
            }
        });
        return rootView;
    }

    @Override
    public void onStart(){
        super.onStart();

        // getDialog is null when the fragment is shown as an ordinary embedded view, so all window
        // setup is skipped then.
        if (getDialog() == null)
            return;

        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(context.getResources()
                .getColor(R.color.black_overlay_dark)));
        getDialog().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

        Window window = getDialog().getWindow();

        WindowManager.LayoutParams windowParams = window.getAttributes();

        // The window fills the screen and sits at the bottom. FLAG_DIM_BEHIND is cleared because
        // the dark overlay background already darkens what is behind it.
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

        windowParams.gravity = Gravity.BOTTOM;
        windowParams.flags &= ~WindowManager.LayoutParams.FLAG_DIM_BEHIND;

        window.setAttributes(windowParams);

        // Dismiss the dialog when the back key is released
        getDialog().setOnKeyListener((dialog, keyCode, event) -> {
            if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP && !event.isCanceled()) {
                dismiss();
                return true;
            }
            return false;
        });



    }

    /**
     * Fetches this quiz's results for the stored user's email. While the call runs it shows the
     * shimmer and spinner, and on any outcome it hides them. It then shows one of three things:
     * the header card plus list, the no-data text, or the retry button.
     */
    private void getResultData(String id) {
        // When offline only the internet dialog appears; the loading indicators are not started,
        // so there is nothing to reset.
        if (GeneralUtil.isMobileOrWifiConnected(getActivity())) {

            mShimmerViewContainer.startShimmer();
            mShimmerViewContainer.setVisibility(View.VISIBLE);
            swipeRefreshLayout.setRefreshing(true);

            APIInterface apiInterface = APIClient.getClient().create(APIInterface.class);
            // Assumes a user is stored in preferences; the email identifies whose result set is
            // returned.
            String email = SharedPrefManager.getInstance(context).getUser().getEmail();


            Call<LBQuizResultAPI> call = resultCall(apiInterface, email, id);
            call.enqueue(new Callback<LBQuizResultAPI>() {
                @Override
                public void onResponse(@NotNull Call<LBQuizResultAPI> call, @NotNull Response<LBQuizResultAPI> response) {

                    mShimmerViewContainer.stopShimmer();
                    mShimmerViewContainer.setVisibility(View.GONE);
                    swipeRefreshLayout.setRefreshing(false);
                    // A missing body (for example on a non-2xx status) and a body whose error flag
                    // is true are handled the same way: a retry button and a "Network Error!"
                    // toast.
                    if (response.body() != null) {
                        Log.w("APIResponse", response.body().toString());
                        if (!response.body().getError()) {


                            lbQuizResults.clear();
                            lbQuizResults.addAll(response.body().getResult_data());

                            // Even when the list is empty the adapter is notified, so rows from an
                            // earlier fetch disappear before the no-data text is shown.
                            if (lbQuizResults.isEmpty()) {
                                adapterQResults.notifyDataSetChanged();
                                noDataTxt.setVisibility(View.VISIBLE);
                                contentLayout.setVisibility(View.GONE);
                            } else {
                                noDataTxt.setVisibility(View.GONE);
                                contentLayout.setVisibility(View.VISIBLE);

                                // The first entry is shown in the header card, the rest in the list
                                LBQuizResult quizResult = lbQuizResults.get(0);

                                // The percentage string is used both as text and as progress. For
                                // example, "75" shows as "75%" and sets the bar to 75. Because it
                                // goes through parseInt, it is expected as plain integer text.
                                resultPerc.setText(quizResult.getPercentage()+"%");
                                progressResult.setProgress(Integer.parseInt(quizResult.getPercentage()));
                                userName.setText(quizResult.getName());

                                // Until the photo loads, or if loading fails, the student drawable
                                // is shown; the image is cropped to a circle.
                                Glide.with(context).applyDefaultRequestOptions(
                                        new RequestOptions().placeholder(R.drawable.student)
                                                .error(R.drawable.student)
                                ).load(quizResult.getImageurl()).apply(RequestOptions.circleCropTransform())
                                        .into(userDp);

                                // The header entry is removed before notifying the adapter. If 5
                                // results arrive, the first fills the card and the list shows the
                                // other 4.
                                lbQuizResults.remove(0);
                              adapterQResults.notifyDataSetChanged();
                            }

                        } else {
                            retry.setVisibility(View.VISIBLE);
                            showToast("Network Error!");
                        }
                    } else {
                        retry.setVisibility(View.VISIBLE);
                        showToast("Network Error!");
                    }
                }

                @Override
                public void onFailure(@NotNull Call<LBQuizResultAPI> call, @NotNull Throwable t) {
                    // Any transport failure shows the retry button, hides the loading indicators
                    // and toasts the exception's message.
                    retry.setVisibility(View.VISIBLE);
                    mShimmerViewContainer.setVisibility(View.GONE);
                    swipeRefreshLayout.setRefreshing(false);
                    // The context kept at creation: getContext() is null once the dialog is gone.
                    Toast.makeText(context, t.getMessage(), Toast.LENGTH_SHORT).show();
                }
            });

        } else {
            GeneralUtil.showInternetDialogue(context);
        }
    }

    private void showToast(String msg) {
        Toast.makeText(context, msg, Toast.LENGTH_LONG).show();
    }

    @Override
    public void onClick(View view) {
        // backPress and retry are the only views registered with this listener.
        int viewId = view.getId();
        if (viewId == R.id.backPress) {
            dismiss();
        } else if (viewId == R.id.retry) {
            // Retry hides itself first; it reappears only if this new fetch also fails.
            retry.setVisibility(View.GONE);
            getResultData(id);
        }
    }

    /** The leaderboard's call; SpeakingAssignmentResults asks for a speaking assignment's. */
    protected Call<LBQuizResultAPI> resultCall(APIInterface apiInterface, String email, String id) {
        return apiInterface.getLBQuizResult(email, id);
    }
}
