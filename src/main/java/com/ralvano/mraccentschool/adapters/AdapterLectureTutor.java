/*
 * Lists a tutor's lectures, each row with title, level name, YouTube thumbnail and a switch for
 * whether the lecture is published. Tapping the thumbnail opens LecturePageTutor. The dot icon
 * opens a popup menu whose items lead to the edit, add-quiz and add-assignment dialogs or to a
 * delete confirmation. Switch changes and confirmed deletes go to the server through apiService,
 * each behind a non-cancelable progress dialog, and only a reply without error changes the shared
 * data list. Results from the edit dialog update the row in place or drop it.
 */
package com.ralvano.mraccentschool.adapters;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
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
import androidx.appcompat.widget.SwitchCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.ralvano.mraccentschool.R;
import com.ralvano.mraccentschool.activity.LecturePageTutor;
import com.ralvano.mraccentschool.dialog.AddAssignment;
import com.ralvano.mraccentschool.dialog.AddQuiz;
import com.ralvano.mraccentschool.dialog.EditLecture;
import com.ralvano.mraccentschool.functional.APIClient;
import com.ralvano.mraccentschool.functional.APIInterface;
import com.ralvano.mraccentschool.functional.Consts;
import com.ralvano.mraccentschool.functional.SharedPrefManager;
import com.ralvano.mraccentschool.moduleClasses.APIResult;
import com.ralvano.mraccentschool.moduleClasses.LectureAssignment;
import com.ralvano.mraccentschool.moduleClasses.LectureDetail;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class AdapterLectureTutor extends RecyclerView.Adapter<AdapterLectureTutor.RecyclerViewHolder> {

    /**
     * The caller's list itself is kept and is changed in place by visibility updates, deletes and
     * edits, so its owner sees those changes.
     */
    private List<LectureDetail> data;
    private Context context;
    /**
     * A Retrofit service is created once per adapter and used for the publish and delete calls.
     */
    private APIInterface apiService;

    public AdapterLectureTutor(Context c, List<LectureDetail> d){
        this.context = c;
        this.data = d;
        apiService = APIClient.getClient().create(APIInterface.class);
    }

    public class RecyclerViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private TextView tname, leveltxt;
        private ImageView dotmenu, thumbnail;
        private SwitchCompat visibilitySwitch;
        private RelativeLayout mainlayout;

        public RecyclerViewHolder(View v) {
            super(v);
            tname = v.findViewById(R.id.tname);
            leveltxt = v.findViewById(R.id.leveltxt);
            dotmenu = v.findViewById(R.id.dotmenu);
            thumbnail = v.findViewById(R.id.thumbnail);
            visibilitySwitch = v.findViewById(R.id.visibilitySwitch);
            mainlayout = v.findViewById(R.id.mainlayout);

            ViewGroup.LayoutParams params = mainlayout.getLayoutParams();
            // Height is 66 percent of Consts.PARENT_WIDTH, multiplied first to limit integer
            // rounding; a width of 720 gives 720 * 66 / 100 = 475.
            params.height = Consts.PARENT_WIDTH * 66 / 100;
            params.width = Consts.PARENT_WIDTH;
            mainlayout.setLayoutParams(params);

            dotmenu.setOnClickListener(this);
            thumbnail.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            int position = getAdapterPosition();
            // no position while the list is being rebound: the tap is dropped
            if (position == RecyclerView.NO_POSITION) return;
            LectureDetail lecDetail = data.get(position);

            switch (v.getId()) {
                case R.id.dotmenu:
                    // The lecture and its position at tap time are handed on, and the menu actions
                    // use that position to update or remove the row.
                    openMenu(v, lecDetail, position);
                    break;
                case R.id.thumbnail:
                    Intent intent = new Intent(context, LecturePageTutor.class);
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("lecture_obj", lecDetail);
                    intent.putExtras(bundle);
                    // With these flags, an existing LecturePageTutor is reused and the activities
                    // above it are cleared, instead of a second copy being stacked.
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
                    context.startActivity(intent);
                    break;
            }
        }
    }

    @Override
    @NonNull
    public RecyclerViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_tutor_lecture, parent, false);
        return new RecyclerViewHolder(v);
    }

    @Override
    public void onBindViewHolder(@NonNull final RecyclerViewHolder holder, final int position) {
        LectureDetail lDetail = data.get(position);

        holder.tname.setText(lDetail.getTitle());

        // Visibility "1" checks the switch; "0" or any other value leaves it unchecked.
        if(lDetail.getVisibility().equals("0")){
            holder.visibilitySwitch.setChecked(false);
        }
        else if(lDetail.getVisibility().equals("1")){
            holder.visibilitySwitch.setChecked(true);
        }else{
            holder.visibilitySwitch.setChecked(false);
        }

        // The listener is replaced on every bind, so it always captures the lecture now shown by
        // this holder; the position is read at the tap, as rows above may since have been removed.
        holder.visibilitySwitch.setOnCheckedChangeListener((compoundButton, b) -> {
                // setChecked during a rebind fires the listener that is attached at that moment,
                // not only taps; isPressed limits the server call to changes the user made by
                // touch.
                if (holder.visibilitySwitch.isPressed()) {//user interaction
                    // The switch has already flipped on screen, but the model changes only once
                    // the server agrees.
                    APIcallChangeVisibility(lDetail.getId(), b, holder.getAdapterPosition());
                }
        });

        // the YouTube video id is the part after the last '='
        String videoid = lDetail.getVideo_url().substring(lDetail.getVideo_url().lastIndexOf("=") + 1);
        // Slashes are stripped so a trailing one does not reach the thumbnail path; a URL with no
        // '=' keeps its whole text, minus slashes.
        videoid= videoid.replace("/","");

        String image = "https://img.youtube.com/vi/"+videoid+"/sddefault.jpg";
        Glide.with(context).load(image).into(holder.thumbnail);
        // Level ids are 1-based: level_id "1" reads LEVELARRAY index 0, and a value that is not an
        // integer throws NumberFormatException.
        holder.leveltxt.setText(Consts.LEVELARRAY.get(Integer.parseInt(lDetail.getLevel_id()) - 1).getLevelName());
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    /**
     * Sends the new publication status of one lecture and then rebinds the row at pos. A checked
     * switch maps to status "1" and an unchecked one to "0", sent with the lecture id and the
     * signed-in user's email as published_by.
     */
    private void APIcallChangeVisibility(String lecId, boolean b, int pos) {
        String visible = "0";
        if(b){
            visible = "1";
        }

        // The user cannot dismiss the dialog, so the screen stays blocked until one of the
        // callbacks closes it.
        ProgressDialog pd = new ProgressDialog(context);
        pd.setCancelable(false);
        pd.setMessage("Please wait...");
        pd.show();

        Map<String, String> map = new HashMap<>();
        map.put("published_by", SharedPrefManager.getInstance(context).getUser().getEmail());
        map.put("lecture_id", lecId);
        map.put("status", visible);

        // visible is reassigned above, so it is not effectively final; this final copy is what
        // lets the callback read it.
        final String val = visible;

        apiService.publishLecture(map).enqueue(new Callback<APIResult>() {
            @Override
            public void onResponse(Call<APIResult> call, Response<APIResult> response) {
                pd.dismiss();
                if(response.body() != null){
                    Log.w("APIResponse", response.body().toString());
                    if(!response.body().getError()) {
                        Toast.makeText(context, "Publication status successfully changed.", Toast.LENGTH_SHORT).show();
                        // Only a successful reply writes the new status into the model, and the
                        // rebind then shows it.
                        data.get(pos).setVisibility(val);
                        notifyItemChanged(pos);
                    }else{
                        Toast.makeText(context, "Network Error", Toast.LENGTH_SHORT).show();
                        // the rebind turns the switch back to the unchanged model
                        notifyItemChanged(pos);
                    }
                }else{
                    Toast.makeText(context, "Network Error", Toast.LENGTH_SHORT).show();
                    // A reply without a body also rebinds, which turns the switch back to the
                    // stored status.
                    notifyItemChanged(pos);
                }
            }

            @Override
            public void onFailure(Call<APIResult> call, Throwable t) {
                pd.dismiss();
                Toast.makeText(context, "Network Error", Toast.LENGTH_SHORT).show();
                // On a transport failure the row is rebound the same way, so the switch matches
                // the unchanged model.
                notifyItemChanged(pos);
            }
        });
    }

    /**
     * Asks for confirmation before deleting: Yes sends the delete request for id and pos, and No
     * only closes the dialog.
     */
    private void deleteComfirmation(final String id, final int pos) {
        AlertDialog.Builder alertDialog2 = new AlertDialog.Builder(context);

        // Setting Dialog Title
        alertDialog2.setTitle("Lecture ID : " + id);

        // Setting Dialog Message
        alertDialog2.setMessage("Do you want to Delete?");

        // Setting Positive "Yes" Btn
        alertDialog2.setPositiveButton("Yes",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        APIcallDelete(id, pos);
                    }
                });

        // Setting Negative "NO" Btn
        alertDialog2.setNegativeButton("No",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {

                    }
                });

        // Showing Alert Dialog
        alertDialog2.create();
        alertDialog2.show();
    }

    /**
     * Deletes a lecture on the server, naming it by id with the signed-in user's email as
     * deleted_by. Only a reply with a body and no error removes the element at pos; any other
     * outcome leaves the list as it was and shows a toast.
     */
    private void APIcallDelete(String lecId, int pos) {
        ProgressDialog pd = new ProgressDialog(context);
        pd.setCancelable(false);
        pd.setMessage("Deleting Lecture...");
        pd.show();

        Map<String, String> map = new HashMap<>();
        map.put("deleted_by", SharedPrefManager.getInstance(context).getUser().getEmail());
        map.put("lecture_id", lecId);

        apiService.deleteLecture(map).enqueue(new Callback<APIResult>() {
            @Override
            public void onResponse(Call<APIResult> call, Response<APIResult> response) {
                pd.dismiss();
                if(response.body() != null){
                    Log.w("APIResponse", response.body().toString());
                    if(!response.body().getError()) {
                        Toast.makeText(context, "Deleted successfully.", Toast.LENGTH_SHORT).show();
                        data.remove(pos);
                        // notifyDataSetChanged rebinds every row, so rows after the removed one
                        // are bound again at their shifted positions.
                        notifyDataSetChanged();
                    }else{
                        Toast.makeText(context, "Network Error", Toast.LENGTH_SHORT).show();
                    }
                }else{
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

    /**
     * Shows the lecture row menu anchored to the tapped icon and routes each item to its action.
     * Every branch, including ids not listed, returns true, which marks the click as handled.
     */
    private void openMenu(View v, final LectureDetail lec, final int pos){
        PopupMenu popupMenu = new PopupMenu(context, v);
        popupMenu.getMenuInflater().inflate(R.menu.lecture_row_menu, popupMenu.getMenu());
        popupMenu.setOnMenuItemClickListener(item -> {
            int id = item.getItemId();
            if (id == R.id.action_edit) {
                // Handle Edit action
                showEditLectureDialog(context, lec, pos);
                return true;
            } else if (id == R.id.action_add_quiz) {
                // Handle Add quiz action
                showAddQuizDialog(context, lec);
                return true;
            } else if (id == R.id.action_add_assignment) {
                // Handle Add Assignment action
                showAddAssignmentDialog(context, lec);
                return true;
            } else if (id == R.id.action_stats) {
                // Handle View Statistics action
                Toast.makeText(context, "Feature coming soon!", Toast.LENGTH_SHORT).show();
                return true;
            } else if (id == R.id.delete_action) {
                // Handle Delete action
                deleteComfirmation(lec.getId(), pos);
                return true;
            }
            return true;
        });
        popupMenu.show();
    }

    /**
     * Opens EditLecture for a lecture. The context must be an AppCompatActivity, or the cast
     * throws ClassCastException. A dialog already shown under the same tag is removed in the same
     * transaction, so only one is open, and the transaction goes on the back stack.
     */
    public void showEditLectureDialog(Context context, LectureDetail lecture, int position) {
        FragmentManager fm = ((AppCompatActivity) context).getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        Fragment prev = fm.findFragmentByTag("EditLecture");
        if (prev != null) {
            ft.remove(prev);
        }
        ft.addToBackStack(null);

        Bundle bundle = new Bundle();
        bundle.putSerializable("lecture_obj", lecture);

        EditLecture newFragment = new EditLecture();
        newFragment.setArguments(bundle);
        // show(ft, tag) commits the transaction built above.
        newFragment.show(ft, "EditLecture");
        // a lecture moved to another topic no longer belongs in this list
        newFragment.setDialogCustomCallback(des -> {
            // position is the one captured when the menu was opened. The returned topic is
            // compared with the stored one: a match copies title, description, video URL, topic
            // and level into the model and rebinds it.
            if (data.get(position).getTopic_id().equals(des.getTopic_id())) {
                data.get(position).setTitle(des.getTitle());
                data.get(position).setDescription(des.getDescription());
                data.get(position).setVideo_url(des.getVideo_url());
                data.get(position).setTopic_id(des.getTopic_id());
                data.get(position).setLevel_id(des.getLevel_id());
                notifyItemChanged(position);
            } else {
                data.remove(position);
                notifyItemRemoved(position);
            }
        });
    }

    /**
     * Opens AddAssignment in "add" mode for the lecture's id, replacing any open dialog with the
     * same tag; both callbacks are empty, so the list stays as it is.
     */
    public void showAddAssignmentDialog(Context context, LectureDetail data) {
        FragmentManager fm = ((AppCompatActivity) context).getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        Fragment prev = fm.findFragmentByTag("AddAssignment");
        if (prev != null) {
            ft.remove(prev);
        }
        ft.addToBackStack(null);

        Bundle bundle = new Bundle();
        bundle.putString("lecture_id", data.getId());
        bundle.putString("action_type", "add");

        AddAssignment newFragment = new AddAssignment();
        newFragment.setArguments(bundle);
        newFragment.show(ft, "AddAssignment");
        newFragment.setDialogCustomCallback(new AddAssignment.dialogCustomCallback() {
            @Override
            public void onAssignmentAdded(LectureAssignment assignment) {

            }
            @Override
            public void onAssignmentEdited(LectureAssignment assignment) {

            }
        });
    }

    /**
     * Opens AddQuiz with the whole lecture attached; its callback does nothing, so the row does
     * not change.
     */
    public void showAddQuizDialog(Context context, LectureDetail data) {
        FragmentManager fm = ((AppCompatActivity) context).getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        Fragment prev = fm.findFragmentByTag("AddQuiz");
        if (prev != null) {
            ft.remove(prev);
        }
        ft.addToBackStack(null);

        Bundle bundle = new Bundle();
        bundle.putSerializable("lecture_obj", data);

        AddQuiz newFragment = new AddQuiz();
        newFragment.setArguments(bundle);
        newFragment.show(ft, "AddQuiz");
        newFragment.setDialogCustomCallback(des -> {});
    }
}
