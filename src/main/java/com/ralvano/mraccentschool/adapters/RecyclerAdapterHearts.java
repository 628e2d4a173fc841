/*
 * Draws one heart per remaining life: the row count is lives, and every row is the row_heart
 * layout exactly as it is inflated.
 */
package com.ralvano.mraccentschool.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.ralvano.mraccentschool.R;

public class RecyclerAdapterHearts extends RecyclerView.Adapter<RecyclerAdapterHearts.RecyclerViewHolder> {

    /**
     * Public and read at each layout, so setting lives to 3 gives three hearts and 0 gives none.
     * The change shows only after a notify call.
     */
    public int lives;
    private Context context;


    public RecyclerAdapterHearts(int lives, Context context)
    {
        this.lives = lives;
        this.context = context;
    }

    @NonNull
    @Override
    public RecyclerViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view= LayoutInflater.from(parent.getContext()).inflate(R.layout.row_heart,parent,false);
        return new RecyclerViewHolder(view);
    }

    @Override
    public int getItemCount() {
        return lives;
    }

    /**
     * Nothing is bound because every heart row looks the same.
     */
    @Override
    public void onBindViewHolder(@NonNull RecyclerViewHolder holder, int position) {
    }

    public class RecyclerViewHolder extends RecyclerView.ViewHolder {

        public RecyclerViewHolder(View view) {
            super(view);
        }
    }
}
