/*
 * Binds a list of MyScore results into score rows. Each row shows the description, the type, an
 * exam number, and the percentage both as text and as a progress bar. onCreateViewHolder inflates
 * the row layout, the holder looks up its views once, and onBindViewHolder fills them from the
 * element at the position.
 */
package com.ralvano.mraccentschool.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.ralvano.mraccentschool.R;
import com.ralvano.mraccentschool.moduleClasses.MyScore;

import java.util.List;

import org.jetbrains.annotations.NotNull;

public class AdapterMyScore extends RecyclerView.Adapter<AdapterMyScore.MyViewHolder> {

    /**
     * The caller's list is kept, and both binding and getItemCount read it directly.
     */
    private List<MyScore> myScoreList;
    Context context;

    public AdapterMyScore(Context c, List<MyScore> scoreList) {
        this.context = c;
        this.myScoreList = scoreList;
    }

    public class MyViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private TextView resultPerc, scoretype, scoreDesc, scoreid;
        private ProgressBar progressResult;
        private RelativeLayout mainlayout;

        public MyViewHolder(View v) {
            super(v);
            resultPerc = v.findViewById(R.id.resultPerc);
            scoretype = v.findViewById(R.id.scoretype);
            scoreDesc = v.findViewById(R.id.scoreDesc);
            progressResult = v.findViewById(R.id.progressResult);
            scoreid = v.findViewById(R.id.scoreid);
            mainlayout = v.findViewById(R.id.mainlayout);


            // The row is registered for clicks, but onClick has an empty body, so a tap has no
            // effect.
            mainlayout.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
        }
    }

    @NotNull
    @Override
    public MyViewHolder onCreateViewHolder(@NotNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_myscore, parent, false);
        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull MyViewHolder holder, int position) {
        MyScore mScore = myScoreList.get(position);

        holder.scoreDesc.setText(mScore.getScoredesc());
        // The percentage string is shown as it is with a percent sign, so "75" gives "75%".
        holder.resultPerc.setText(mScore.getPercentage() + "%");
        holder.scoretype.setText(mScore.getScoretype());
        // The same string is parsed for the bar, so it must be a whole number: "75" sets progress
        // 75, while "75.5" or an empty string throws NumberFormatException.
        holder.progressResult.setProgress(Integer.parseInt(mScore.getPercentage()));
        // The result id gets a prefix, so id 12 shows as "Exam # 12".
        holder.scoreid.setText("Exam # " + mScore.getResult_id());
    }

    @Override
    public int getItemCount() {
        // Every element of the list becomes one row.
        return myScoreList.size();
    }
}
