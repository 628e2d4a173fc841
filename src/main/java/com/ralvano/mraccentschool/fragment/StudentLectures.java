/*
 * Shows the lectures of one topic to a student in a wrapping flex grid, loading them from the
 * server through Retrofit. onCreate reads the Topic from the "topic_obj" argument. onCreateView
 * then sets the title from it, picks one of two adapters by topic id and starts the first load,
 * and swipe-to-refresh and the retry row call the same loader again. Topic id "9" goes through
 * getCompLectures and a plain list. Every other topic goes through getLectures, whose results are
 * copied into a second list with banner ads placed among them by addAdsLec. Both loaders share the
 * shimmer, refresh spinner, retry row and empty-text views.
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
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.ralvano.mraccentschool.R;
import com.ralvano.mraccentschool.hangman.fragment.BaseFragment;
import com.ralvano.mraccentschool.adapters.AdapterCompLectureStudent;
import com.ralvano.mraccentschool.adapters.AdapterLectureStudent;
import com.ralvano.mraccentschool.functional.APIClient;
import com.ralvano.mraccentschool.functional.APIInterface;
import com.ralvano.mraccentschool.functional.Consts;
import com.ralvano.mraccentschool.functional.GeneralUtil;
import com.ralvano.mraccentschool.functional.SharedPrefManager;
import com.ralvano.mraccentschool.moduleClasses.CombinedAdObject;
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

public class StudentLectures extends BaseFragment implements View.OnClickListener {

    private Context context;
    private TextView appbartxt, noDataTxt;
    private LinearLayout retry;
    private SwipeRefreshLayout swipeRefreshLayout;
    private AdapterLectureStudent adapter;
    /**
     * Lectures as returned by the server, without ads. updateAdapterLec copies from this list, and
     * the no-data check reads it.
     */
    private List<LectureDetail> data = new ArrayList<>();
    /**
     * Backing list of adapter, holding lecture objects and CombinedAdObject banners together,
     * hence the Object type. It is cleared and refilled in place rather than replaced, because the
     * adapter keeps this same list instance.
     */
    private List<Object> adapterDataLec = new ArrayList<>();
    private boolean callGetTutorAssignmentsIsRunning = true;
    /**
     * Level id sent with student requests, as a string; onCreateView fills it from the stored
     * RadioLevelTag int.
     */
    private String level = "";
    private Topic topic;
    private ShimmerFrameLayout mShimmerViewContainer;
    private AdapterCompLectureStudent adapterCompLectureStudent;
    /**
     * Backing list of adapterCompLectureStudent, used only when the topic id is "9".
     */
    private List<CompLectureDetail> compLectureDetailList = new ArrayList<>();

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            // Read here, before onCreateView, which uses topic for the title and for every branch
            // on its id.
            topic = (Topic) this.getArguments().getSerializable("topic_obj");
        } else {
            if (getFragmentManager() != null) {
                // With no arguments, the back stack is popped to leave this screen.
                getFragmentManager().popBackStack();
            }
        }
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_lectures_tutor, container, false);
        context = getContext();
        SharedPreferences sp = context.getSharedPreferences("simplifiedcodingsharedprefMrAccentSchoolV36", Context.MODE_PRIVATE);
        // A missing RadioLevelTag key yields 1, so the request sends "1".
        level = String.valueOf(sp.getInt("RadioLevelTag", 1));
        sp.getString("LanguageTag", "en");

        RecyclerView recyclerView = (RecyclerView) view.findViewById(R.id.recyclerView);
        appbartxt = (TextView) view.findViewById(R.id.appbartxt);
        swipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swiperefresh);
        retry = (LinearLayout) view.findViewById(R.id.retry);
        noDataTxt = (TextView) view.findViewById(R.id.noDataTxt);
        mShimmerViewContainer =  view.findViewById(R.id.shimmer_view_container);

        // All status views start hidden; each loader shows the shimmer itself, and only a failed
        // request brings back the retry row.
        mShimmerViewContainer.setVisibility(View.GONE);
        noDataTxt.setVisibility(View.GONE);
        retry.setVisibility(View.GONE);
        retry.setOnClickListener(this);

        appbartxt.setText(topic.getTopicName());

        // A row-direction flexbox wraps items onto new lines starting at the left, so lectures and
        // banners flow into a grid.
        RecyclerView.LayoutManager mLayoutManager = new FlexboxLayoutManager(getContext(), FlexDirection.ROW);
        ((FlexboxLayoutManager) mLayoutManager).setJustifyContent(JustifyContent.FLEX_START);
        recyclerView.setLayoutManager(mLayoutManager);

        recyclerView.setItemAnimator(new DefaultItemAnimator());

        // Topic id "9" selects the CompLectureDetail adapter and endpoint, and only the adapter on
        // the chosen branch is created. The refresh and retry handlers repeat this same test, so
        // each loader notifies the adapter that exists.
        if (topic.getTopicId().equals("9")) {
            adapterCompLectureStudent = new AdapterCompLectureStudent(context, compLectureDetailList);
            recyclerView.setAdapter(adapterCompLectureStudent);
            getCompLectures();
        } else {
            adapter = new AdapterLectureStudent(context, adapterDataLec);
            recyclerView.setAdapter(adapter);
            getLectures();
        }

        // Refresh checks connectivity first; when offline it only shows a toast and stops the
        // spinner, and no request is made.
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
        // Retry hides itself before reloading, and onFailure shows it again if the new request
        // also fails. Unlike swipe-to-refresh, no connectivity check is made here.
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
     * Sends email, topic_id and level_id to getStudentLectures and fills data when the response
     * arrives; both callbacks hide the shimmer and spinner shown here.
     */
    private void getLectures() {
        mShimmerViewContainer.startShimmer();
        mShimmerViewContainer.setVisibility(View.VISIBLE);
        swipeRefreshLayout.setRefreshing(true);
        callGetTutorAssignmentsIsRunning = true;
        Map<String, String> params = new HashMap<>();
        params.put("email", SharedPrefManager.getInstance(context).getUser().getEmail());
        params.put("topic_id", topic.getTopicId());
        params.put("level_id", level);

        APIInterface apiInterface = APIClient.getClient().create(APIInterface.class);
        Call<LectureResultAPI> resultCall = apiInterface.getStudentLectures(params);

        resultCall.enqueue(new Callback<LectureResultAPI>() {
            @Override
            public void onResponse(Call<LectureResultAPI> call, Response<LectureResultAPI> response) {
                // The loading indicators are cleared before the body is inspected, so they stop on
                // success, on a server error flag and on an empty body alike.
                mShimmerViewContainer.stopShimmer();
                mShimmerViewContainer.setVisibility(View.GONE);
                callGetTutorAssignmentsIsRunning = false;
                swipeRefreshLayout.setRefreshing(false);

                if (response.body() != null) {
                    Log.w("APIResponse", response.body().toString());

                    Log.w("aaaaaaaaaaaa", String.valueOf(Consts.PARENT_WIDTH));

                    // Only a false error flag replaces the lists. On an error flag or a null body,
                    // the previous lectures stay on screen and only a toast appears, with no retry
                    // row.
                    if (!response.body().getError()) {
                        data.clear();
                        data.addAll(response.body().getLectureData());

                        // Must run after data is refilled, since it rebuilds the adapter's list
                        // from data.
                        updateAdapterLec();

                        // Checks data rather than adapterDataLec, because adapterDataLec always
                        // holds at least one banner after addAdsLec.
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
                // Only a transport failure reveals the retry row; the exception message is shown
                // as a short toast.
                retry.setVisibility(View.VISIBLE);
                Toast.makeText(context, t.getMessage(), Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Rebuilds adapterDataLec in place from data: it copies the lectures, inserts the banners,
     * then sends one full change notification.
     */
    private void updateAdapterLec() {
        adapterDataLec.clear();
        adapterDataLec.addAll(data);
        addAdsLec();
        adapter.notifyDataSetChanged();
    }

    // Inserts a banner ad before every block of lectures
    private void addAdsLec() {
        // Each insertion shifts the later items, and the bound uses the growing size, so ads land
        // at indices 0, 8, 16 and so on. With 10 lectures the list becomes ad, 7 lectures, ad, 3
        // lectures, for 12 items. An empty list still gets one ad at index 0, and 7 lectures end
        // with a trailing ad at index 8.
        int size = 8;
        for (int i = 0; i <= adapterDataLec.size(); i += size) {
            // Fresh AdView objects are created on every rebuild; the previous banners are dropped
            // by the clear in updateAdapterLec.
            AdView adView = new AdView(context);
            adView.setAdSize(AdSize.BANNER);
            adView.setAdUnitId(Consts.admob_banner_id3);
            adapterDataLec.add(i, new CombinedAdObject(null, adView));
        }
    }

    /**
     * Same flow as getLectures but without topic_id. It calls getCompLecturesStudent and fills
     * compLectureDetailList directly, with no ads inserted.
     */
    private void getCompLectures() {
        mShimmerViewContainer.startShimmer();
        mShimmerViewContainer.setVisibility(View.VISIBLE);
        swipeRefreshLayout.setRefreshing(true);
        callGetTutorAssignmentsIsRunning = true;
        Map<String, String> params = new HashMap<>();
        params.put("email", SharedPrefManager.getInstance(context).getUser().getEmail());
        params.put("level_id", level);

        APIInterface apiInterface = APIClient.getClient().create(APIInterface.class);
        Call<CompLectureResultAPI> resultCall = apiInterface.getCompLecturesStudent(params);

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
                        // Cleared and refilled in place. This is the same list that was given to
                        // adapterCompLectureStudent when it was created.
                        adapterCompLectureStudent.notifyDataSetChanged();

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
                // Same cleanup as the lecture loader; only transport failures reach here and show
                // the retry row.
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
     * Long toast used for a server error flag or a null body; transport failures use a short toast
     * with the exception message instead.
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
