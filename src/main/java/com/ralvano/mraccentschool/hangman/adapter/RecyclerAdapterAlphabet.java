/*
 * Shows a grid of letter buttons, with booleanList running in parallel to items and marking
 * letters already used. A tap reports the letter through onClickedAlphabet, marks it and rebinds
 * the grid. After that the cell shows a block image and is disabled, so a used letter cannot be
 * tapped again.
 */
package com.ralvano.mraccentschool.hangman.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.ralvano.mraccentschool.R;
import com.ralvano.mraccentschool.functional.GeneralUtil;

import java.util.List;

public class RecyclerAdapterAlphabet extends RecyclerView.Adapter<RecyclerAdapterAlphabet.RecyclerViewHolder> {

    private String[] items;
    private Context context;
    private onClickedAlphabet onClickedAlphabet;
    private int parentHeight, parentWidth;
    private List<Boolean> booleanList;


    public RecyclerAdapterAlphabet(Context context, String[] items, List<Boolean> booleanList, int parentHeight, int parentWidth) {
        this.items = items;
        this.context = context;
        this.parentHeight = parentHeight;
        this.parentWidth = parentWidth;
        this.booleanList = booleanList;
    }


    @NonNull
    @Override
    public RecyclerViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_hangman_alphabet, parent, false);

        return new RecyclerViewHolder(v);
    }


    @Override
    public void onBindViewHolder(@NonNull RecyclerViewHolder holder, int position) {

        // booleanList must be at least as long as items; true means the letter has been used.
        boolean isClicked = booleanList.get(position);

        if (!isClicked) {
            holder.button.setEnabled(true);
            // Letters are matched to drawables in lower case, so A and a show the same image.
            holder.button.setImageResource(GeneralUtil.getAlphabetDrawable(items[position].toLowerCase()));

        } else {
            holder.button.setEnabled(false);
            holder.button.setImageResource(R.drawable.ic_block);
        }
    }

    @Override
    public int getItemCount() {
        return items.length;
    }

    public class RecyclerViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private ImageView button;


        public RecyclerViewHolder(final View itemView) {
            super(itemView);
            button = itemView.findViewById(R.id.alphabet);

            RelativeLayout top = itemView.findViewById(R.id.toplayput);
            ViewGroup.LayoutParams topParams = top.getLayoutParams();
            // Each cell is sized to one fifth of the parent height and one sixth of its width; a
            // parent 600 tall and 900 wide gives cells 120 tall and 150 wide.
            topParams.height = (parentHeight / 5);
            topParams.width = (parentWidth / 6);
            top.setLayoutParams(topParams);

            button.setOnClickListener(this);
        }


        @Override
        public void onClick(View view) {
            int pos = getAdapterPosition();
            if (view.getId() == R.id.alphabet)
                if (pos != RecyclerView.NO_POSITION) {
                    // The listener is called before the letter is marked, and it must be set
                    // through setOnClickedAlphabet before any tap. notifyDataSetChanged then
                    // rebinds every row, not just this one.
                    onClickedAlphabet.onClickedAlphabet(items[pos]);
                    booleanList.set(pos, true);
                    notifyDataSetChanged();
                }
        }


    }


    public void setOnClickedAlphabet(onClickedAlphabet onClickedAlphabet) {
        this.onClickedAlphabet = onClickedAlphabet;
    }

    public interface onClickedAlphabet {
        void onClickedAlphabet(String item);
    }


}
