/*
 * Shows quiz results as rows with a rank, a percentage, a name and a round avatar.
 * onCreateViewHolder inflates row_q_result and MyViewHolder looks up its views once.
 * onBindViewHolder then fills them from the LBQuizResult at the same index in the list given to
 * the constructor, and the size of that list is the row count.
 */
package com.ralvano.mraccentschool.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.ralvano.mraccentschool.R;
import com.ralvano.mraccentschool.moduleClasses.LBQuizResult;

import java.util.List;

import org.jetbrains.annotations.NotNull;

public class AdapterQResults extends RecyclerView.Adapter<AdapterQResults.MyViewHolder> {

    Context context;
    /**
     * Held by reference, so changes the caller makes to this list show only after a notify call on
     * the adapter.
     */
    private List<LBQuizResult> lbQuizResults;

    public AdapterQResults(Context context, List<LBQuizResult> lbQuizResults) {
        this.context = context;
        this.lbQuizResults = lbQuizResults;
    }

    @NotNull
    @Override
    public AdapterQResults.MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_q_result, parent ,false);
        return new AdapterQResults.MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull MyViewHolder holder, int position) {
        final LBQuizResult obj = lbQuizResults.get(position);

        // The rank label is the position plus two, so the first row (position 0) reads "#2" and
        // the fifth row (position 4) reads "#6".
        holder.resultNumber.setText("#"+(position+2));
        // Whatever getPercentage returns is turned into text with a percent sign after it, so a
        // value of 75 reads "75%".
        holder.resultPerc.setText(obj.getPercentage()+"%");
        holder.userName.setText(obj.getName());

        // Loads the user's image URL into userDp, cropped to a circle. The student drawable stands
        // in while the image loads and also when the load fails.
        Glide.with(context)
                .applyDefaultRequestOptions(new RequestOptions()
                        .placeholder(R.drawable.student)
                        .error(R.drawable.student))
                .load(obj.getImageurl())
                .apply(RequestOptions.circleCropTransform())
                .into(holder.userDp);
    }

    @Override
    public int getItemCount() {
        return lbQuizResults.size();
    }

    public class MyViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private TextView resultPerc, userName, resultNumber;
        private ImageView userDp;
        private RelativeLayout mainlayout;

        public MyViewHolder(View itemView) {
            super(itemView);

            resultPerc = itemView.findViewById(R.id.resultPerc);
            userName = itemView.findViewById(R.id.userName);
            resultNumber = itemView.findViewById(R.id.resultNumber);
            userDp = itemView.findViewById(R.id.userDp);

            mainlayout = itemView.findViewById(R.id.mainlayout);
            mainlayout.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
        }
    }
}
