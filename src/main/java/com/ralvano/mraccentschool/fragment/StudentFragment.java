/*
 * Fetches the topic list from the server and shows it as a flexbox grid, with the shimmer, the
 * swipe spinner and the retry view marking the loading, refreshing and failed states. getAllTopics
 * is the one fetch path: it runs on first view creation while the list is empty, on pull to
 * refresh and on retry. Its callback clears and refills both topicList and the shared
 * Consts.topicList, then notifies the adapter. The pending call is kept in a field so
 * onDestroyView can cancel it, and onFailure ignores that cancelled case. Back presses are timed
 * against mBackPressed, so only a second press within TIME_INTERVAL finishes the activity.
 */
package com.ralvano.mraccentschool.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.facebook.shimmer.ShimmerFrameLayout;
import com.google.android.flexbox.FlexDirection;
import com.google.android.flexbox.FlexboxLayoutManager;
import com.google.android.flexbox.JustifyContent;
import com.ralvano.mraccentschool.R;
import com.ralvano.mraccentschool.hangman.fragment.BaseFragment;
import com.ralvano.mraccentschool.adapters.AdapterTopics;
import com.ralvano.mraccentschool.dialog.CustomTextFeature;
import com.ralvano.mraccentschool.dialog.LevelSelections;
import com.ralvano.mraccentschool.functional.APIClient;
import com.ralvano.mraccentschool.functional.APIInterface;
import com.ralvano.mraccentschool.functional.Consts;
import com.ralvano.mraccentschool.functional.GeneralUtil;
import com.ralvano.mraccentschool.hangman.activity.MainActivity;
import com.ralvano.mraccentschool.moduleClasses.Topic;
import com.ralvano.mraccentschool.moduleClasses.TopicResult;
import com.ralvano.mraccentschool.moduleClasses.User;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Student home screen, the base of HomeActivity's container. It lists topics in a flexbox grid
 * (a tap opens StudentLectures), supports pull-to-refresh and a retry button, opens the hangman
 * game, custom-text speaking practice and the level choice, and needs two back presses to exit.
 */
public class StudentFragment extends BaseFragment implements View.OnClickListener {
    private AdapterTopics customAdapter;
    private SwipeRefreshLayout swipeRefreshLayout;
    /**
     * Refilled in place by getAllTopics. Its contents last as long as the fragment instance,
     * across re-creations of the view.
     */
    private List<Object> topicList = new ArrayList<>();
    /**
     * Set in onCreateView and null before it. showDialog casts it to AppCompatActivity, so the
     * host activity must be one.
     */
    private Context context;
    private LinearLayout retry;
    private ShimmerFrameLayout mShimmerViewContainer;
    /**
     * Held only so onDestroyView can cancel it. Each fetch overwrites it, so the field holds the
     * latest call.
     */
    private Call<TopicResult<List<Topic>>> callGetAllTopics;
    private User user;
    private static final int TIME_INTERVAL = 2000; // milli seconds
    /**
     * Time of the last back press that showed the toast. It starts at 0, so the first press never
     * exits: 0 + 2000 lies far in the past.
     */
    private long mBackPressed;

    public StudentFragment() {
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // HomeActivity passes the stored user under "user"; AdapterTopics keeps it.
        if (getArguments() != null) {
            user = (User) getArguments().getSerializable("user");
        }
    }

