/*
 * Shows a hangman word as a row of letter cells and applies guesses to it. The host builds the
 * adapter with the word's WordCharacter list and the row's size, calls setAdapterCustomCallback
 * before the first updateCharacter, and then passes each guessed letter to updateCharacter. That
 * method marks matching characters as displayed and asks RecyclerView to rebind them through
 * onBindViewHolder. It then reports back a hit-or-miss flag and the number of revealed characters.
 */
package com.ralvano.mraccentschool.hangman.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.ralvano.mraccentschool.R;
import com.ralvano.mraccentschool.functional.GeneralUtil;
import com.ralvano.mraccentschool.hangman.module.WordCharacter;

import java.util.List;

public class RecyclerAdapterWord extends RecyclerView.Adapter<RecyclerAdapterWord.RecyclerViewHolder> {

    private List<WordCharacter> items;
    private int parentHeight, parentWidth;
    private adapterCustomCallback adapterCustomCallback;
    private Context context;

    /**
     * height and width are the row's size; each cell takes the full height and an equal share of
     * the width.
     */
    public RecyclerAdapterWord(Context context, List<WordCharacter> wordCharacters, int height, int width) {
        this.items = wordCharacters;
        this.context = context;
        this.parentHeight = height;
        this.parentWidth = width;
    }

    @NonNull
    @Override
    public RecyclerViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_hangman_word, parent, false);
        return new RecyclerViewHolder(v);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerViewHolder holder, int position) {
        WordCharacter wordCharacter = items.get(position);
        // Hidden characters show a question mark and revealed ones show their lowercase letter
        // image. Every rebind of a revealed cell, including the one updateCharacter triggers,
        // replays the shake.
        if (wordCharacter.isDisplayed()) {
            holder.button.setImageResource(GeneralUtil.getAlphabetDrawable(String.valueOf(wordCharacter.getCharacter()).toLowerCase()));
            holder.button.startAnimation(AnimationUtils.loadAnimation(context, R.anim.shake));
        } else {
            holder.button.setImageResource(R.drawable.ic_question_mark);
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public class RecyclerViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private ImageView button;

        public RecyclerViewHolder(View itemView) {
            super(itemView);
            button = itemView.findViewById(R.id.alphabet);

            RelativeLayout toplayput = (RelativeLayout) itemView.findViewById(R.id.toplayput);
            ViewGroup.LayoutParams params = toplayput.getLayoutParams();
            params.height = parentHeight;
            // The row's width is split evenly across the word; for example, a 600-pixel row and a
            // 6-letter word give 100-pixel cells.
            params.width = parentWidth/items.size();
            toplayput.setLayoutParams(params);

            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {

        }
    }

    /**
     * Matching ignores case, so "A" reveals every 'a'. All occurrences of the letter are revealed
     * in one pass.
     */
    public void updateCharacter(String s) {
        int correctGuess=0;
        boolean wrongAttempt=true;
        for(int i=0;i<items.size();i++) {
            WordCharacter character=items.get(i);
            if (String.valueOf(character.getCharacter()).toLowerCase().equals(s.toLowerCase())) {
                character.setDisplayed(true);
                notifyItemChanged(i);
                // wrongAttempt stays true only when nothing matched. Guessing
                // an already revealed letter counts as a hit.
                wrongAttempt=false;
            }
            // Counts every displayed character after this guess, not only the new hits. For
            // "apple" with 'a' already shown, guessing "p" gives 3.
            if (character.isDisplayed()) {
                correctGuess++;
            }
        }
        // Each call reports attempt first and then correctGuess, once each.
        adapterCustomCallback.attempt(wrongAttempt);
        adapterCustomCallback.correctGuess(correctGuess);
    }

    public void setAdapterCustomCallback(RecyclerAdapterWord.adapterCustomCallback adapterCustomCallback) {
        this.adapterCustomCallback = adapterCustomCallback;
    }

    public interface adapterCustomCallback {
        void attempt(boolean wrongAttempt);

        void correctGuess(int correctGuesses);
    }
}
