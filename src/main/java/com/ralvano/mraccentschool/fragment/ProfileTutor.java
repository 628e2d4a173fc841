/*
 * Shows the signed-in tutor's profile and lets the user edit it: name, password, qualification,
 * about-me text and picture, all read from the user stored by SharedPrefManager. The fields start
 * read-only. Each edit button unlocks one field and shows the shared save/discard bar; discard
 * reloads the stored values, and save checks name and password before posting all four text fields
 * to the server. Picking a gallery image uploads it at once as Base64 JPEG. A successful reply
 * updates the stored user, resets the screen through setViewsData and refreshes the header views
 * given to setHeaderLayout, so that method must be called before any reply arrives.
 */
package com.ralvano.mraccentschool.fragment;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Base64;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.google.gson.JsonObject;
import com.ralvano.mraccentschool.R;
import com.ralvano.mraccentschool.hangman.fragment.BaseFragment;
import com.ralvano.mraccentschool.functional.APIClient;
import com.ralvano.mraccentschool.functional.APIInterface;
import com.ralvano.mraccentschool.functional.SharedPrefManager;
import com.ralvano.mraccentschool.moduleClasses.User;

import java.io.ByteArrayOutputStream;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ProfileTutor extends BaseFragment {

    private View rootView;
    private ImageView backPress,userdp,selectDpbtn,nameeditbtn,aboutmeeditbtn,passwordeditbtn,qualificationeditbtn;
    private TextView nametxt,aboutmetxt,totalwordstxt,followinfo,passwordtxt,refferalcount;
    private TextView appbartxt,hname;
    /**
     * Request code for the gallery pick; onActivityResult handles a result only when its request
     * code equals this value.
     */
    private int PICK_IMAGE_REQUEST = 111;
    /**
     * Content Uri of the last image the user picked; stays null until a pick returns an OK result
     * with data.
     */
    private Uri filePath = null;
    private EditText name,password,aboutme,qualificationEt;
    private Button discard,savep;
    private LinearLayout btnl;
    /**
     * Base64 text of the last picked image; it is set just before the upload and reset to null
     * after a successful save or upload.
     */
    private String picuri;
    /**
     * Receives the header name and picture views, which this fragment does not create. The save
     * reply writes to hname and the upload reply loads into hdp, so both must be set before either
     * reply arrives.
     */
    public void setHeaderLayout(TextView hname , ImageView himage){
        this.hname = hname;
        this.hdp = himage;
    }
    /**
     * Header picture view, set only through setHeaderLayout and reloaded from the new image URL
     * after an upload succeeds.
     */
    ImageView hdp;
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if (args == null) {
            getFragmentManager();
        }
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_tutor_profile, container, false);
        SharedPreferences prefs;
        prefs = getContext().getSharedPreferences("simplifiedcodingsharedprefMrAccentSchoolV36", Context.MODE_PRIVATE);
        String localelangTag = prefs.getString("LanguageTag", "en");
        backPress = rootView.findViewById(R.id.backPress);
        userdp = rootView.findViewById(R.id.userDp);
        appbartxt = rootView.findViewById(R.id.appbartxt);
        selectDpbtn = rootView.findViewById(R.id.selectDp);
        nameeditbtn = rootView.findViewById(R.id.namededitbtn);
        passwordeditbtn = rootView.findViewById(R.id.passwordededitbtn);
        qualificationEt = rootView.findViewById(R.id.qualification);
        qualificationeditbtn = rootView.findViewById(R.id.qualificationeditbtn);
        aboutmeeditbtn = rootView.findViewById(R.id.aboutmeededitbtn);
        totalwordstxt = rootView.findViewById(R.id.totalwordstxt);
        aboutme = rootView.findViewById(R.id.aboutme);
        aboutmetxt = rootView.findViewById(R.id.aboutmetxt);
        name = rootView.findViewById(R.id.name);
        password = rootView.findViewById(R.id.password);
        discard = rootView.findViewById(R.id.discardbtn);
        savep = rootView.findViewById(R.id.savebtn);
        btnl = rootView.findViewById(R.id.btnl);
        nametxt = rootView.findViewById(R.id.nametxt);
        followinfo = rootView.findViewById(R.id.followinfo);
        refferalcount = rootView.findViewById(R.id.refferalcount);
        passwordtxt = rootView.findViewById(R.id.passwordtxt);

        // Runs after every findViewById above because it writes to those views; it puts the screen
        // in its locked, read-only starting state.
        setViewsData();

        // Loads the stored image URL cropped to a circle. A newly picked picture is shown here
        // directly as a bitmap, not reloaded from the URL.
        Glide.with(getContext())
                .load(SharedPrefManager.getInstance(getContext()).getUser().getImageUrl())
                .apply(RequestOptions.circleCropTransform())
                .into(userdp);


        // Pops this fragment off the back stack; the same logic is in onBackPressed.
        backPress.setOnClickListener(view -> {
            if (getFragmentManager() != null) {
                getFragmentManager().popBackStack();
            }
        });
        // Each edit button unlocks only its own field and then hides itself. The save/discard bar
        // is shared, so a save always sends all four fields, including ones that were never
        // unlocked.
        nameeditbtn.setOnClickListener(view -> {
            name.setEnabled(true);
            btnl.setVisibility(View.VISIBLE);
            nameeditbtn.setVisibility(View.GONE);
        });
        // Besides unlocking the field, asks the input method to show the keyboard for the about-me
        // box.
        aboutmeeditbtn.setOnClickListener(view -> {
            aboutme.setEnabled(true);
            btnl.setVisibility(View.VISIBLE);
            aboutmeeditbtn.setVisibility(View.GONE);
            InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.showSoftInput(aboutme, InputMethodManager.SHOW_IMPLICIT);
        });
        passwordeditbtn.setOnClickListener(view -> {
            password.setEnabled(true);
            btnl.setVisibility(View.VISIBLE);
            passwordeditbtn.setVisibility(View.GONE);
        });
        qualificationeditbtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                qualificationEt.setEnabled(true);
                btnl.setVisibility(View.VISIBLE);
                qualificationeditbtn.setVisibility(View.GONE);
            }
        });
        // Discard throws away unsaved edits by reloading the stored user. That also locks the
        // fields again, hides the bar and shows every edit button.
        discard.setOnClickListener(view -> setViewsData());
        selectDpbtn.setOnClickListener(view -> {
            chooseFileFromGalary();
        });


        // Name and password must not be empty. The first empty one gets focus and an error, and
        // nothing is sent. About-me and qualification may be empty.
        savep.setOnClickListener(view -> {
            if (TextUtils.isEmpty(name.getText().toString())) {
                name.requestFocus();
                name.setError("Cannot be empty");
                return;
            }
            if (TextUtils.isEmpty(password.getText().toString())) {
                password.requestFocus();
                password.setError("Cannot be empty");
                return;
            }
            callApiForSaveProfile(name.getText().toString(), password.getText().toString(), aboutme.getText().toString(), qualificationEt.getText().toString());
        });

        followinfo.setOnClickListener(view -> {

        });


        // Limits the about-me text to 50 words and shows how many are left
        aboutme.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count)
            {
                String str = aboutme.getText().toString();
                String[] words = str.split("\\s+");
                // When a 51st word appears, the text is cut from the last occurrence of that
                // word's text to the end, which brings it back to 50 words. setText then writes
                // the trimmed content back into the field.
                if (words.length > 50){
                    aboutme.getText().delete(str.lastIndexOf(words[words.length -1]), str.length());
                    aboutme.setText(aboutme.getText());
                }
                // An empty string splits into a single empty element, which would count as one
                // word, so the empty case is checked first and shows the full 50. Both branches
                // move the cursor to the end.
                if(str.isEmpty()){
                    totalwordstxt.setText(String.valueOf(50)+" words remaining");
                    totalwordstxt.setVisibility(View.VISIBLE);
                    aboutme.setSelection(aboutme.getText().length());
                }else if(words.length<=50){
                    totalwordstxt.setText(String.valueOf(50 - words.length)+" words remaining");
                    totalwordstxt.setVisibility(View.VISIBLE);
                    aboutme.setSelection(aboutme.getText().length());
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,int after) {
            }
            @Override
            public void afterTextChanged(Editable s) {}
        });

        return rootView;
    }

    /**
     * Copies the stored user's name, password, qualification and about-me into the fields and
     * locks them. Hides the save bar and word counter and shows every edit button again. Called on
     * view creation, on discard and after a successful save.
     */
    private void setViewsData() {
        name.setText(SharedPrefManager.getInstance(getContext()).getUser().getName());
        name.setEnabled(false);
        password.setText(SharedPrefManager.getInstance(getContext()).getUser().getPassword());
        password.setEnabled(false);
        qualificationEt.setText(SharedPrefManager.getInstance(getContext()).getUser().getQualification());
        qualificationEt.setEnabled(false);
        aboutme.setText(SharedPrefManager.getInstance(getContext()).getUser().getAboutme());
        aboutme.setEnabled(false);
        btnl.setVisibility(View.GONE);
        nameeditbtn.setVisibility(View.VISIBLE);
        passwordeditbtn.setVisibility(View.VISIBLE);
        qualificationeditbtn.setVisibility(View.VISIBLE);
        aboutmeeditbtn.setVisibility(View.VISIBLE);
        totalwordstxt.setVisibility(View.GONE);

        SharedPreferences prefs = getContext().getSharedPreferences("simplifiedcodingsharedprefMrAccentSchoolV36", Context.MODE_PRIVATE);
        String finfo = prefs.getString("FollowInfo","0");
        followinfo.setText("Followers ("+finfo+")");
        // OR-ing in the underline flag keeps the paint flags the view already has.
        followinfo.setPaintFlags(followinfo.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);

        // The referral count comes from SharedPrefManager, while the follower count above comes
        // from the "FollowInfo" preference, which defaults to "0".
        refferalcount.setText("Refferal Count ("+String.valueOf(SharedPrefManager.getInstance(getContext()).getRefCount()) + ")");
        refferalcount.setPaintFlags(refferalcount.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
    }
    /**
     * Opens a chooser for any image type. The picked item comes back in onActivityResult under
     * PICK_IMAGE_REQUEST.
     */
    private void chooseFileFromGalary() {
        Intent intent = new Intent();
        intent.setType("image/*");
        intent.setAction(Intent.ACTION_PICK);
        startActivityForResult(Intent.createChooser(intent, "Select Image"), PICK_IMAGE_REQUEST);
    }

    /**
     * Compresses the bitmap in memory with the given format and quality (0 to 100) and
     * Base64-encodes the bytes. With Base64.DEFAULT the output text contains line breaks.
     */
    public static String encodeToBase64(Bitmap image, Bitmap.CompressFormat compressFormat, int quality)
    {
        ByteArrayOutputStream byteArrayOS = new ByteArrayOutputStream();
        image.compress(compressFormat, quality, byteArrayOS);
        return Base64.encodeToString(byteArrayOS.toByteArray(), Base64.DEFAULT);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only this fragment's pick request with an OK result is handled; cancelled picks and
        // other request codes do nothing here.
        if (requestCode == PICK_IMAGE_REQUEST && resultCode == Activity.RESULT_OK) {
            if (data == null || data.getData() == null)
                return;
            filePath = data.getData();
            // The picked image is shown first and then sent right away as JPEG at quality 33. Any
            // exception while reading or decoding is only printed, and in that case no upload
            // happens.
            try {
                Bitmap bitmap = MediaStore.Images.Media.getBitmap(getContext().getContentResolver(), filePath);
                userdp.setImageBitmap(bitmap);
                picuri = encodeToBase64(bitmap, Bitmap.CompressFormat.JPEG, 33);
                callApiForAddingProfilePic(picuri);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Shows a progress dialog the user cannot cancel, then posts the stored email along with the
     * given fields. The dialog is closed in both callbacks. A save counts as successful only when
     * the body is JSON whose boolean "error" is false; a null body, "error" true or a parse
     * failure just shows "Try again".
     */
    private void callApiForSaveProfile(String name,String pass,String aboutme,String qualification) {
        final ProgressDialog pd = new ProgressDialog(getContext());
        pd.setMessage("Saving...");
        pd.setCancelable(false);
        pd.show();
        String email = SharedPrefManager.getInstance(getContext()).getUser().getEmail();
        APIInterface apiInterface = APIClient.getClient().create(APIInterface.class);
        Call<JsonObject> jsonObjectCall = apiInterface.SaveProfileQualification(email,name,pass,aboutme,qualification);
        jsonObjectCall.enqueue(new Callback<JsonObject>() {
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                // The screen may be gone by now (left or rotated away): it has no context then.
                if (getContext() == null) return;
                pd.dismiss();
                Log.w("APICall", String.valueOf(response.body()));
                String res = response.body() != null ? response.body().toString() : null;
                if (res != null) {
                    try {
                        JSONObject obj = new JSONObject(res);
                        if (!obj.getBoolean("error")) {
                            // Name, password and about-me are read from the views again when the
                            // reply arrives, while qualification uses the value that was sent.
                            // userLogin then stores the changed user.
                            User preuser = SharedPrefManager.getInstance(getContext()).getUser();
                            preuser.setName(ProfileTutor.this.name.getText().toString());
                            preuser.setPassword(ProfileTutor.this.password.getText().toString());
                            preuser.setAboutme(ProfileTutor.this.aboutme.getText().toString());
                            preuser.setQualification(qualification);
                            SharedPrefManager.getInstance(getContext()).userLogin(preuser);
                            Toast.makeText(getContext(), "Profile successfully saved", Toast.LENGTH_SHORT).show();
                            // hname is the header view from setHeaderLayout; setViewsData then
                            // locks the fields and reloads them from the stored user.
                            hname.setText(preuser.getName());
                            setViewsData();
                            picuri = null;
                        } else {
                            Toast.makeText(getContext(), "Try again", Toast.LENGTH_SHORT).show();
                            Log.w("LoginError", obj.getString("msg"));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        Toast.makeText(getContext(), "Try again", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(getContext(), "Try again", Toast.LENGTH_SHORT).show();
                }
            }
            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                if (getContext() == null) return;
                Toast.makeText(getContext(), "Try again", Toast.LENGTH_SHORT).show();
                pd.dismiss();
                Log.w("APICallError", t.toString());
            }
        });
    }
    /**
     * Posts the Base64 image with the stored email. On success the server's "imageurl" replaces
     * the stored image URL and the header picture is reloaded from it; userdp keeps showing the
     * picked bitmap.
     */
    private void callApiForAddingProfilePic(String img) {
        final ProgressDialog pd = new ProgressDialog(getContext());
        pd.setMessage("Saving...");
        pd.setCancelable(false);
        pd.show();
        String email = SharedPrefManager.getInstance(getContext()).getUser().getEmail();
        APIInterface apiInterface = APIClient.getClient().create(APIInterface.class);
        Call<JsonObject> jsonObjectCall = apiInterface.AddProfilePic(email,img);
        jsonObjectCall.enqueue(new Callback<JsonObject>() {
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                // The screen may be gone by now (left or rotated away): it has no context then.
                if (getContext() == null) return;
                pd.dismiss();
                Log.w("APICall", String.valueOf(response.body()));
                String res = response.body() != null ? response.body().toString() : null;
                if (res != null) {
                    try {
                        JSONObject obj = new JSONObject(res);
                        if (!obj.getBoolean("error")) {
                            User preuser = SharedPrefManager.getInstance(getContext()).getUser();
                            preuser.setImageUrl(obj.getString("imageurl"));
                            SharedPrefManager.getInstance(getContext()).userLogin(preuser);
                            Toast.makeText(getContext(), "Profile picture successfully added", Toast.LENGTH_SHORT).show();
                            Glide.with(getContext())
                                    .load(preuser.getImageUrl())
                                    .apply(RequestOptions.circleCropTransform())
                                    .into(hdp);
                            picuri = null;
                        } else {
                            Toast.makeText(getContext(), "Try again", Toast.LENGTH_SHORT).show();
                            Log.w("LoginError", obj.getString("msg"));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        Toast.makeText(getContext(), "Try again", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(getContext(), "Try again", Toast.LENGTH_SHORT).show();
                }
            }
            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                if (getContext() == null) return;
                Toast.makeText(getContext(), "Try again", Toast.LENGTH_SHORT).show();
                pd.dismiss();
                Log.w("APICallError", t.toString());
            }
        });
    }
    /**
     * Same as the back arrow: pops this fragment if a fragment manager is attached.
     */
    @Override
    public void onBackPressed() {
        if (getFragmentManager() != null) {
            getFragmentManager().popBackStack();
        }
    }
}
