/*
 * Shows comprehension lectures in a list, where each row gives the title, level name and type,
 * plus the score once the lecture is attempted. Binding reconciles a quiz result saved locally in
 * SharedPrefQuizResult with the server's result. If the server already has an attempt, the local
 * copy is discarded. If only the local copy shows an attempt, it is uploaded, and on success it is
 * written into the model and the row is redrawn. Tapping a row or its menu icon opens an
 * AttemptComprehension dialog, whose onUploaded callback updates the model the same way. The list
 * is held by reference and changed in place.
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
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.RecyclerView;

import com.ralvano.mraccentschool.R;
import com.ralvano.mraccentschool.dialog.AttemptComprehension;
import com.ralvano.mraccentschool.functional.APIClient;
import com.ralvano.mraccentschool.functional.APIInterface;
import com.ralvano.mraccentschool.functional.Consts;
import com.ralvano.mraccentschool.functional.GeneralUtil;
import com.ralvano.mraccentschool.functional.SharedPrefManager;
import com.ralvano.mraccentschool.functional.SharedPrefQuizResult;
import com.ralvano.mraccentschool.moduleClasses.APIResult;
import com.ralvano.mraccentschool.moduleClasses.CompLectureDetail;
import com.ralvano.mraccentschool.moduleClasses.QuizDetail;
import com.ralvano.mraccentschool.moduleClasses.QuizResult;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class AdapterCompLectureStudent extends RecyclerView.Adapter<AdapterCompLectureStudent.RecyclerViewHolder> {
    private List<CompLectureDetail> data;
    private Context context;
    private APIInterface apiService;
    // Set once the no-internet dialog has been shown, so binding more rows offline adds no more.
    private boolean internetDialogShown;

    public AdapterCompLectureStudent(Context context, List<CompLectureDetail> data) {
        this.data = data;
        this.context = context;
        apiService = APIClient.getClient().create(APIInterface.class);
    }

    @NonNull
    @Override
    public RecyclerViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int viewType) {
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.row_std_comp_lecture, viewGroup, false);
        return new RecyclerViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerViewHolder holder, int position) {
        // level_id is a 1-based numeric string, so "3" reads entry 2 of Consts.LEVELARRAY. A value
        // that is not a number between 1 and the array's size throws here.
        CompLectureDetail model = data.get(position);
        holder.tname.setText(model.getTitle());
        holder.leveltxt.setText(Consts.LEVELARRAY.get(Integer.parseInt(model.getLevel_id()) - 1).getLevelName());
        holder.comptype.setText(model.getType());

        // The locally saved result for this quiz, keyed by quiz id. It is null when nothing is
        // pending.
        QuizResult quizResultSaved = SharedPrefQuizResult.getInstance(context).getQResultQuiz(model.getQuiz().getQuiz_id());
        // The server already records an attempt, so any local copy is stale and is removed.
        if (model.getQuiz().getMy_result().isAttempted()) {
            if (quizResultSaved != null) {
                SharedPrefQuizResult.getInstance(context).removeQResultQuiz(model.getQuiz().getQuiz_id());
            }
            holder.attemptedLayout.setVisibility(View.VISIBLE);
            holder.percentageTxt.setText("Score " + model.getQuiz().getMy_result().getPercentage() + "%");
        } else {
           // A local attempt that the server lacks is uploaded from within binding, and each
           // rebind of this row tries again until the upload succeeds.
           if(quizResultSaved != null && quizResultSaved.isAttempted()){
                submitQuizResult(position, quizResultSaved.getPercentage());
            }
            holder.attemptedLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    /**
     * Offline, this returns without queuing anything and leaves the saved result for a later bind.
     * The position taken here is reused in the callback, so it assumes the list has not been
     * reordered in the meantime.
     */
    private void submitQuizResult(int position, String percentage) {
        CompLectureDetail clickedDataItem = data.get(position);
        if (!GeneralUtil.isOnline(context)) {
          if (!internetDialogShown) {
              internetDialogShown = true;
              GeneralUtil.showInternetDialogue(context);
          }
          return;
        }
        // Sends the user's email, the quiz id and the percentage string as request parameters.
        Map<String, String> params = new HashMap<>();
        params.put("email", SharedPrefManager.getInstance(context).getUser().getEmail());
        params.put("quiz_id", clickedDataItem.getQuiz().getQuiz_id());
        params.put("percentage", percentage);
        APIInterface apiService = APIClient.getClient().create(APIInterface.class);
        Call<APIResult> call = apiService.saveLectureQuizResult(params);
        call.enqueue(new Callback<APIResult>() {
            @Override
            public void onResponse(@NotNull Call<APIResult> call, @NotNull Response<APIResult > response) {

                // A null body, as with a non-2xx reply, leaves the local copy in place for a later
                // bind to retry.
                if (response.body() != null ) {
                    Log.w("APIResponse", response.body().toString());
                    // On success the local copy is dropped and the model is marked attempted with
                    // this percentage. notifyItemChanged then rebinds the row, which takes the
                    // attempted branch and shows, for example, "Score 80%".
                    if (!response.body().getError()) {
                        SharedPrefQuizResult.getInstance(context).removeQResultQuiz(clickedDataItem.getQuiz().getQuiz_id());
                        data.get(position).getQuiz().getMy_result().setAttempted(true);
                        data.get(position).getQuiz().getMy_result().setPercentage(percentage);
                        data.get(position).getQuiz().getMy_result().setQuiz_id(clickedDataItem.getQuiz().getQuiz_id());
                        notifyItemChanged(position);
                    }
                    }
            }

            // Nothing changes on failure, so the saved result stays and is retried on a later
            // bind.
            @Override
            public void onFailure(@NotNull Call<APIResult> call, @NotNull Throwable t) {

            }
        });

    }

    /**
     * Holds one row's views. Both the whole row and the menu icon open the same attempt dialog.
     */
    public class RecyclerViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private RelativeLayout mainlayout;
        private ImageView dotmenu;
        private TextView tname, leveltxt, comptype, percentageTxt;
        private LinearLayout attemptedLayout;

        public RecyclerViewHolder(@NonNull View itemView) {
            super(itemView);
            tname = itemView.findViewById(R.id.tname);
            comptype = itemView.findViewById(R.id.comptype);
            leveltxt = itemView.findViewById(R.id.leveltxt);
            mainlayout = (RelativeLayout) itemView.findViewById(R.id.mainlayout);
            dotmenu = itemView.findViewById(R.id.dotmenu);
            attemptedLayout = itemView.findViewById(R.id.attemptedLayout);
            percentageTxt = itemView.findViewById(R.id.percentageTxt);
            mainlayout.setOnClickListener(this);
            dotmenu.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            int position = getAdapterPosition();
            CompLectureDetail dataItem = data.get(position);
            switch (v.getId()) {
                case R.id.dotmenu:
                case R.id.mainlayout:
                    showAttemptDialog(context, dataItem, position);
                    break;
            }
        }


        public void showAttemptDialog(Context context, CompLectureDetail model, int position) {
            // context must be an AppCompatActivity, because the dialog is shown through its
            // support fragment manager.
            AppCompatActivity activity = (AppCompatActivity) context;
            FragmentTransaction ft = activity.getSupportFragmentManager().beginTransaction();
            // Any dialog still under the same tag is removed in this transaction. The transaction
            // also goes on the back stack, so a pop dismisses the dialog.
            Fragment prev = activity.getSupportFragmentManager().findFragmentByTag("AttemptLecDialog");
            if (prev != null) {
                ft.remove(prev);
            }
            ft.addToBackStack(null);

            Bundle arguments = new Bundle();
            // The lecture is passed as a Serializable argument under "lecture_obj", and the dialog
            // reads it from its arguments bundle.
            arguments.putSerializable("lecture_obj", model);
            AttemptComprehension dialog = new AttemptComprehension();
            dialog.setArguments(arguments);
            dialog.show(ft, "AttemptLecDialog");
            dialog.setDialogCustomCallback(new AttemptComprehension.dialogCustomCallback() {
                @Override
                public void onUploaded(QuizResult result) {
                    // Uses the position captured at click time. Removing the local copy afterwards
                    // keeps later binds from submitting it again.
                    data.get(position).getQuiz().setMy_result(result);
                    notifyItemChanged(position);
                    SharedPrefQuizResult.getInstance(context).removeQResultQuiz(model.getQuiz().getQuiz_id());
                }

                @Override
                public void onAttempted(QuizDetail model) {

                }

                @Override
                public void onClosed() {

                }
            });
        }

    }
}
