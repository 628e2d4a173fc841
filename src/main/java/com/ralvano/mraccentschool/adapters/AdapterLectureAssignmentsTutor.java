/*
 * Shows each assignment's content in a row and runs the tutor's edit and delete flows from the
 * row's dot menu. A dot tap reads the row's current adapter position and opens a popup. From
 * there, Edit shows AddAssignment in update mode, and Delete asks for confirmation before calling
 * the server. The list passed to the constructor is changed in place. An edit copies content and
 * comment into the existing item, and a delete removes the item only when the server reports no
 * error. Both paths then notify the adapter so the rows are redrawn.
 */
package com.ralvano.mraccentschool.adapters;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.RecyclerView;

import com.ralvano.mraccentschool.R;
import com.ralvano.mraccentschool.dialog.AddAssignment;
import com.ralvano.mraccentschool.functional.APIClient;
import com.ralvano.mraccentschool.functional.APIInterface;
import com.ralvano.mraccentschool.functional.SharedPrefManager;
import com.ralvano.mraccentschool.moduleClasses.APIResult;
import com.ralvano.mraccentschool.moduleClasses.LectureAssignment;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

// Lists a lecture's assignments for the tutor, with edit and delete actions
public class AdapterLectureAssignmentsTutor extends RecyclerView.Adapter<AdapterLectureAssignmentsTutor.RecyclerViewHolder> {

    /**
     * Must be an AppCompatActivity, because showEditAssignmentDialog casts it to reach the support
     * fragment manager; it is also used for popups, dialogs, toasts and preferences.
     */
    private Context context;
    /**
     * The caller's list, held by reference: edits and deletes write through to it, and every pos
     * passed around in this class indexes into it.
     */
    private List<LectureAssignment> data;
    private APIInterface apiService;

    // CONSTRUCTOR
    public AdapterLectureAssignmentsTutor(Context context, List<LectureAssignment> data) {
        this.context = context;
        this.data = data;
        // One Retrofit service per adapter, reused by every delete request.
        apiService = APIClient.getClient().create(APIInterface.class);
    }

