/*
 * Draws a row of bars, one for each entry of the boolean array. A true entry colours its bar with
 * colorAccent and a false one with gray_light, and the array length is the bar count.
 */
package com.ralvano.mraccentschool.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.ralvano.mraccentschool.R;

public class RecyclerAdapterSoundWaves extends RecyclerView.Adapter<RecyclerAdapterSoundWaves.RecyclerViewHolder> {

    /**
     * Public and read at each bind, so {true, false, true} shows accent, gray, accent. Changing an
     * element shows only after a notify call.
     */
    public boolean[] waves;
    private Context context;

    public RecyclerAdapterSoundWaves(boolean[] waves, Context context)
    {
        this.waves = waves;
        this.context = context;
    }

    @NonNull
    @Override
    public RecyclerViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view= LayoutInflater.from(parent.getContext()).inflate(R.layout.row_soundwav,parent,false);
        return new RecyclerViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerViewHolder holder, int position) {
        if(waves[position])
        {
            holder.wavebg.setCardBackgroundColor(context.getResources().getColor(R.color.colorAccent));
        }
        else
        {
            holder.wavebg.setCardBackgroundColor(context.getResources().getColor(R.color.gray_light));
        }
    }

    @Override
    public int getItemCount() {
        return waves.length;
    }

    public class RecyclerViewHolder extends RecyclerView.ViewHolder {

        private CardView wavebg;

        public RecyclerViewHolder(View view) {
            super(view);
            wavebg = view.findViewById(R.id.wavebg);
        }
    }
}
