/*
 * Shows dictionary entries as rows of word, meaning and type. onCreateViewHolder inflates
 * row_dict_item and the holder looks up its three text views once. onBindViewHolder copies the
 * three fields of the DictModel at the same index into those views, and the list size is the row
 * count.
 */
package com.ralvano.mraccentschool.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.ralvano.mraccentschool.R;
import com.ralvano.mraccentschool.moduleClasses.DictModel;

import java.util.List;

public class RecyclerAdapterDictItems extends RecyclerView.Adapter<RecyclerAdapterDictItems.RecyclerViewHolder> {

    /**
     * Held by reference, so changes the caller makes show only after a notify call.
     */
    private List<DictModel> data;
    private Context context;


    public RecyclerAdapterDictItems(Context context,List<DictModel> data)
    {
        this.context = context;
        this.data = data;
    }

    @NonNull
    @Override
    public RecyclerViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view= LayoutInflater.from(parent.getContext()).inflate(R.layout.row_dict_item,parent,false);
        return new RecyclerViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerViewHolder holder, int position) {
        DictModel item = data.get(position);
        holder.word.setText(item.getWord());
        // The meaning goes into the view with the id desc.
        holder.desc.setText(item.getMeaning());
        holder.type.setText(item.getType());
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    public class RecyclerViewHolder extends RecyclerView.ViewHolder {

        private TextView word, desc, type;

        public RecyclerViewHolder(View view) {
            super(view);
            word = (TextView) view.findViewById(R.id.word);
            desc = (TextView) view.findViewById(R.id.desc);
            type = (TextView) view.findViewById(R.id.type);
        }
    }
}
