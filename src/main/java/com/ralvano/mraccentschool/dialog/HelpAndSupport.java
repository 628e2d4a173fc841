/*
 * Shows a help dialog where the user types a message to the admin. Submit rejects an empty
 * message; otherwise it hides the keyboard and starts the sendMsgToAdmin task. That task posts the
 * message, with the stored user's email and name, to send_msg_to_admin.php and reads back the
 * whole reply as text. A reply of "1" swaps the input area for a done image and response text. A
 * reply of "0", or no reply because of an I/O error, shows a retry toast.
 */
package com.ralvano.mraccentschool.dialog;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;

import com.ralvano.mraccentschool.R;
import com.ralvano.mraccentschool.functional.APIClient;
import com.ralvano.mraccentschool.functional.SharedPrefManager;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;

public class HelpAndSupport extends Dialog {

    private ScrollView mainlayout;
    private Animation animationenter;
    private EditText msgbox;
    private Button submit;
    TextView response;
    LinearLayout linearLayout;
    ImageView done;
    TextView feedbacktxt;




    public HelpAndSupport(@NonNull Context context) {
        super(context);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialogue_helpandsupport);
        animationenter = AnimationUtils.loadAnimation(getContext(), R.anim.pop_enter);
        getContext().getSharedPreferences("simplifiedcodingsharedprefMrAccentSchoolV36", Context.MODE_PRIVATE);

        msgbox = (EditText) findViewById(R.id.msgbox);
        submit = (Button) findViewById(R.id.submitbtn);
        response = (TextView) findViewById(R.id.response);
        // The confirmation text and done image start hidden and are shown only after a "1" reply.
        response.setVisibility(View.GONE);
        linearLayout = (LinearLayout)findViewById(R.id.l1);
        done = (ImageView)findViewById(R.id.done);
        done.setVisibility(View.GONE);
        feedbacktxt = (TextView)findViewById(R.id.feedbacktxt);

        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (TextUtils.isEmpty(msgbox.getText().toString())) {
                    msgbox.setError(getContext().getString(R.string.type_something));
                    msgbox.requestFocus();
                    return;
                } else {
                    // The message becomes params[0] in doInBackground, which is the only element
                    // read there.
                    String[] param = {msgbox.getText().toString()};
                    new sendMsgToAdmin().execute(param);

                    // hide the keyboard
                    InputMethodManager inputManager = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                    inputManager.hideSoftInputFromWindow(msgbox.getWindowToken(), 0);
                }
            }
        });

        mainlayout = (ScrollView) findViewById(R.id.mainlayout);
        // The entry animation runs on the scroll container once the views are bound.
        mainlayout.startAnimation(animationenter);
    }




    /**
     * An inner, non-static class, so onPostExecute can reach the dialog's views and context
     * directly.
     */
    public class sendMsgToAdmin extends AsyncTask<String, Void, String> {
        ProgressDialog progressDialog;
        @Override
        protected void onPreExecute() {
            // Shown on the UI thread before the request starts and not cancellable. onPostExecute
            // dismisses it whatever the outcome.
            progressDialog = new ProgressDialog(getContext());
            progressDialog.setMessage(getContext().getString(R.string.please_wait));
            progressDialog.setCancelable(false);
            progressDialog.show();
        }
        @Override
        protected String doInBackground(String... params) {
            try {
                URL url = new URL(APIClient.getBaseUrl() + "api/send_msg_to_admin.php");
                HttpURLConnection httpURLConnection = (HttpURLConnection) url.openConnection();
                httpURLConnection.setRequestMethod("POST");
                httpURLConnection.setDoOutput(true);
                httpURLConnection.setDoInput(true);
                OutputStream outputStream = httpURLConnection.getOutputStream();
                BufferedWriter bufferedWriter = new BufferedWriter(new OutputStreamWriter(outputStream, "UTF-8"));
                // Builds a form-urlencoded body with each name and value encoded. An "&" or "="
                // typed in the message therefore stays inside the msg value and does not split the
                // fields.
                String data = URLEncoder.encode("email", "UTF-8") + "=" + URLEncoder.encode(SharedPrefManager.getInstance(getContext()).getUser().getEmail(), "UTF-8") + "&" +
                        URLEncoder.encode("name", "UTF-8") + "=" + URLEncoder.encode(SharedPrefManager.getInstance(getContext()).getUser().getName(), "UTF-8") + "&" +
                        URLEncoder.encode("msg", "UTF-8") + "=" + URLEncoder.encode(params[0], "UTF-8");
                bufferedWriter.write(data);
                bufferedWriter.flush();
                bufferedWriter.close();
                outputStream.close();
                InputStream inputStream = httpURLConnection.getInputStream();
                BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream, "UTF-8"));
                String response = "";
                String line = "";
                // readLine drops line breaks, so a reply of "1" followed by a newline becomes
                // exactly "1" and passes the equality check below.
                while ((line = bufferedReader.readLine()) != null) {
                    response += line;
                }
                bufferedReader.close();
                inputStream.close();
                httpURLConnection.disconnect();
                return response;
            } catch (MalformedURLException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }

            // Reached only after an exception, and onPostExecute treats it the same as a "0"
            // reply.
            return null;
        }

        @Override
        protected void onPostExecute(String s) {
            progressDialog.dismiss();
            // Only the exact strings "0" and "1" are handled. Any other reply dismisses the
            // progress dialog and changes nothing else.
            if (s == null || s.equals("0")) {
                Toast.makeText(getContext(), getContext().getString(R.string.try_again), Toast.LENGTH_SHORT).show();



            } else if (s.equals("1")) {
                Toast.makeText(getContext(), getContext().getString(R.string.msg_sent), Toast.LENGTH_SHORT).show();
                // Hides the input area so the same message cannot be submitted again from this
                // dialog, then shows the done image and response text.
                linearLayout.setVisibility(View.GONE);
                done.setImageResource(R.drawable.done);
                response.setVisibility(View.VISIBLE);

                done.setVisibility(View.VISIBLE);

            }
        }
    }
}
