/*
 * Holds a single row view for a RecyclerView adapter, with no extra state.
 */
package com.ralvano.mraccentschool.adapters;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public class AdViewHolder extends RecyclerView.ViewHolder {
    AdViewHolder(View itemView) {
        super(itemView);
    }
}
