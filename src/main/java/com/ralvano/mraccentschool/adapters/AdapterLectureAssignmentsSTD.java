/*
 * Lists a student's lecture assignments, showing each one's content and, once attempted, an
 * accuracy figure computed from the stored correct and wrong word counts. Tapping the row, or
 * choosing attempt from its overflow menu, opens an AttemptAssignment dialog. That dialog's upload
 * callback stores the new AssignmentResult in the list and rebinds the row, so the accuracy
 * appears without reloading. The score entry opens SpeakingAssignmentResults with only the
 * assignment id, and both dialog helpers cast the context to AppCompatActivity.
 */
package com.ralvano.mraccentschool.adapters;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.RecyclerView;

import com.ralvano.mraccentschool.R;
import com.ralvano.mraccentschool.dialog.AttemptAssignment;
import com.ralvano.mraccentschool.dialog.SpeakingAssignmentResults;
import com.ralvano.mraccentschool.functional.APIClient;
import com.ralvano.mraccentschool.functional.APIInterface;
import com.ralvano.mraccentschool.moduleClasses.AssignmentResult;
import com.ralvano.mraccentschool.moduleClasses.LectureAssignment;

import java.util.List;

public class AdapterLectureAssignmentsSTD extends RecyclerView.Adapter<AdapterLectureAssignmentsSTD.RecyclerViewHolder> {
    private Context context;
    /**
     * Shared with the caller and updated in place when an attempt is uploaded.
     */
    private List<LectureAssignment> data;
    private APIInterface apiService;

    public AdapterLectureAssignmentsSTD(Context context, List<LectureAssignment> data) {
        this.context = context;
        this.data = data;
        apiService = APIClient.getClient().create(APIInterface.class);
    }

    @NonNull
    @Override
    public RecyclerViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater layoutInflater = LayoutInflater.from(parent.getContext());
        View view = layoutInflater.inflate(R.layout.row_std_assignment, parent, false);
        return new RecyclerViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerViewHolder holder, final int position) {
        final LectureAssignment object = data.get(position);
        holder.content.setText(object.getContent());
        Log.w("aa",object.toString());
        // getMy_result() is read without a null check, so every assignment needs a result object,
        // attempted or not. The layout is set to GONE or VISIBLE on every bind because recycled
        // rows keep the visibility of the row they showed last.
        if(!object.getMy_result().isAttempted()){
            holder.attemptedLayout.setVisibility(View.GONE);
        } else{
            // This uses integer arithmetic before widening to double, so the percentage is
            // truncated. For example, 7 correct and 2 wrong give 700 / 9 = 77, shown as "Accuracy
            // 77.0%". Both word counts must be numeric strings; no words at all read as 0%.
            int words = Integer.parseInt(object.getMy_result().getCorrectwords()) + Integer.parseInt(object.getMy_result().getWrongwords());
            double accuracy = words == 0 ? 0 : Integer.parseInt(object.getMy_result().getCorrectwords())*100/words;
            holder.attemptedLayout.setVisibility(View.VISIBLE);
            holder.percentageTxt.setText("Accuracy "+accuracy+"%");
        }
    }

    @Override
    public int getItemCount() {
        return data.size();
    }


    /**
     * The whole row and its dot menu both route to onClick, which branches on the id of the view
     * that was tapped.
     */
    public class RecyclerViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private TextView content;
        private RelativeLayout mainlayout;
        private ImageView dotmenu;
        private LinearLayout attemptedLayout;
        private TextView percentageTxt;

        public RecyclerViewHolder(@NonNull View itemView) {
            super(itemView);
            content = itemView.findViewById(R.id.content);
            mainlayout = itemView.findViewById(R.id.mainlayout);
            dotmenu = itemView.findViewById(R.id.dotmenu);
            attemptedLayout = itemView.findViewById(R.id.attemptedLayout);
            percentageTxt = itemView.findViewById(R.id.percentageTxt);
            dotmenu.setOnClickListener(this);
            mainlayout.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            int position = getAdapterPosition();
            // The assignment is read at the current adapter position when tapped, and that same
            // position is handed to the dialog so its callback updates the right row.
            LectureAssignment object = data.get(position);
            switch (view.getId()){
                case R.id.dotmenu:
                    openMenu(view,object,position);
                    break;
                case R.id.mainlayout:
                    showAttemptAsignmentDialog(context,object,position);
                    break;
            }
        }
    }

    private void openMenu(View v,final LectureAssignment object, final int position){
        PopupMenu popup = new PopupMenu(context,v);
        //inflating menu from xml resource
        popup.getMenuInflater().inflate(R.menu.studentspmenu, popup.getMenu());
        //adding click listener
        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            public boolean onMenuItemClick(MenuItem item) {
                switch (item.getItemId()) {
                    case R.id.attempt:
                        showAttemptAsignmentDialog(context,object,position);
                        return true;
                    case R.id.score_menu:
                        showResultDialog(context, object);
                        return true;
                }
                return true;
            }

        });
        popup.show();
    }

    /**
     * Any open dialog with the same tag is removed in the same transaction, so only one results
     * dialog is shown. Only the assignment id is passed, under "id", and nothing in this adapter
     * changes when the dialog closes.
     */
    public void showResultDialog(Context context, LectureAssignment object) {
        FragmentTransaction ft = ((AppCompatActivity) context).getSupportFragmentManager().beginTransaction();
        Fragment prev = ((AppCompatActivity) context).getSupportFragmentManager().findFragmentByTag("SpeakingAssignmentResults");
        if (prev != null) {
            ft.remove(prev);
        }
        ft.addToBackStack(null);
        Bundle b = new Bundle();
        b.putString("id", object.getId());
        SpeakingAssignmentResults stdGradeDialog = new SpeakingAssignmentResults();
        stdGradeDialog.setArguments(b);
        stdGradeDialog.show(ft, "SpeakingAssignmentResults");
    }


    /**
     * Replaces any open "AtmtAssignmentDialog" and passes the whole assignment as a Serializable
     * under "assignment_obj". pos is captured when the dialog opens.
     */
    public void showAttemptAsignmentDialog(Context context, LectureAssignment object, final int pos) {
        FragmentTransaction ft = ((AppCompatActivity) context).getSupportFragmentManager().beginTransaction();
        Fragment prev = ((AppCompatActivity) context).getSupportFragmentManager().findFragmentByTag("AtmtAssignmentDialog");
        if (prev != null) {
            ft.remove(prev);
        }
        ft.addToBackStack(null);
        Bundle b = new Bundle();
        b.putSerializable("assignment_obj", object);
        AttemptAssignment atmtdfrag = new AttemptAssignment();
        atmtdfrag.setArguments(b);
        atmtdfrag.show(ft, "AtmtAssignmentDialog");
        atmtdfrag.setDialogCustomCallback(new AttemptAssignment.dialogCustomCallback() {

            @Override
            public void onUploaded(AssignmentResult object) {
                data.get(pos).setMy_result(object);
                notifyItemChanged(pos);
            }

            @Override
            public void onAttempted() {

            }

            @Override
            public void onClosed() {

            }
        });
    }
}
