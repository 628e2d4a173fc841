/*
 * Shows hangman word groups as rows, each with a name and a remote picture. Tapping a row plays a
 * button sound when the SoundTagHG switch is on and swaps in a HangManWordsFragment for that
 * group. The context given must be an Activity whose application is MyApp; for the tap it must
 * also be a FragmentActivity, since both are cast without checks.
 */
package com.ralvano.mraccentschool.hangman.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.ralvano.mraccentschool.R;
import com.ralvano.mraccentschool.functional.APIClient;
import com.ralvano.mraccentschool.activity.MyApp;
import com.ralvano.mraccentschool.hangman.fragment.HangManWordsFragment;
import com.ralvano.mraccentschool.hangman.module.Group;

import java.util.List;

import org.jetbrains.annotations.NotNull;

public class AdapterGroups extends RecyclerView.Adapter<AdapterGroups.MyViewHolder> {
    Context context;
    private List<Group> groupList;
    private MyApp myApp;
    private Activity activity;
    private SharedPreferences sharedPreferences;

    public AdapterGroups(Context context, List<Group> horizontalList) {
        this.groupList = horizontalList;
        this.context = context;
        this.activity = (Activity) context;
        this.myApp = (MyApp) activity.getApplication();
        // Same preferences file MainActivity uses; only SoundTagHG is read here, and it defaults
        // to true.
        sharedPreferences = context.getSharedPreferences("simplifiedcodingsharedprefMrAccentSchoolV36", Context.MODE_PRIVATE);

    }

    @NotNull
    @Override
    public AdapterGroups.MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.row_hangman_group, parent, false);


        return new MyViewHolder(itemView);

    }

    @Override
    public void onBindViewHolder(@NonNull MyViewHolder holder, int position) {
        Group currentItem = groupList.get(position);
        holder.name.setText(currentItem.getGroup_name());
        // The picture path is appended to the API base URL under school-api/, so a picture of
        // p.png loads from the base URL plus school-api/p.png.
        Glide.with(context)
                .load(APIClient.getBaseUrl() + "school-api/" +currentItem.getPicture())
                .into(holder.folderimage);

    }


    @Override
    public int getItemCount() {
        return groupList.size();
    }

    public class MyViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private LinearLayout mainLayout;
        private ImageView folderimage;
        private TextView name;


        public MyViewHolder(View itemView) {
            super(itemView);
            name = itemView.findViewById(R.id.gradename);
            folderimage = itemView.findViewById(R.id.folderimage);
            mainLayout = itemView.findViewById(R.id.mainLayout);
            mainLayout.setOnClickListener(this);
        }


        @Override
        public void onClick(View v) {
            // The switch is read on each tap, so a settings change takes effect without rebuilding
            // the adapter.
            boolean sound = sharedPreferences.getBoolean("SoundTagHG", true);
            if (sound) {
                myApp.startButtonSound();
            }
            HangManWordsFragment hangManWordsFragment = new HangManWordsFragment();
            // The group is looked up by the holder's current position at tap time, not by the
            // position it was bound with.
            hangManWordsFragment.setGroup(groupList.get(getAdapterPosition()));
            FragmentTransaction transaction = ((FragmentActivity) context).getSupportFragmentManager().beginTransaction();
            transaction.setCustomAnimations(R.anim.enter, R.anim.exit, R.anim.pop_enter, R.anim.pop_exit);
            // Uses the same container and tag as the home fragment but, unlike it, goes on the
            // back stack, so popping returns to the group list.
            transaction.replace(R.id.hangmancontainer, hangManWordsFragment, "hangmanfreg");
            transaction.addToBackStack("hangmanfreg");
            transaction.commit();


        }
    }
}
