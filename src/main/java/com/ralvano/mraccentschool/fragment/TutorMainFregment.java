/*
 * Shows the tutor's home screen: a wrapping grid of topics loaded from the server, with
 * pull-to-refresh, a retry button, a drawer opener and two buttons that open the add-lecture and
 * add-comprehension dialogs. getAllTopics is the single loading path, reached on first view
 * creation while the list is empty, on swipe refresh and on retry. Its callback refills topicList
 * in place, mirrors it into Consts.topicList and notifies the adapter, which holds that same list
 * instance. A boolean flag is raised when a load starts and lowered when it ends, and onPause and
 * onDestroy check it before cancelling the stored call. setDrawerLayout must be called before the
 * drawer opener is tapped.
 */
package com.ralvano.mraccentschool.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.facebook.shimmer.ShimmerFrameLayout;
import com.google.android.flexbox.FlexDirection;
import com.google.android.flexbox.FlexboxLayoutManager;
import com.google.android.flexbox.JustifyContent;
import com.google.gson.JsonObject;
import com.ralvano.mraccentschool.R;
import com.ralvano.mraccentschool.hangman.fragment.BaseFragment;
import com.ralvano.mraccentschool.adapters.AdapterTopicsTutor;
import com.ralvano.mraccentschool.dialog.AddComprehension;
import com.ralvano.mraccentschool.dialog.AddLecture;
import com.ralvano.mraccentschool.functional.APIClient;
import com.ralvano.mraccentschool.functional.APIInterface;
import com.ralvano.mraccentschool.functional.Consts;
import com.ralvano.mraccentschool.functional.GeneralUtil;
import com.ralvano.mraccentschool.functional.SharedPrefManager;
import com.ralvano.mraccentschool.moduleClasses.Topic;
import com.ralvano.mraccentschool.moduleClasses.TopicResult;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class TutorMainFregment extends BaseFragment implements View.OnClickListener {
    /**
     * Built over topicList itself, so the grid refreshes by changing that list in place and then
     * calling notifyDataSetChanged.
     */
    private AdapterTopicsTutor customAdapter;
    private SwipeRefreshLayout swipeRefreshLayout;
    /**
     * Initialised with the instance, so it outlives view recreation; onCreateView only loads again
     * when it is still empty.
     */
    private List<Topic> topicList = new ArrayList<>();
    private APIInterface apiService;
    private Context context;
    private ImageView drawerOpener;
    private LinearLayout retry;
    private TextView appbartxt;
    private ShimmerFrameLayout mShimmerViewContainer;
    /**
     * Built in onCreateView from the signed-in user's email and kept so onPause and onDestroy can
     * cancel it.
     */
    private Call<JsonObject> callGetTutorAssignments;
    /**
     * Window for the double-tap-to-exit check in onBackPressed.
     */
    private static final int TIME_INTERVAL = 2000; // milli seconds
    /**
     * Time of the last back press that showed the exit toast, 0 until the first press, so the
     * first press never exits.
     */
    private long mBackPressed;
    /**
     * Starts true; getAllTopics sets it true when a request starts and false in both callbacks,
     * and it gates the cancel in onPause and onDestroy.
     */
    private boolean callGetTutorAssignmentsIsRunning = true;
    /**
     * Set only through setDrawerLayout; the drawer-opener click dereferences it.
     */
    DrawerLayout drawerLayout;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @SuppressLint("NotifyDataSetChanged")
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_tutor_main, container, false);
        // Cached for callbacks and dialogs; the dialog helpers cast it to AppCompatActivity, so
        // the host must be one.
        context = getContext();

        apiService = APIClient.getClient().create(APIInterface.class);
        // Needs a signed-in user, because getUser().getEmail() is dereferenced without a check.
        callGetTutorAssignments = apiService.GetTutorAssignmentsForTutor(SharedPrefManager.getInstance(context).getUser().getEmail());
        SharedPreferences prefs = context.getSharedPreferences("simplifiedcodingsharedprefMrAccentSchoolV36", Context.MODE_PRIVATE);
        String restoredText = prefs.getString("LanguageTag", "en");

        RecyclerView recyclerView = rootView.findViewById(R.id.recyclerView);
        appbartxt = rootView.findViewById(R.id.appbartxt);
        swipeRefreshLayout = rootView.findViewById(R.id.swiperefresh);
        drawerOpener = rootView.findViewById(R.id.draweropener);
        retry = rootView.findViewById(R.id.retry);
        mShimmerViewContainer = rootView.findViewById(R.id.shimmer_view_container);
        // The shimmer stays hidden until a load starts, and retry stays hidden until a load fails.
        mShimmerViewContainer.setVisibility(View.GONE);
        retry.setVisibility(View.GONE);

        retry.setOnClickListener(this);
        drawerOpener.setOnClickListener(this);

        customAdapter = new AdapterTopicsTutor(getContext(), topicList);

        // Items flow in rows and wrap, and SPACE_EVENLY spreads the leftover width on each row.
        FlexboxLayoutManager flexboxLayoutManager = new FlexboxLayoutManager(getContext(), FlexDirection.ROW);
        flexboxLayoutManager.setJustifyContent(JustifyContent.SPACE_EVENLY);

        recyclerView.setLayoutManager(flexboxLayoutManager);
        recyclerView.setAdapter(customAdapter);

        // Skips the network call when this instance already holds topics, for example when its
        // view is rebuilt after a back-stack return.
        if (topicList.isEmpty()) {
            getAllTopics();
        }

        // Pull-to-refresh turns the spinner on by itself, so the offline branch must switch it
        // off, since getAllTopics is not entered.
        swipeRefreshLayout.setOnRefreshListener(() -> {
            if (GeneralUtil.isOnline(context))
                getAllTopics();
            else {
                Toast.makeText(getActivity(), "Internet Not Available", Toast.LENGTH_SHORT).show();
                swipeRefreshLayout.setRefreshing(false);
            }
        });

        rootView.findViewById(R.id.newLecture).setOnClickListener((view) -> showAddLectureDialog(context));
        rootView.findViewById(R.id.newLectureComp).setOnClickListener((view) -> showAddLectureCompDialog(context));
        return rootView;
    }

    @Override
    public void onClick(View view) {
        // Handles clicks for the two views that registered this fragment in onCreateView.
        switch (view.getId()) {
            case R.id.retry:
                // Hidden before reloading; onFailure shows it again if this attempt also fails.
                retry.setVisibility(View.GONE);
                getAllTopics();
                break;
            case R.id.draweropener:
                drawerLayout.openDrawer(GravityCompat.START);
                break;
        }
    }

    private void showAddLectureDialog(Context context) {
        // Removes any dialog already shown under this tag in the same transaction, so repeated
        // taps do not stack copies, and addToBackStack lets back dismiss it.
        FragmentTransaction ft = ((AppCompatActivity) context).getSupportFragmentManager().beginTransaction();
        Fragment prev = ((AppCompatActivity) context).getSupportFragmentManager().findFragmentByTag("AddLectureDialog");
        if (prev != null) {
            ft.remove(prev);
        }
        ft.addToBackStack(null);

        Bundle bundle = new Bundle();
        AddLecture frag = new AddLecture();
        frag.setArguments(bundle);
        frag.show(ft, "AddLectureDialog");

        // The dialog's result triggers nothing here; the grid only reloads through pull-to-refresh
        // or retry.
        frag.setDialogCustomCallback(result -> {

        });

    }

    private void showAddLectureCompDialog(Context context) {
        // Same single-instance pattern as showAddLectureDialog under its own tag, with no result
        // callback.
        FragmentTransaction ft = ((AppCompatActivity) context).getSupportFragmentManager().beginTransaction();
        Fragment prev = ((AppCompatActivity) context).getSupportFragmentManager().findFragmentByTag("AddLectureCompDialog");
        if (prev != null) {
            ft.remove(prev);
        }
        ft.addToBackStack(null);

        Bundle bundle = new Bundle();
        AddComprehension frag = new AddComprehension();
        frag.setArguments(bundle);
        frag.show(ft, "AddLectureCompDialog");
    }

    public TutorMainFregment() {
    }


    /**
     * The host passes its drawer here; the drawer-opener click needs it to be set.
     */
    public void setDrawerLayout(DrawerLayout drawerLayout) {
        this.drawerLayout = drawerLayout;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Cancels only while the flag reports a request in flight.
        if (callGetTutorAssignmentsIsRunning) {
            Log.w("exxxxxxxxxxxxxxPause", "exxxxxxxxxxxxx");
            callGetTutorAssignments.cancel();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (callGetTutorAssignmentsIsRunning) {
            Log.w("exxxxxxxxxxxxxxDestroy", "exxxxxxxxxxxxx");
            callGetTutorAssignments.cancel();
        }
    }

    @SuppressLint("NotifyDataSetChanged")
    private void getAllTopics() {
        if (GeneralUtil.isOnline(context)) {
            // The shimmer placeholder and the refresh spinner stay up until one of the two
            // callbacks runs.
            mShimmerViewContainer.startShimmer();
            mShimmerViewContainer.setVisibility(View.VISIBLE);
            swipeRefreshLayout.setRefreshing(true);
            callGetTutorAssignmentsIsRunning = true;

            // A fresh Retrofit call per load; on Android its callbacks run on the main thread, so
            // views are touched directly.
            APIClient.getClient().create(APIInterface.class).getAllTopics().enqueue(new Callback<TopicResult<List<Topic>>>() {
                @Override
                public void onResponse(Call<TopicResult<List<Topic>>> call, Response<TopicResult<List<Topic>>> response) {
                    callGetTutorAssignmentsIsRunning = false;
                    mShimmerViewContainer.stopShimmer();
                    mShimmerViewContainer.setVisibility(View.GONE);
                    swipeRefreshLayout.setRefreshing(false);

                    // Cleared first, so a response without topic data leaves an empty grid instead
                    // of stale topics.
                    topicList.clear();
                    // error responses carry no body
                    if (response.body() != null && response.body().getTopicsData() != null) {
                        topicList.addAll(response.body().getTopicsData());
                    }

                    // The static Consts.topicList is replaced wholesale with the same topics on
                    // every response that reaches onResponse.
                    Consts.topicList.clear();
                    Consts.topicList.addAll(topicList);

                    customAdapter.notifyDataSetChanged();
                }

                @Override
                public void onFailure(Call<TopicResult<List<Topic>>> call, Throwable t) {
                    // On failure the previous topics stay in place, and the retry view plus the
                    // throwable's message are shown.
                    mShimmerViewContainer.stopShimmer();
                    mShimmerViewContainer.setVisibility(View.GONE);
                    callGetTutorAssignmentsIsRunning = false;
                    swipeRefreshLayout.setRefreshing(false);
                    retry.setVisibility(View.VISIBLE);
                    Toast.makeText(context, t.getMessage(), Toast.LENGTH_SHORT).show();
                }
            });

        } else {
            // When offline, only a long toast is shown; the shimmer, spinner and retry views keep
            // their current state.
            Toast.makeText(getActivity().getApplicationContext(), "Check your Internet Connection", Toast.LENGTH_LONG).show();
        }

    }

    private void showToast(String message) {
        Toast.makeText(context, message, Toast.LENGTH_LONG).show();
    }

    @Override
    public void onBackPressed() {
        // Exits only if the last toast-producing press was under 2000 ms ago; for a press at
        // 10,000 ms, a second press at 11,500 exits (12,000 > 11,500), while one at 12,500 shows
        // the toast again.
        if (mBackPressed + TIME_INTERVAL > System.currentTimeMillis() && getActivity() != null) {
            getActivity().finish();
        } else {
            Toast.makeText(context, "Tap again to Exit", Toast.LENGTH_SHORT).show();
            // Starts a new 2000 ms window from this press.
            mBackPressed = System.currentTimeMillis();
        }
    }

}
