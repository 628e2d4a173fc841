/*
 * Shows a list of suggestion strings, one per row, and reports a tap on a row's text to whoever
 * registered an onCardClick listener. Each tap hands the listener the tapped view, that row's
 * string and the wposition value given to the constructor.
 */
package com.ralvano.mraccentschool.adapters;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ralvano.mraccentschool.R;

import java.util.List;

public class RecylerAdapterSuggestion extends RecyclerView.Adapter<RecylerAdapterSuggestion.RecyclerViewHolder>{

    /**
     * Held by reference as passed to the constructor; binding and getItemCount read it directly,
     * so later changes to the list appear only once the adapter is notified.
     */
    public List<String> data_name;
    private Context context;
    private onCardClick cardClick;
    /**
     * Fixed at construction and passed unchanged with every click, whichever row was tapped.
     */
    private int wposition;

    public RecylerAdapterSuggestion(List<String> data_name, Context context, int wposition) {
        this.data_name = data_name;
        this.context = context;
        this.wposition = wposition;
    }

    public interface onCardClick {
        void onClick(View v,  String cardData, int wposition);
    }

    public void setOnCardClick(
            RecylerAdapterSuggestion.onCardClick cardClick
    ) {
        this.cardClick = cardClick;
    }

    @Override
    public RecylerAdapterSuggestion.RecyclerViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.row_suggestion, parent, false);
        return new RecyclerViewHolder(v);
    }

    @Override
    public void onBindViewHolder(RecylerAdapterSuggestion.RecyclerViewHolder holder, int position) {
        final  String card = data_name.get(position);
        holder.cardtxt.setText(card);
        // A fresh listener is attached on each bind, so a recycled holder always reports its
        // current row's string. An exception from the callback, including when no listener was
        // set, is logged and does not propagate.
        holder.cardtxt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try{
                    cardClick.onClick(view,  card, wposition);
                }catch (Exception e){
                    Log.d("error", e.getMessage());
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return data_name.size();
    }

    /**
     * The holder's own onClick does nothing; clicks are handled only by the listener attached to
     * cardtxt during binding.
     */
    public class RecyclerViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private TextView cardtxt;

        public RecyclerViewHolder(View itemView) {
            super(itemView);
            cardtxt = (TextView) itemView.findViewById(R.id.suggestion);
        }

        @Override
        public void onClick(View v) {

        }
    }
}
