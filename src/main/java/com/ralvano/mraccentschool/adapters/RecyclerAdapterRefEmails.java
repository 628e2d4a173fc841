/*
 * Lists the emails linked to the logged-in account and lets the user delete one. Each row shows an
 * email with a delete button. A tap hides that button, shows a spinner and calls
 * DeleteAssociatedEmail through the Retrofit service built in the constructor. When the server
 * reports success, the email is removed from the shown list and from RefEmailsPref storage and the
 * list is redrawn. On any other outcome the button comes back and the list contents stay as they
 * were.
 */
package com.ralvano.mraccentschool.adapters;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;
import com.ralvano.mraccentschool.R;
import com.ralvano.mraccentschool.functional.APIClient;
import com.ralvano.mraccentschool.functional.APIInterface;
import com.ralvano.mraccentschool.functional.RefEmailsPref;
import com.ralvano.mraccentschool.functional.SharedPrefManager;

import java.util.Iterator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class RecyclerAdapterRefEmails extends RecyclerView.Adapter<RecyclerAdapterRefEmails.RecyclerViewHolder> {


    private APIInterface apiService;

    /**
     * Public and changed in place by delete, so the list the caller passed in loses deleted emails
     * as well.
     */
    public List<String> data;
    private Context context;

    public RecyclerAdapterRefEmails(List<String> data, Context context)
    {
        // The service is built once per adapter and shared by every row's delete request.
        apiService = APIClient.getClient().create(APIInterface.class);
        this.data = data;
        this.context = context;
    }

    @NonNull
    @Override
    public RecyclerViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view= LayoutInflater.from(parent.getContext()).inflate(R.layout.row_refemail,parent,false);
        return new RecyclerViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerViewHolder holder, int position) {
        String item = data.get(position);
        holder.temail.setText(item);
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    public class RecyclerViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private TextView temail;
        private ImageView del;
        private ProgressBar delpb;

        public RecyclerViewHolder(View view) {
            super(view);
            temail=(TextView) view.findViewById(R.id.emailtxt);
            del = (ImageView) view.findViewById(R.id.delbtn);
            delpb = (ProgressBar) view.findViewById(R.id.delpb);
            delpb.setVisibility(View.GONE);

            del.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            int pos = getAdapterPosition();
            // no position while the list is being rebound: the tap is dropped
            if (pos == RecyclerView.NO_POSITION) return;

            String email = data.get(pos);

            switch (v.getId()) {
                case R.id.delbtn:
                    // The button stays hidden while the request is in flight, which blocks repeat
                    // taps on this row. Both callbacks show it again.
                    v.setVisibility(View.GONE);
                    // Sends the logged-in user's email from SharedPrefManager together with the
                    // email in this row.
                    delete(SharedPrefManager.getInstance(context).getUser().getEmail(), email);
                    break;
            }
        }

        private void delete(String loginemail, final String assemail) {
            delpb.setVisibility(View.VISIBLE);

            Call<JsonObject> call = apiService.DeleteAssociatedEmail(loginemail, assemail);
            call.enqueue(new Callback<JsonObject>() {
                @Override
                public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {

                    delpb.setVisibility(View.GONE);
                    del.setVisibility(View.VISIBLE);

                    // Retrofit leaves the body null for responses that are not 2xx. In that case
                    // only the button and spinner are restored.
                    String finalJson = response.body() != null ? response.body().toString() : null;
                    if (finalJson != null) {
                        Log.w("APICall", finalJson);
                        JSONObject jsonObject = null;
                        try {
                            jsonObject = new JSONObject(finalJson);
                            // The reply must carry a boolean "error". A missing key throws a
                            // JSONException, which is caught below and logged, and the list is
                            // left unchanged.
                            boolean error = jsonObject.getBoolean("error");
                            if (!error) {
                                // Removes every entry equal to the deleted email, so duplicates
                                // disappear together. Removing through the iterator avoids a
                                // ConcurrentModificationException during the loop.
                                Iterator<String> itr = data.iterator();
                                while (itr.hasNext()) {
                                    if(itr.next().equals(assemail)) {
                                        itr.remove();
                                    }
                                }

                                // Does a full refresh, because the position of every row after a
                                // removed one shifts.
                                notifyDataSetChanged();

                                RefEmailsPref.getInstance(context).RemoveOneEmail(assemail);
                            } else {
                                // When "error" is true, the server's "msg" text is logged.
                                String finalResult = jsonObject.getString("msg");
                                Log.w("LoginError",finalResult);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }

                @Override
                public void onFailure(Call<JsonObject> call, Throwable error) {

                    delpb.setVisibility(View.GONE);
                    del.setVisibility(View.VISIBLE);

                    // The data did not change here, so this only redraws the current rows.
                    notifyDataSetChanged();

                    Log.w("APICallError", error.toString());
                }
            });
        }
    }
}