    @SuppressLint("NotifyDataSetChanged")
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_student, container, false);
        context = getContext();

        RecyclerView recyclerView = rootView.findViewById(R.id.recyclerView);
        swipeRefreshLayout = rootView.findViewById(R.id.swiperefresh);
        retry = rootView.findViewById(R.id.retry);
        mShimmerViewContainer = rootView.findViewById(R.id.shimmer_view_container);
        // Both start hidden. getAllTopics shows the shimmer while loading and shows retry on
        // failure or when offline.
        mShimmerViewContainer.setVisibility(View.GONE);
        retry.setVisibility(View.GONE);

        retry.setOnClickListener(this);
        rootView.findViewById(R.id.draweropener).setOnClickListener(this);
        rootView.findViewById(R.id.hangmanBtn).setOnClickListener(this);
        rootView.findViewById(R.id.customTextBtn).setOnClickListener(this);
        rootView.findViewById(R.id.levelBtn).setOnClickListener(this);

        // The adapter holds topicList itself, so the field is refilled, never reassigned.
        customAdapter = new AdapterTopics(context, topicList, user);

        // Items flow in rows that wrap, with the free space in each row spread evenly around the
        // items.
        FlexboxLayoutManager flexboxLayoutManager = new FlexboxLayoutManager(context, FlexDirection.ROW);
        flexboxLayoutManager.setJustifyContent(JustifyContent.SPACE_EVENLY);
        recyclerView.setLayoutManager(flexboxLayoutManager);
        recyclerView.setAdapter(customAdapter);

        // topicList outlives the view: coming back from a topic does not refetch unless the last
        // result was empty.
        if (topicList.isEmpty()) {
            getAllTopics();
        }

        // Connectivity is checked here as well because the gesture has already turned the spinner
        // on. getAllTopics' offline branch never turns it off, so without this branch it would
        // keep spinning.
        swipeRefreshLayout.setOnRefreshListener(() -> {
            if (GeneralUtil.isOnline(context))
                getAllTopics();
            else {
                Toast.makeText(getActivity(), "Internet Not Available", Toast.LENGTH_SHORT).show();
                swipeRefreshLayout.setRefreshing(false);
            }
        });
        return rootView;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.retry:
                // Hidden before the fetch; a failed or offline attempt shows it again.
                retry.setVisibility(View.GONE);
                getAllTopics();
                break;
            case R.id.draweropener:
                // The drawer belongs to HomeActivity's layout.
                DrawerLayout drawerLayout = getActivity().findViewById(R.id.drawer_layout);
                drawerLayout.openDrawer(GravityCompat.START);
                break;
            case R.id.hangmanBtn:
                // Hangman runs as its own activity, so Back there returns to this screen.
                startActivity(new Intent(context, MainActivity.class));
                break;
            case R.id.customTextBtn:
                showDialog(new CustomTextFeature(), "CustomTextDialog");
                break;
            case R.id.levelBtn:
                showDialog(new LevelSelections(), "LevelSelectionsDialog");
                break;
        }
    }

    /**
     * An existing dialog with the same tag is removed first, so only one is shown. The back stack
     * entry lets Back dismiss it.
     */
    private void showDialog(DialogFragment frag, String tag) {
        // The activity's fragment manager is used, so the tag lookup covers every dialog shown in
        // the activity, not only this fragment's children.
        FragmentTransaction ft = ((AppCompatActivity) (Activity) context).getSupportFragmentManager().beginTransaction();
        Fragment prev = ((AppCompatActivity) (Activity) context).getSupportFragmentManager().findFragmentByTag(tag);
        if (prev != null) {
            ft.remove(prev);
        }
        ft.addToBackStack(null);
        frag.show(ft, tag);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The callbacks touch this view's widgets, so a fetch still running is dropped.
        if (callGetAllTopics != null) {
            callGetAllTopics.cancel();
        }
    }

    /**
     * Fetches all topics while online into topicList and Consts.topicList. When offline it only
     * shows a toast.
     */
    private void getAllTopics() {
        if (GeneralUtil.isOnline(context)) {
            mShimmerViewContainer.startShimmer();
            mShimmerViewContainer.setVisibility(View.VISIBLE);
            // Set here too, so the first load and a retry show the same spinner as a pull.
            swipeRefreshLayout.setRefreshing(true);

            callGetAllTopics = APIClient.getClient().create(APIInterface.class).getAllTopics();
            callGetAllTopics.enqueue(new Callback<TopicResult<List<Topic>>>() {
                @SuppressLint("NotifyDataSetChanged")
                @Override
                public void onResponse(Call<TopicResult<List<Topic>>> call, Response<TopicResult<List<Topic>>> response) {
                    mShimmerViewContainer.stopShimmer();
                    mShimmerViewContainer.setVisibility(View.GONE);
                    swipeRefreshLayout.setRefreshing(false);

                    // Both lists are cleared before the body check. A reply without topics
                    // therefore leaves an empty grid, and the next onCreateView fetches again
                    // because topicList is empty.
                    topicList.clear();
                    Consts.topicList.clear();
                    // error responses carry no body
                    if (response.body() != null && response.body().getTopicsData() != null) {
                        Consts.topicList.addAll(response.body().getTopicsData());
                        // topicList receives the same Topic objects as the shared cache; for
                        // example, 12 topics from the server give 12 entries in each list.
                        topicList.addAll(Consts.topicList);
                    }
                    customAdapter.notifyDataSetChanged();
                }

                @Override
                public void onFailure(Call<TopicResult<List<Topic>>> call, Throwable t) {
                    // cancelled by onDestroyView: the view is gone
                    if (call.isCanceled())
                        return;
                    // The previous list is kept, and retry is shown so the user can fetch again.
                    mShimmerViewContainer.stopShimmer();
                    mShimmerViewContainer.setVisibility(View.GONE);
                    swipeRefreshLayout.setRefreshing(false);
                    // Unlike onResponse, the current items stay on screen; only the retry view is
                    // added.
                    retry.setVisibility(View.VISIBLE);
                    Toast.makeText(context, t.getMessage(), Toast.LENGTH_SHORT).show();
                }
            });

        } else {
            // Offline: the shimmer was never started, so only retry and the toast change.
            retry.setVisibility(View.VISIBLE);
            Toast.makeText(context, "Check your Internet Connection", Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void onBackPressed() {
        // Example: a press at t=10000 stores 10000. A press at 11500 exits, since 12000 > 11500. A
        // press at 12500 shows the toast again and starts a new window. With no activity attached,
        // the press also falls through to the toast.
        if (mBackPressed + TIME_INTERVAL > System.currentTimeMillis() && getActivity() != null) {
            getActivity().finish();
        } else {
            Toast.makeText(context, "Tap again to Exit", Toast.LENGTH_SHORT).show();
            mBackPressed = System.currentTimeMillis();
        }
    }

}
