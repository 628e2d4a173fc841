/*
 * Shows the lectures of one topic to a tutor in a wrapping flex grid, fetched from the server
 * through Retrofit. onCreate reads the Topic from the "topic_obj" argument. onCreateView sets the
 * title from it, chooses an adapter by topic id and starts the first load, and swipe-to-refresh
 * and the retry row rerun the same loader. Topic id "9" loads CompLectureDetail items through
 * getCompLectures, and all other topics load LectureDetail items through getLectures. Each loader
 * refills the list its adapter was built with and then notifies that adapter. No level id is sent
 * and no ads are inserted.
 */
package com.ralvano.mraccentschool.fragment;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.facebook.shimmer.ShimmerFrameLayout;
import com.google.android.flexbox.FlexDirection;
import com.google.android.flexbox.FlexboxLayoutManager;
import com.google.android.flexbox.JustifyContent;
import com.ralvano.mraccentschool.R;
import com.ralvano.mraccentschool.hangman.fragment.BaseFragment;
import com.ralvano.mraccentschool.adapters.AdapterCompLectureTutor;
import com.ralvano.mraccentschool.adapters.AdapterLectureTutor;
import com.ralvano.mraccentschool.functional.APIClient;
import com.ralvano.mraccentschool.functional.APIInterface;
import com.ralvano.mraccentschool.functional.GeneralUtil;
import com.ralvano.mraccentschool.functional.SharedPrefManager;
import com.ralvano.mraccentschool.moduleClasses.CompLectureDetail;
import com.ralvano.mraccentschool.moduleClasses.CompLectureResultAPI;
import com.ralvano.mraccentschool.moduleClasses.LectureDetail;
import com.ralvano.mraccentschool.moduleClasses.LectureResultAPI;
import com.ralvano.mraccentschool.moduleClasses.Topic;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class TutorLectures extends BaseFragment implements View.OnClickListener {

    private Context context;
    private TextView appbartxt, noDataTxt;
    private LinearLayout retry;
    private SwipeRefreshLayout swipeRefreshLayout;
    private AdapterLectureTutor adapter;
    /**
     * Shared with adapter, which was built on this list instance; getLectures clears and refills
     * it in place so that the adapter sees the new items after notification.
     */
    private List<LectureDetail> data = new ArrayList<>();
    private boolean callGetTutorAssignmentsIsRunning = true;
    private Topic topic;
    private ShimmerFrameLayout mShimmerViewContainer;
    private AdapterCompLectureTutor adapterCompLectureTutor;
    /**
     * Same in-place rule for adapterCompLectureTutor, which is used only when the topic id is "9".
     */
    private List<CompLectureDetail> compLectureDetailList = new ArrayList<>();

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            // Must be set before onCreateView, which reads the topic's name and id.
            topic = (Topic) this.getArguments().getSerializable("topic_obj");
        } else {
            if (getFragmentManager() != null) {
                // Without arguments, the back stack is popped to leave the screen.
                getFragmentManager().popBackStack();
            }
        }
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_lectures_tutor, container, false);
        context = getContext();
        SharedPreferences sp = context.getSharedPreferences("simplifiedcodingsharedprefMrAccentSchoolV36", Context.MODE_PRIVATE);
        sp.getString("LanguageTag", "en");

        RecyclerView recyclerView = (RecyclerView) view.findViewById(R.id.recyclerView);
        appbartxt = (TextView) view.findViewById(R.id.appbartxt);
        swipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swiperefresh);
        retry = (LinearLayout) view.findViewById(R.id.retry);
        noDataTxt = (TextView) view.findViewById(R.id.noDataTxt);
        mShimmerViewContainer =  view.findViewById(R.id.shimmer_view_container);

        // Status views start hidden; the loaders show the shimmer, and only a failed request
        // brings back the retry row.
        mShimmerViewContainer.setVisibility(View.GONE);
        noDataTxt.setVisibility(View.GONE);
        retry.setVisibility(View.GONE);
        retry.setOnClickListener(this);

        appbartxt.setText(topic.getTopicName());

        // A row flexbox wraps lecture cells onto new lines from the left edge.
        RecyclerView.LayoutManager mLayoutManager = new FlexboxLayoutManager(getContext(), FlexDirection.ROW);
        ((FlexboxLayoutManager) mLayoutManager).setJustifyContent(JustifyContent.FLEX_START);
        recyclerView.setLayoutManager(mLayoutManager);

        recyclerView.setItemAnimator(new DefaultItemAnimator());

        // Topic id "9" picks the comp adapter and loader, and only the adapter on the chosen
        // branch is created. The refresh and retry handlers repeat this same test, so each one
        // calls the loader whose adapter exists.
        if (topic.getTopicId().equals("9")) {
            adapterCompLectureTutor = new AdapterCompLectureTutor(context, compLectureDetailList);
            recyclerView.setAdapter(adapterCompLectureTutor);
            getCompLectures();
        } else {
            adapter = new AdapterLectureTutor(context, data);
            recyclerView.setAdapter(adapter);
            getLectures();
        }

        // When offline, refresh makes no request: a toast is shown and the spinner is stopped.
        swipeRefreshLayout.setOnRefreshListener(() -> {
            if (GeneralUtil.isOnline(context)) {
                if (topic.getTopicId().equals("9")) {
                    getCompLectures();
                } else {
                    getLectures();
                }
            } else {
                Toast.makeText(getActivity(), "Internet Not Available", Toast.LENGTH_SHORT).show();
                swipeRefreshLayout.setRefreshing(false);
            }
        });

        view.findViewById(R.id.backPress).setOnClickListener(v -> {
            if (getFragmentManager() != null) {
                getFragmentManager().popBackStack();
            }
        });
        return view;
    }

    @Override
    public void onClick(View view) {
        // Retry hides itself before reloading, and a further transport failure shows it again.
        // Unlike refresh, connectivity is not checked first.
        if (view.getId() == R.id.retry) {
            retry.setVisibility(View.GONE);
            if (topic.getTopicId().equals("9")) {
                getCompLectures();
            } else {
                getLectures();
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Sends email and topic_id to getLectures; the response replaces data, and the shared adapter
     * is then notified.
     */
    private void getLectures() {
        mShimmerViewContainer.startShimmer();
        mShimmerViewContainer.setVisibility(View.VISIBLE);
        swipeRefreshLayout.setRefreshing(true);
        callGetTutorAssignmentsIsRunning = true;
        Map<String, String> params = new HashMap<>();
        params.put("email", SharedPrefManager.getInstance(context).getUser().getEmail());
        params.put("topic_id", topic.getTopicId());

        APIInterface apiInterface = APIClient.getClient().create(APIInterface.class);
        Call<LectureResultAPI> resultCall = apiInterface.getLectures(params);

        resultCall.enqueue(new Callback<LectureResultAPI>() {
            @Override
            public void onResponse(Call<LectureResultAPI> call, Response<LectureResultAPI> response) {
                // The indicators are cleared first, so they stop whatever the outcome of the
                // response.
                mShimmerViewContainer.stopShimmer();
                mShimmerViewContainer.setVisibility(View.GONE);
                callGetTutorAssignmentsIsRunning = false;
                swipeRefreshLayout.setRefreshing(false);

                if (response.body() != null) {
                    Log.w("APIResponse", response.body().toString());
                    // Only a false error flag replaces the list. An error flag or a null body
                    // keeps the old items and shows a toast, without the retry row.
                    if (!response.body().getError()) {
                        data.clear();
                        data.addAll(response.body().getLectureData());
                        adapter.notifyDataSetChanged();

                        // An empty list after a successful load shows the no-data text; any items
                        // hide it again.
                        if (data.isEmpty()) {
                            noDataTxt.setVisibility(View.VISIBLE);
                        } else {
                            noDataTxt.setVisibility(View.GONE);
                        }

                    } else {
                        showToast("Network Error!");
                    }
                } else {
                    showToast("Network Error!");
                }
            }

            @Override
            public void onFailure(Call<LectureResultAPI> call, Throwable t) {
                mShimmerViewContainer.stopShimmer();
                mShimmerViewContainer.setVisibility(View.GONE);
                callGetTutorAssignmentsIsRunning = false;
                swipeRefreshLayout.setRefreshing(false);
                // Retry is shown only on a transport failure, together with a short toast of the
                // exception message.
                retry.setVisibility(View.VISIBLE);
                Toast.makeText(context, t.getMessage(), Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Sends only the email to getCompLectures, then refills compLectureDetailList in place and
     * notifies adapterCompLectureTutor.
     */
    private void getCompLectures() {
        mShimmerViewContainer.startShimmer();
        mShimmerViewContainer.setVisibility(View.VISIBLE);
        swipeRefreshLayout.setRefreshing(true);
        callGetTutorAssignmentsIsRunning = true;
        Map<String, String> params = new HashMap<>();
        params.put("email", SharedPrefManager.getInstance(context).getUser().getEmail());

        APIInterface apiInterface = APIClient.getClient().create(APIInterface.class);
        Call<CompLectureResultAPI> resultCall = apiInterface.getCompLectures(params);

        resultCall.enqueue(new Callback<CompLectureResultAPI>() {
            @Override
            public void onResponse(Call<CompLectureResultAPI> call, Response<CompLectureResultAPI> response) {
                mShimmerViewContainer.stopShimmer();
                mShimmerViewContainer.setVisibility(View.GONE);
                callGetTutorAssignmentsIsRunning = false;
                swipeRefreshLayout.setRefreshing(false);

                if (response.body() != null) {
                    Log.w("APIResponse", response.body().toString());
                    if (!response.body().getError()) {
                        compLectureDetailList.clear();
                        compLectureDetailList.addAll(response.body().getLectureData());
                        adapterCompLectureTutor.notifyDataSetChanged();

                        // Same empty check as the lecture loader, applied to the comp list.
                        if (compLectureDetailList.isEmpty()) {
                            noDataTxt.setVisibility(View.VISIBLE);
                        } else {
                            noDataTxt.setVisibility(View.GONE);
                        }

                    } else {
                        showToast("Network Error!");
                    }
                } else {
                    showToast("Network Error!");
                }
            }

            @Override
            public void onFailure(Call<CompLectureResultAPI> call, Throwable t) {
                mShimmerViewContainer.stopShimmer();
                mShimmerViewContainer.setVisibility(View.GONE);
                callGetTutorAssignmentsIsRunning = false;
                swipeRefreshLayout.setRefreshing(false);
                retry.setVisibility(View.VISIBLE);
                Toast.makeText(context, t.getMessage(), Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Long toast for a server error flag or a null body.
     */
    private void showToast(String msg) {
        Toast.makeText(context, msg, Toast.LENGTH_LONG).show();
    }

    @Override
    public void onBackPressed() {
        if (getFragmentManager() != null) {
            getFragmentManager().popBackStack();
        }
    }
}
