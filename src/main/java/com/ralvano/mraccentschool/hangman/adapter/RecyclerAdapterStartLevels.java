/*
 * Shows a hangman group's words as numbered levels with star ratings and decides which levels are
 * open. A word result of zero or more counts as played, the first level is always open, and an
 * unplayed level opens only after the one before it. Open levels report their word and a scroll
 * position through adapterCustomCallback while they are bound. The replay button hands its word
 * back to the same callback.
 */
package com.ralvano.mraccentschool.hangman.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.ralvano.mraccentschool.R;
import com.ralvano.mraccentschool.hangman.module.Word;

import java.util.List;

public class RecyclerAdapterStartLevels extends RecyclerView.Adapter<RecyclerAdapterStartLevels.RecyclerViewHolder> {
    private List<Word> data;
    private Context context;
    private RecyclerView recyclerView;

    /**
     * Must be set before the first bind or tap, since every open row and the replay button call it
     * without a null check.
     */
    private adapterCustomCallback adapterCustomCallback;

    public RecyclerAdapterStartLevels(List<Word> data, Context context, RecyclerView recyclerView) {
        this.data = data;
        this.context = context;
        this.recyclerView = recyclerView;
    }


    @NonNull
    @Override
    public RecyclerViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_level, parent, false);
        return new RecyclerViewHolder(itemView);

    }


    @Override
    public void onBindViewHolder(@NonNull RecyclerViewHolder holder, int position) {

        Word currentItem = data.get(position);

        // Played levels and the first level are open; only a played one gets the replay button.
        if (currentItem.getHangman_FloatResult() >= 0 || position == 0) {
            holder.lockedimage.setVisibility(View.INVISIBLE);
            holder.levelnumber.setText(String.valueOf((position + 1)));
            // Open rows report as they are bound, so the callback hears from them in the order
            // RecyclerView binds rows, and again on every rebind.
            adapterCustomCallback.wordToPlay(currentItem);
            adapterCustomCallback.scrollTo(position);
            holder.ratingBar.setRating(currentItem.getHangman_FloatResult());
            if (currentItem.getHangman_FloatResult() >= 0) {
                holder.replayBtn.setVisibility(View.VISIBLE);
            } else {
                holder.replayBtn.setVisibility(View.INVISIBLE);
            }

        } else {
            holder.replayBtn.setVisibility(View.INVISIBLE);
            holder.ratingBar.setRating(0);
            // A level is unlocked once the previous one has a positive rating
            float previousLevelRating = data.get(position - 1).getHangman_FloatResult();
            // Position 0 is handled by the first branch, so position - 1 here is at least 0. A
            // previous result of exactly 0 counts as played, yet it keeps this level locked.
            if (previousLevelRating > 0) {
                holder.lockedimage.setVisibility(View.INVISIBLE);
                holder.levelnumber.setText(String.valueOf((position + 1)));
                adapterCustomCallback.wordToPlay(currentItem);
                // position is always below data.size() here, so the row after this one is passed;
                // level 4 at position 3 asks to scroll to 4.
                adapterCustomCallback.scrollTo(position < data.size() ? position + 1 : position);
            } else {
                holder.lockedimage.setVisibility(View.VISIBLE);
                holder.levelnumber.setText("");
            }


        }


    }


    @Override
    public int getItemCount() {
        return data.size();
    }


    public class RecyclerViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private ImageView lockedimage;
        private TextView levelnumber;
        private Button replayBtn;
        private RatingBar ratingBar;

        public RecyclerViewHolder(View itemView) {
            super(itemView);
            levelnumber = itemView.findViewById(R.id.levelnumber);
            ratingBar = itemView.findViewById(R.id.ratingbar);
            lockedimage = itemView.findViewById(R.id.lockedimage);
            replayBtn = itemView.findViewById(R.id.replayBtn);
            replayBtn.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            if (view.getId() == R.id.replayBtn) {
                // The word is looked up by the holder's current position when the button is
                // tapped.
                adapterCustomCallback.replay(data.get(getAdapterPosition()));

            }
        }
    }

    public void setAdapterCustomCallback(RecyclerAdapterStartLevels.adapterCustomCallback adapterCustomCallback) {
        this.adapterCustomCallback = adapterCustomCallback;
    }

    public interface adapterCustomCallback {
        void wordToPlay(Word word);

        void scrollTo(int position);

        void replay(Word word);
    }

}