    // this method is called when we need to create a new row item
    // this method should inflate xml layout to view object
    @Override
    @NonNull
    public RecyclerViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int viewType) {
        // Passing the parent with attachToRoot false lets the row XML's layout params apply while
        // the RecyclerView does the attaching itself.
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.row_tutor_assignment, viewGroup, false);
        return new RecyclerViewHolder(view);
    }

    // this method is called after onCreateViewHolder
    // this method we can get data from pojo class
    @Override
    public void onBindViewHolder(@NonNull RecyclerViewHolder viewHolder, final int position) {
        // getting data from pojo object and set it in textview
        LectureAssignment myObj = data.get(position);
        // Only the content is shown; the comment field set by the edit callback is not displayed
        // in this row.
        viewHolder.content.setText(myObj.getContent());
    }

    // The total number of items in the list
    @Override
    public int getItemCount() {
        return data.size();
    }

    /**
     * myObj and pos are captured when the dot is tapped, and the chosen menu action works on that
     * pair.
     */
    private void openMenu(View v, LectureAssignment myObj, int pos) {
        PopupMenu popup = new PopupMenu(this.context, v);
        popup.getMenuInflater().inflate(R.menu.qa_row_menu, popup.getMenu());
        popup.setOnMenuItemClickListener(item -> {
            switch (item.getItemId()) {
                case R.id.action_edit:
                    showEditAssignmentDialog(context, myObj, pos);
                    return true;
                case R.id.delete_action:
                    deleteComfirmation(myObj.getId(), pos);
                    return true;
                // Unknown items are still reported as handled, which consumes the click.
                default:
                    return true;
            }
        });
        popup.show();
    }

    public void showEditAssignmentDialog(Context context, LectureAssignment myObj, int pos) {
        // Throws ClassCastException if the adapter was built with a context that is not an
        // AppCompatActivity, such as the application context.
        AppCompatActivity act = (AppCompatActivity) context;
        FragmentTransaction transaction = act.getSupportFragmentManager().beginTransaction();
        // An earlier dialog with the same tag is removed in the same transaction, so a second tap
        // does not stack two edit dialogs.
        Fragment prev = act.getSupportFragmentManager().findFragmentByTag("UpdateAssignment");
        if (prev != null) {
            transaction.remove(prev);
        }
        // The back-stack entry lets Back dismiss the dialog by popping this transaction.
        transaction.addToBackStack(null);
        Bundle args = new Bundle();
        // The assignment travels as a Serializable under assignment_obj, and action_type is set to
        // update.
        args.putSerializable("assignment_obj", myObj);
        args.putString("action_type", "update");
        AddAssignment addAssignment = new AddAssignment();
        addAssignment.setArguments(args);
        addAssignment.show(transaction, "UpdateAssignment");
        addAssignment.setDialogCustomCallback(new AddAssignment.dialogCustomCallback() {
            @Override
            public void onAssignmentEdited(LectureAssignment obj) {
                // Only content and comment are copied into the item at the captured position;
                // other fields of the existing object stay as they were, and just that row is
                // redrawn.
                data.get(pos).setContent(obj.getContent());
                data.get(pos).setComment(obj.getComment());
                notifyItemChanged(pos);
            }

            // Add events need no handling here, because this dialog is opened with action_type
            // update.
            @Override
            public void onAssignmentAdded(LectureAssignment obj) {

            }
        });

    }

    /**
     * Only the Yes button reaches APIcallDelete; No does nothing and leaves the list untouched.
     */
    private void deleteComfirmation(String id, int pos) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle("Assignment ID : " + id);
        builder.setMessage("Do you want to Delete?");
        // add the buttons
        builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // call here Delete Assignment
                APIcallDelete(id, pos);
            }
        });
        builder.setNegativeButton("No", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // empty
            }
        });
        // The created dialog is discarded; show() builds and displays its own dialog.
        builder.create();
        builder.show();
    }

    /**
     * Sends the delete request with the logged-in user's email as deleted_by. A non-cancelable
     * progress dialog stays up until Retrofit reports back, and both callbacks dismiss it.
     */
    private void APIcallDelete(String id, int pos) {
        ProgressDialog pd = new ProgressDialog(context);
        pd.setCancelable(false);
        pd.setMessage("Deleting Assignment...");
        pd.show();
        Map<String, String> params = new HashMap<>();
        params.put("deleted_by", SharedPrefManager.getInstance(context).getUser().getEmail());
        params.put("assignment_id", id);
        // Retrofit's enqueue runs the request in the background and delivers callbacks on
        // Android's main thread, so the list and views can be touched there.
        Call<APIResult> call = apiService.deleteAssignment(params);
        call.enqueue(new Callback<APIResult>() {
            @Override
            public void onResponse(Call<APIResult> call, Response<APIResult> response) {
                pd.dismiss();
                if (response.body() != null) {
                    Log.w("APIResponse", response.body().toString());
                    // A getError() of false means success. Example: deleting pos 2 from 5 items
                    // leaves 4, and the old rows 3 and 4 move to positions 2 and 3.
                    if (!response.body().getError()) {
                        Toast.makeText(context, "Deleted successfully.", Toast.LENGTH_SHORT).show();
                        data.remove(pos);
                        // A full refresh rebinds every row below the removed one at its new
                        // position.
                        notifyDataSetChanged();
                    } else {
                        // A server-reported error shows the same message as a missing body or a
                        // transport failure, and the list is not changed.
                        Toast.makeText(context, "Network Error", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(context, "Network Error", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(Call<APIResult> call, Throwable t) {
                pd.dismiss();
                Toast.makeText(context, "Network Error", Toast.LENGTH_SHORT).show();
            }
        });
    }

    // Initializing the Views
    public class RecyclerViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private TextView content;
        /**
         * Looked up but given no listener; only the dot icon reacts to taps.
         */
        private RelativeLayout mainlayout;
        private ImageView dotmenu;

        public RecyclerViewHolder(View view) {
            super(view);
            // finding the single recyclerview row item from layout
            content = (TextView) view.findViewById(R.id.content);
            mainlayout = (RelativeLayout) view.findViewById(R.id.mainlayout);
            dotmenu = (ImageView) view.findViewById(R.id.dotmenu);
            dotmenu.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // The position is read at tap time rather than at bind time, so it reflects removals
            // made since the row was bound.
            int pos = getAdapterPosition();
            // no position while the list is being rebound: the tap is dropped
            if (pos == RecyclerView.NO_POSITION) return;
            LectureAssignment myObj = data.get(pos);
            int id = v.getId();
            if (id == R.id.dotmenu) {
                openMenu(v, myObj, pos);
            }

        }
    }
}
