/*
 * Lists a quiz's questions for a tutor, each with a number, its text, and edit and delete buttons.
 * Rows come from row_question_items_tutor and are bound from the Question at the same index. Taps
 * on either button go through the holder's onClick to the ItemActionClickCallback given to
 * setItemActionClickCallback, which receives the Question and its adapter position. That callback
 * must be set before any button is tapped, because onClick calls it with no null check.
 */
package com.ralvano.mraccentschool.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.ralvano.mraccentschool.R;
import com.ralvano.mraccentschool.moduleClasses.Question;

import java.util.List;

public class AdapterQuizDetailTutor extends RecyclerView.Adapter<AdapterQuizDetailTutor.RecyclerViewHolder> {

    private List<Question> data;
    private Context context;

    /**
     * Stays null until setItemActionClickCallback is called; both button taps are forwarded to it.
     */
    private ItemActionClickCallback callback;


    public AdapterQuizDetailTutor(Context context,List<Question> data)
    {
        this.context = context;
        this.data = data;
    }

    @NonNull
    @Override
    public RecyclerViewHolder onCreateViewHolder(@NonNull  ViewGroup parent, int viewType) {
        View view= LayoutInflater.from(parent.getContext()).inflate(R.layout.row_question_items_tutor,parent,false);
        return new RecyclerViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerViewHolder holder, int position) {
        Question item = data.get(position);
        // Shows a 1-based number, so position 0 reads "1" and position 9 reads "10".
        holder.id.setText(String.valueOf(position+1));
        // The row text is whatever Question.toString returns.
        holder.desc.setText(item.toString());
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    public class RecyclerViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private ImageView delete_item;
        private TextView id,desc;
        private ImageView edit_item;

        public RecyclerViewHolder(View view) {
            super(view);
            delete_item=(ImageView) view.findViewById(R.id.delete_item);
            id=(TextView) view.findViewById(R.id.id);
            desc=(TextView) view.findViewById(R.id.desc);

            edit_item = (ImageView) view.findViewById(R.id.edit_item);

            delete_item.setOnClickListener(this);
            edit_item.setOnClickListener(this);
        }



        @Override
        public void onClick(View v) {
            // The position is read at tap time, so it takes into account rows inserted or removed
            // since this holder was bound.
            int pos = getAdapterPosition();
            switch (v.getId()) {
                case R.id.delete_item:
                    callback.onItemRemoveClickCallback(data.get(pos),pos);
                    break;
                case R.id.edit_item:
                    callback.onItemEditClickCallback(data.get(pos),pos);
                    break;
            }
        }
    }

    public void setItemActionClickCallback(ItemActionClickCallback callback)
    {
        this.callback = callback;
    }

    /**
     * Both methods receive the tapped Question together with its current adapter position.
     */
    public interface ItemActionClickCallback
    {
        void onItemRemoveClickCallback(Question item,int pos);
        void onItemEditClickCallback(Question item, int pos);
    }
}
