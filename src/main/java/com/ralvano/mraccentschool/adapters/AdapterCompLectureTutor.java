/*
 * Shows a tutor's comprehension lectures in a RecyclerView, one row per CompLectureDetail with its
 * title, type, level name and a publication switch. Flipping the switch sends the new status
 * through APIInterface; on success the status is written into the shared list before the row is
 * rebound, and on any failure the row is rebound from the unchanged model. Each row's overflow
 * menu opens edit dialogs for the lecture or its quiz, whose callbacks copy the edits back into
 * the same list, or asks for confirmation before a delete call that removes the row on success.
 * The dialog helpers cast the context to AppCompatActivity, so the adapter must be built with such
 * an activity.
 */
package com.ralvano.mraccentschool.adapters;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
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
import androidx.appcompat.widget.SwitchCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.RecyclerView;

import com.ralvano.mraccentschool.R;
import com.ralvano.mraccentschool.dialog.EditComprehension;
import com.ralvano.mraccentschool.dialog.QuizListTutor;
import com.ralvano.mraccentschool.functional.APIClient;
import com.ralvano.mraccentschool.functional.APIInterface;
import com.ralvano.mraccentschool.functional.Consts;
import com.ralvano.mraccentschool.functional.SharedPrefManager;
import com.ralvano.mraccentschool.moduleClasses.APIResult;
import com.ralvano.mraccentschool.moduleClasses.CompLectureDetail;
import com.ralvano.mraccentschool.moduleClasses.QuizDetail;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class AdapterCompLectureTutor extends RecyclerView.Adapter<AdapterCompLectureTutor.RecyclerViewHolder> {
    private Context context;
    /**
     * Shared with the caller and changed in place by the callbacks (setVisibility, setQuiz, field
     * copies, remove), so the caller's list always matches what the rows show.
     */
    private List<CompLectureDetail> data;
    private APIInterface apiService;

    public AdapterCompLectureTutor(Context context, List<CompLectureDetail> data) {
        this.context = context;
        this.data = data;
        // One Retrofit service per adapter, used by both the publish and the delete request.
        apiService = APIClient.getClient().create(APIInterface.class);
    }

    @NonNull
    @Override
    public RecyclerViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater layoutInflater = LayoutInflater.from(parent.getContext());
        View view = layoutInflater.inflate(R.layout.row_tutor_comp_lecture, parent, false);
        return new RecyclerViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerViewHolder holder, final int position) {
        final CompLectureDetail detail = data.get(position);
        holder.tname.setText(detail.getTitle());
        // "1" checks the switch, while "0" and any other value leave it unchecked. The state is
        // set on every bind because recycled rows would otherwise keep the switch state of the row
        // they last showed.
        if(detail.getVisibility().equals("0")){
            holder.visibilitySwitch.setChecked(false);
        } else if(detail.getVisibility().equals("1")){
            holder.visibilitySwitch.setChecked(true);
        } else {
            holder.visibilitySwitch.setChecked(false);
        }
        // Only react to user taps, not to programmatic setChecked calls during binding
        holder.visibilitySwitch.setOnCheckedChangeListener((compoundButton, isChecked) -> {
            if(holder.visibilitySwitch.isPressed()){
                APIcallChangeVisibility(detail.getId(), isChecked,position);
            }
        });
        // level_id is 1-based and LEVELARRAY is 0-based, so level_id "3" reads LEVELARRAY.get(2).
        // A non-numeric id throws NumberFormatException, and an id of 0 or beyond the list size
        // throws IndexOutOfBoundsException.
        holder.leveltxt.setText(Consts.LEVELARRAY.get(Integer.parseInt(detail.getLevel_id())-1).getLevelName());
        holder.comptype.setText(detail.getType());

    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    /**
     * Replaces whatever is in R.id.containerTutor with custom enter, exit and pop animations. It
     * pushes the change onto the back stack under "freg", so Back returns to the list, and it
     * needs the context to be a FragmentActivity.
     */
    private void loadFragment(Fragment fragment) {
        FragmentTransaction transaction = ((FragmentActivity)context).getSupportFragmentManager().beginTransaction();
        transaction.setCustomAnimations(R.anim.enter,R.anim.exit,R.anim.pop_enter,R.anim.pop_exit);
        transaction.replace(R.id.containerTutor, fragment, "freg");
        transaction.addToBackStack("freg");
        transaction.commit();
    }


    /**
     * Looks up the row views once per inflation so binding only sets values. The dot menu is the
     * only view that gets a click listener.
     */
    public class RecyclerViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private TextView tname;
        private TextView comptype;
        private ImageView dotmenu;
        private TextView leveltxt;
        private SwitchCompat visibilitySwitch;
        private RelativeLayout mainlayout;

        public RecyclerViewHolder(@NonNull View itemView) {
            super(itemView);
            tname = itemView.findViewById(R.id.tname);
            comptype = itemView.findViewById(R.id.comptype);
            dotmenu = itemView.findViewById(R.id.dotmenu);
            leveltxt = itemView.findViewById(R.id.leveltxt);
            visibilitySwitch = itemView.findViewById(R.id.visibilitySwitch);
            mainlayout = itemView.findViewById(R.id.mainlayout);
            dotmenu.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            int position = getAdapterPosition();
            // no position while the list is being rebound: the tap is dropped
            if (position == RecyclerView.NO_POSITION) return;
            CompLectureDetail detail = data.get(position);
            switch (view.getId()){
                case R.id.dotmenu:
                    openMenu(view,detail,position);
                    break;
            }
        }
    }

    /**
     * Turns the switch state into "1" or "0" and blocks the screen with a non-cancelable progress
     * dialog. It then posts published_by (the signed-in user's email), lecture_id and status. pos
     * is the position captured at bind time and picks the row that is updated and rebound when the
     * reply arrives.
     */
    private void APIcallChangeVisibility(String lecture_id, boolean status,int pos) {
        final String publicationStatus;
        if(status){
            publicationStatus = "1";
        } else {
            publicationStatus = "0";
        }
        final ProgressDialog progressDialog = new ProgressDialog(context);
        progressDialog.setCancelable(false);
        progressDialog.setMessage("Please wait...");
        progressDialog.show();
        // This local map hides the data field, which is why the callback reaches the list through
        // AdapterCompLectureTutor.this.data.
        Map<String, String> data = new HashMap<>();
        data.put("published_by", SharedPrefManager.getInstance(context).getUser().getEmail());
        data.put("lecture_id",lecture_id);
        data.put("status",publicationStatus);
        apiService.publishLecture(data).enqueue(new Callback<APIResult>() {
            @Override
            public void onResponse(Call<APIResult> call, Response<APIResult> response) {
                progressDialog.dismiss();
                if (response.body() != null) {
                    Log.w("APIResponse", response.body().toString());
                    if (!response.body().getError()) {
                        Toast.makeText(context, "Publication status successfully changed.", Toast.LENGTH_SHORT).show();
                        // The model must change before notifyItemChanged, because the rebind
                        // re-reads getVisibility. Otherwise the switch would snap back to the old
                        // status even though the server accepted the change.
                        AdapterCompLectureTutor.this.data.get(pos).setVisibility(publicationStatus);
                        notifyItemChanged(pos);
                    }  else {
                        Toast.makeText(context, "Network Error", Toast.LENGTH_SHORT).show();
                        // the rebind turns the switch back to the unchanged model
                        notifyItemChanged(pos);
                    }
                } else {
                    Toast.makeText(context, "Network Error", Toast.LENGTH_SHORT).show();
                    notifyItemChanged(pos);
                }
            }
            @Override
            public void onFailure(Call<APIResult> call, Throwable t) {
                progressDialog.dismiss();
                Toast.makeText(context, "Network Error", Toast.LENGTH_SHORT).show();
                // A transport failure also rebinds the row, so the switch the user flipped returns
                // to the stored status.
                notifyItemChanged(pos);
            }
        });
    }
    /**
     * Yes starts APIcallDelete with the id and the position captured when the menu was opened, and
     * No only closes the dialog.
     */
    private void deleteComfirmation(final String lecture_id,final int pos){

        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle("Lecture ID : "+lecture_id);
        builder.setMessage("Do you want to Delete?");
        builder.setPositiveButton("Yes", new DialogInterface.OnClickListener()
        {
            public void onClick(DialogInterface dialog, int which)
            {
                APIcallDelete(lecture_id,pos);
            }
        });
        builder.setNegativeButton("No", new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        });
        builder.create();
        builder.show();
    }
    /**
     * Blocks the screen while posting deleted_by (the signed-in user's email) and lecture_id. The
     * list is changed only when the body is present and reports no error, and every other outcome
     * leaves the rows as they were.
     */
    private void APIcallDelete(String lecture_id, int pos) {
        final ProgressDialog progressDialog = new ProgressDialog(context);
        progressDialog.setCancelable(false);
        progressDialog.setMessage("Deleting Comprehension...");
        progressDialog.show();
        Map<String, String> data = new HashMap<>();
        data.put("deleted_by", SharedPrefManager.getInstance(context).getUser().getEmail());
        data.put("lecture_id", lecture_id);
        apiService.deleteLecture(data).enqueue(new Callback<APIResult>() {
            @Override
            public void onResponse(Call<APIResult> call, Response<APIResult> response) {
                progressDialog.dismiss();
                if (response.body() != null) {
                    Log.w("APIResponse", response.body().toString());
                    if (!response.body().getError()) {
                        Toast.makeText(context, "Deleted successfully.", Toast.LENGTH_SHORT).show();
                        // Removing by index shifts every later row up by one: deleting index 2 of
                        // 5 leaves 4 rows, and the old index 3 becomes index 2.
                        // notifyDataSetChanged rebinds all rows so each switch listener captures
                        // its new position.
                        AdapterCompLectureTutor.this.data.remove(pos);
                        notifyDataSetChanged();
                    } else {
                        Toast.makeText(context, "Network Error", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(context, "Network Error", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(Call<APIResult> call, Throwable t) {
                progressDialog.dismiss();
                Toast.makeText(context, "Network Error", Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * detail and position are fixed when the menu opens and are passed on unchanged to whichever
     * action is picked.
     */
    private void openMenu(View v,final CompLectureDetail detail, final int position){
        PopupMenu popup = new PopupMenu(context,v);
        //inflating menu from xml resource
        popup.getMenuInflater().inflate(R.menu.complecture_row_menu, popup.getMenu());
        //adding click listener
        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            public boolean onMenuItemClick(MenuItem item) {
                switch (item.getItemId()) {
                    case R.id.action_edit:
                        showEditCompDialog(context,detail,position);
                        return true;
                    case R.id.action_edit_q:
                        showEditQuizDialog(context,detail.getQuiz(),position);
                        return true;
                    case R.id.action_stats:

                        return true;
                    case R.id.delete_action:
                        deleteComfirmation(detail.getId(),position);
                        return true;
                }
                // Ids not matched above are still reported as handled.
                return true;
            }

        });
        popup.show();
    }

    /**
     * Any dialog already tagged "QuizListTutor" is removed in the same transaction that shows the
     * new one, so only one copy is open at a time. The quiz goes in as a Serializable under
     * "quiz_obj", and an edit replaces that row's quiz and rebinds it.
     */
    public void showEditQuizDialog(Context context, QuizDetail object, final int pos) {
        FragmentTransaction ft = ((AppCompatActivity) context).getSupportFragmentManager().beginTransaction();
        Fragment prev = ((AppCompatActivity) context).getSupportFragmentManager().findFragmentByTag("QuizListTutor");
        if (prev != null) {
            ft.remove(prev);
        }
        ft.addToBackStack(null);
        Bundle b = new Bundle();
        b.putSerializable("quiz_obj", object);
        QuizListTutor quizListTutor = new QuizListTutor();
        quizListTutor.setArguments(b);
        quizListTutor.show(ft, "QuizListTutor");
        quizListTutor.setDialogCustomCallback(new QuizListTutor.dialogCustomCallback() {
            @Override
            public void onQuizEdited(QuizDetail quiz) {
                data.get(pos).setQuiz(quiz);
                notifyItemChanged(pos);
            }
        });
    }

    /**
     * Opens a single EditComprehension dialog with the lecture under "lecture_obj". An update
     * copies only the title, description, type and level_id into the existing row object, which
     * keeps its id, visibility and quiz. The rebind then recomputes the level name from the new
     * level_id.
     */
    public void showEditCompDialog(Context context, CompLectureDetail object, final int pos) {
        FragmentTransaction ft = ((AppCompatActivity) context).getSupportFragmentManager().beginTransaction();
        Fragment prev = ((AppCompatActivity) context).getSupportFragmentManager().findFragmentByTag("EditComprehension");
        if (prev != null) {
            ft.remove(prev);
        }
        ft.addToBackStack(null);
        Bundle b = new Bundle();
        b.putSerializable("lecture_obj", object);
        EditComprehension editComprehension = new EditComprehension();
        editComprehension.setArguments(b);
        editComprehension.show(ft, "EditComprehension");
        editComprehension.setDialogCustomCallback(new EditComprehension.dialogCustomCallback() {
            @Override
            public void onLectureUpdated(CompLectureDetail detail) {
                data.get(pos).setTitle(detail.getTitle());
                data.get(pos).setDescription(detail.getDescription());
                data.get(pos).setType(detail.getType());
                data.get(pos).setLevel_id(detail.getLevel_id());
                notifyItemChanged(pos);
            }
        });
    }
}
