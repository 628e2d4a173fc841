/*
 * Shows each quiz's title to a student and, once the quiz is attempted, the score taken from the
 * quiz's my_result. Binding also reconciles a result stored on the device in SharedPrefQuizResult
 * with the server's state. If the server says the quiz is unattempted but the device holds an
 * attempt, that attempt is uploaded through submitQuizResult. If the server already has an
 * attempt, the stored copy is deleted. A row tap opens AttemptQuiz, and the dot menu offers either
 * that dialog or QuizResults. A successful upload from either path updates the item in the
 * caller's list and redraws its row, and the rebind then takes the attempted branch.
 */
package com.ralvano.mraccentschool.adapters;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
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
import com.ralvano.mraccentschool.dialog.AttemptQuiz;
import com.ralvano.mraccentschool.dialog.QuizResults;
import com.ralvano.mraccentschool.functional.APIClient;
import com.ralvano.mraccentschool.functional.APIInterface;
import com.ralvano.mraccentschool.functional.GeneralUtil;
import com.ralvano.mraccentschool.functional.SharedPrefManager;
import com.ralvano.mraccentschool.functional.SharedPrefQuizResult;
import com.ralvano.mraccentschool.moduleClasses.APIResult;
import com.ralvano.mraccentschool.moduleClasses.QuizDetail;
import com.ralvano.mraccentschool.moduleClasses.QuizResult;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

// Lists a lecture's quizzes for the student, with attempt and score actions
public class AdapterLectureQuizSTD extends RecyclerView.Adapter<AdapterLectureQuizSTD.RecyclerViewHolder> {

    /**
     * Must be an AppCompatActivity, because both dialog helpers cast it to reach the support
     * fragment manager.
     */
    private Context context;
    /**
     * The caller's list, changed in place. Each item needs a non-null my_result, because
     * onBindViewHolder and submitQuizResult call through it directly.
     */
    private List<QuizDetail> data;
    private APIInterface apiService;
    // Set once the no-internet dialog has been shown, so binding more rows offline adds no more.
    private boolean internetDialogShown;

    // CONSTRUCTOR
    public AdapterLectureQuizSTD(Context context, List<QuizDetail> data) {
        this.context = context;
        this.data = data;
        apiService = APIClient.getClient().create(APIInterface.class);
    }

