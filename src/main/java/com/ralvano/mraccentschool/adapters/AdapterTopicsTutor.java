/*
 * Shows a tutor's topics as folder tiles, each with the topic name and its capitalised first
 * letter. The list holds only Topic objects, so every row uses the gradefolder layout. Tapping a
 * tile builds a TutorLectures fragment carrying that Topic and swaps it into R.id.containerTutor
 * with a back-stack entry.
 */
package com.ralvano.mraccentschool.adapters;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.RecyclerView;

import com.ralvano.mraccentschool.R;
import com.ralvano.mraccentschool.fragment.TutorLectures;
import com.ralvano.mraccentschool.moduleClasses.Topic;

import java.util.List;

import org.jetbrains.annotations.NotNull;

public class AdapterTopicsTutor extends RecyclerView.Adapter<AdapterTopicsTutor.MyViewHolder> {

    Context context;
    /**
     * Held by reference; its size is the row count, and changes to it show only after a notify
     * call.
     */
    private List<Topic> gradeList;

    public AdapterTopicsTutor(Context context, List<Topic> gradeList) {
        this.context = context;
        this.gradeList = gradeList;
    }

    @NotNull
    @Override
    public AdapterTopicsTutor.MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.gradefolder, parent ,false);
        return new AdapterTopicsTutor.MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull MyViewHolder holder, int position) {
        final Topic obj = gradeList.get(position);
        holder.name.setText(obj.getTopicName());
        // The first character, uppercased, becomes the folder letter, so "verbs" shows "V". The
        // topic name must not be empty, because charAt(0) throws on "".
        holder.folderimage.setText(String.valueOf(obj.getTopicName().charAt(0)).toUpperCase());
    }

    @Override
    public int getItemCount() {
        return gradeList.size();
    }

    public class MyViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private TextView name,folderimage;
        private LinearLayout mainLayout;

        public MyViewHolder(View itemView) {
            super(itemView);

            name =  itemView.findViewById(R.id.gradename);
            folderimage = itemView.findViewById(R.id.folderimage);
            mainLayout= itemView.findViewById(R.id.mainLayout);
            mainLayout.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // The position is read at tap time, so it matches the tile's current index in
            // gradeList.
            int pos = getAdapterPosition();

            Bundle bundle = new Bundle();
            Topic obj = gradeList.get(pos);
            // TutorLectures receives the tapped Topic in its arguments under the key "topic_obj".
            bundle.putSerializable("topic_obj",  obj);
            TutorLectures fragobj2 = new TutorLectures();
            fragobj2.setArguments(bundle);
            // The cast requires the Context given to the constructor to be a FragmentActivity.
            FragmentManager fragmentManager = ((FragmentActivity) context).getSupportFragmentManager();
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            transaction.setCustomAnimations(R.anim.enter, R.anim.exit, R.anim.pop_enter, R.anim.pop_exit);
            // Replaces whatever fragment is in R.id.containerTutor. The "freg" back-stack entry
            // lets Back return to this list with the pop animations.
            transaction.replace(R.id.containerTutor, fragobj2, "freg");
            transaction.addToBackStack("freg");
            transaction.commit();
        }
    }
}