    // this method is called when we need to create a new row item
    // this method should inflate xml layout to view object
    @Override
    @NonNull
    public RecyclerViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int viewType) {
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.row_std_quiz, viewGroup, false);
        return new RecyclerViewHolder(view);
    }

    // this method is called after onCreateViewHolder
    // this method we can get data from pojo class
    @Override
    public void onBindViewHolder(@NonNull RecyclerViewHolder viewHolder, final int position) {
        // getting data from pojo object and set it in the row views
        QuizDetail myObj = data.get(position);
        viewHolder.content.setText(myObj.getQuiz_title());
        // Returns the result saved on the device for this quiz id, or null when none is stored.
        QuizResult qrObj = SharedPrefQuizResult.getInstance(context).getQResultQuiz(myObj.getQuiz_id());

        // The server's state decides the row. Example: the server reports the quiz unattempted and
        // the device holds an attempted result of 80. The upload is sent, and on success the row
        // rebinds showing "Score 80%".
        if (myObj.getMy_result().isAttempted() == false) {
            // a locally stored result that was never uploaded is submitted now
            if (qrObj != null) {
                if (qrObj.isAttempted()) {
                    // This runs on every bind of an unattempted row, so scrolling the row back
                    // into view repeats the upload until a success clears the stored copy.
                    submitQuizResult(position, qrObj.getPercentage());
                }
            }
            // No attempt on the server means no score is shown, even while an upload is pending.
            viewHolder.attemptedLayout.setVisibility(View.GONE);
        } else {
            if (qrObj != null) {
                // The server already has an attempt, so the device copy is dropped whether or not
                // it was marked attempted.
                SharedPrefQuizResult.getInstance(context).removeQResultQuiz(myObj.getQuiz_id());
            }
            viewHolder.attemptedLayout.setVisibility(View.VISIBLE);
            // The percentage is the server's string, shown as is with a % suffix.
            viewHolder.percentageTxt.setText("Score " + myObj.getMy_result().getPercentage() + "%");
        }
    }

    // The total number of items in the list
    @Override
    public int getItemCount() {
        return data.size();
    }

    public void showAttemptQuizDialog(Context context, QuizDetail quizDetail, int pos) {
        // Throws ClassCastException for a context that is not an AppCompatActivity.
        AppCompatActivity act = (AppCompatActivity) context;
        FragmentTransaction transaction = act.getSupportFragmentManager().beginTransaction();
        // An earlier attempt dialog with the same tag is removed in the same transaction, so two
        // do not stack.
        Fragment prev = act.getSupportFragmentManager().findFragmentByTag("AttemptQuizDialog");
        if (prev != null) {
            transaction.remove(prev);
        }
        transaction.addToBackStack(null);
        Bundle args = new Bundle();
        args.putSerializable("quiz_obj", quizDetail);
        AttemptQuiz attemptQuiz = new AttemptQuiz();
        attemptQuiz.setArguments(args);
        attemptQuiz.show(transaction, "AttemptQuizDialog");
        attemptQuiz.setDialogCustomCallback(new AttemptQuiz.dialogCustomCallback() {
            @Override
            public void onUploaded(QuizResult quizResult) {
                // The result returned by the dialog replaces my_result. The stored copy is then
                // cleared, so a later bind does not upload it again.
                data.get(pos).setMy_result(quizResult);
                notifyItemChanged(pos);
                SharedPrefQuizResult.getInstance(context).removeQResultQuiz(quizDetail.getQuiz_id());
            }

            // Close and attempt events need no list change here.
            @Override
            public void onClosed() {

            }

            @Override
            public void onAttempted(QuizDetail quizDetail) {

            }
        });
    }

    /**
     * QuizResults receives only the quiz id under the key id, and nothing is passed back to the
     * adapter.
     */
    public void showQuizResultDialog(Context context, QuizDetail quizDetail) {
        AppCompatActivity act = (AppCompatActivity) context;
        FragmentTransaction transaction = act.getSupportFragmentManager().beginTransaction();
        Fragment prev = act.getSupportFragmentManager().findFragmentByTag("QuizResults");
        if (prev != null) {
            transaction.remove(prev);
        }
        transaction.addToBackStack(null);
        Bundle args = new Bundle();
        args.putString("id", quizDetail.getQuiz_id());
        QuizResults quizResultObj = new QuizResults();
        quizResultObj.setArguments(args);
        quizResultObj.show(transaction, "QuizResults");
    }

    private void openMenu(View v, QuizDetail myObj, int pos) {
        PopupMenu popup = new PopupMenu(this.context, v);
        popup.getMenuInflater().inflate(R.menu.studentscoremenu, popup.getMenu());
        popup.setOnMenuItemClickListener(item -> {
            switch (item.getItemId()) {
                case R.id.attempt:
                    showAttemptQuizDialog(context, myObj, pos);
                    return true;
                case R.id.score_menu:
                    showQuizResultDialog(context, myObj);
                    return true;
                default:
                    return true;
            }
        });
        popup.show();
    }

    /**
     * Uploads a stored percentage for the quiz at pos. On success the stored copy is removed and
     * the item's existing my_result is marked attempted with that percentage and quiz id. The row
     * is then redrawn, and its rebind takes the attempted branch. A server error or a transport
     * failure leaves both the list and the stored copy unchanged, so the next bind of that row
     * tries again.
     */
    private void submitQuizResult(int pos, String per) {
        final QuizDetail quizDetailObj = data.get(pos);
        // When the device is offline, nothing is sent and the stored result stays, so the next
        // bind tries again. The internet dialog appears only once for the list.
        if (!GeneralUtil.isOnline(context)) {
            if (!internetDialogShown) {
                internetDialogShown = true;
                GeneralUtil.showInternetDialogue(context);
            }
            return;
        }
        Map<String, String> params = new HashMap<>();
        // Requires a logged-in user in SharedPrefManager; the result is identified by this email
        // plus quiz_id.
        params.put("email", SharedPrefManager.getInstance(context).getUser().getEmail());
        params.put("quiz_id", quizDetailObj.getQuiz_id());
        params.put("percentage", per);

        APIInterface apiService = APIClient.getClient().create(APIInterface.class);
        Call<APIResult> call = apiService.saveLectureQuizResult(params);
        call.enqueue(new Callback<APIResult>() {
            @Override
            public void onResponse(@NotNull Call<APIResult> call, @NotNull Response<APIResult> response) {
                if (response.body() != null) {
                    Log.w("APIResponse", response.body().toString());
                    if (!response.body().getError()) {
                        SharedPrefQuizResult.getInstance(context).removeQResultQuiz(quizDetailObj.getQuiz_id());
                        // The item's my_result object is mutated rather than replaced, so any
                        // other holder of that object sees the change too.
                        data.get(pos).getMy_result().setAttempted(true);
                        data.get(pos).getMy_result().setPercentage(per);
                        data.get(pos).getMy_result().setQuiz_id(quizDetailObj.getQuiz_id());
                        notifyItemChanged(pos);
                    }
                }
            }
            // A failure is silent; the stored copy remains and drives a retry on the next bind.
            @Override
            public void onFailure(@NotNull Call<APIResult> call, @NotNull Throwable t) {

            }
        });
    }

    // Initializing the Views
    public class RecyclerViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private TextView content, percentageTxt;
        private RelativeLayout mainlayout;
        private ImageView dotmenu;
        private LinearLayout attemptedLayout;

        public RecyclerViewHolder(View view) {
            super(view);
            // finding the single recyclerview row item from layout
            content = (TextView) view.findViewById(R.id.content);
            mainlayout = (RelativeLayout) view.findViewById(R.id.mainlayout);
            dotmenu = (ImageView) view.findViewById(R.id.dotmenu);
            attemptedLayout = (LinearLayout) view.findViewById(R.id.attemptedLayout);
            percentageTxt = (TextView) view.findViewById(R.id.percentageTxt);
            // Both the whole row and the dot icon route to onClick, which tells them apart by view
            // id.
            mainlayout.setOnClickListener(this);
            dotmenu.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // The position is read at tap time, so it reflects list changes made since the row was
            // bound.
            int pos = getAdapterPosition();
            QuizDetail myObj = data.get(pos);
            int id = v.getId();
            if (id == R.id.dotmenu) {
                openMenu(v, myObj, pos);
            } else if (id == R.id.mainlayout) {
                // A row tap skips the menu and opens the attempt dialog directly.
                showAttemptQuizDialog(context, myObj, pos);
            }
        }
    }
}
