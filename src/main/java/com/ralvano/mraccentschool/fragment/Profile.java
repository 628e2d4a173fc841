/*
 * Shows and edits the signed-in user's profile: name, password, about-me text and picture, plus
 * following and referral counts. On view creation, setViewsData fills locked fields from the user
 * held by SharedPrefManager, and each edit icon unlocks its field and reveals the save/discard
 * row. Discard only reloads the stored values, while save checks that name and password are not
 * empty, sends all three texts to the server through Retrofit and, on a success reply, writes them
 * into the stored user, updates the header name and locks the form again. Picking a gallery image
 * shows it, encodes it as Base64 JPEG and uploads it at once; on success the returned image URL is
 * stored and the header picture reloaded. The header views come from the caller through
 * setHeaderLayout and are written by both upload callbacks.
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
import android.text.InputFilter;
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

/**
 * Every view field is bound in onCreateView, so setViewsData and the callbacks below depend on
 * that having run first.
 */
public class Profile extends BaseFragment {
    private View rootView;
    SharedPreferences sharedPreferences;

    /**
     * Request code passed to startActivityForResult; onActivityResult ignores any result that does
     * not carry this value.
     */
    private int PICK_IMAGE_REQUEST=111;
    /**
     * Uri of the last image picked in the gallery, set only when a pick returns RESULT_OK with
     * data.
     */
    private Uri filePath=null;
    /**
     * Base64 text of the last picked image; it is reset to null after a successful upload or
     * profile save.
     */
    private String picuri=null;
    /**
     * Shared by setCharLimit and removeFilter, so removeFilter only clears filters while
     * setCharLimit's filter is still recorded here.
     */
    private InputFilter filter; // Character Moderation

    //Editor
    SharedPreferences.Editor editor;

    //Buttons
    private Button discard,savep;

    //Images
    private ImageView backPress,userdp,selectDpbtn,nameeditbtn,aboutmeeditbtn,passwordeditbtn;

    //Edittext
    private EditText name,aboutme,password;

    //TextViews
    TextView refferalcount,appbartxt,totalwordstxt,nametxt,aboutmetxt,passwordtxt,followinfo;

    //Header
    TextView hname;
    /**
     * Header name and picture views supplied through setHeaderLayout; the save and upload
     * callbacks write into them after a success reply.
     */
    ImageView hdp;

    //layout
    private LinearLayout btnl;

    //Layout
    LinearLayout linearLayout;

    public Profile(){
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() == null) {
            getFragmentManager();
        }
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_profile, container, false);

        // The same preferences file is opened again in setViewsData to read the following count.
        sharedPreferences = getContext().getSharedPreferences("simplifiedcodingsharedprefMrAccentSchoolV36", Context.MODE_PRIVATE);
        editor = sharedPreferences.edit();
        sharedPreferences.getString("LanguageTag", "en");


        //Find Views
        backPress = (ImageView) rootView.findViewById(R.id.backPress);
        linearLayout = (LinearLayout) rootView.findViewById(R.id.linm);
        userdp = (ImageView) rootView.findViewById(R.id.userDp);
        appbartxt = (TextView) rootView.findViewById(R.id.appbartxt);
        selectDpbtn = (ImageView) rootView.findViewById(R.id.selectDp);
        nameeditbtn = (ImageView) rootView.findViewById(R.id.namededitbtn);
        aboutmeeditbtn = (ImageView) rootView.findViewById(R.id.aboutmeededitbtn);
        aboutme = (EditText) rootView.findViewById(R.id.aboutme);
        aboutmetxt = (TextView) rootView.findViewById(R.id.aboutmetxt);
        passwordeditbtn = (ImageView) rootView.findViewById(R.id.passwordededitbtn);
        totalwordstxt = (TextView) rootView.findViewById(R.id.totalwordstxt);
        name = (EditText) rootView.findViewById(R.id.name);
        password = (EditText) rootView.findViewById(R.id.password);
        followinfo = (TextView) rootView.findViewById(R.id.followinfo);
        refferalcount = (TextView) rootView.findViewById(R.id.refferalcount);
        discard = (Button) rootView.findViewById(R.id.discardbtn);
        savep = (Button) rootView.findViewById(R.id.savebtn);
        btnl = (LinearLayout) rootView.findViewById(R.id.btnl);
        nametxt = (TextView) rootView.findViewById(R.id.nametxt);
        passwordtxt = (TextView) rootView.findViewById(R.id.passwordtxt);

        // Runs before any listener is attached, so the form starts filled with stored values,
        // every field disabled and the save/discard row hidden.
        setViewsData();

        // The stored image URL is loaded with a circle crop, the same transform used for the
        // header picture after an upload.
        Glide.with(getContext())
                .load(SharedPrefManager.getInstance(getContext()).getUser().getImageUrl())
                .apply(RequestOptions.circleCropTransform())
                .into(userdp);

        //Back Press
        backPress.setOnClickListener(v -> {
                // The fragment manager is null when the fragment is not attached, so the pop is
                // skipped then.
                if(this.getFragmentManager() != null){
                    this.getFragmentManager().popBackStack();
                }
        });


        //Edit button pressed
        nameeditbtn.setOnClickListener(v -> {
                // The edit icon hides itself so the field cannot be unlocked twice; setViewsData
                // is what shows it again.
                name.setEnabled(true);
                btnl.setVisibility(View.VISIBLE);
                nameeditbtn.setVisibility(View.GONE);
        });

        //Edit button pressed
        passwordeditbtn.setOnClickListener(v -> {
                password.setEnabled(true);
                btnl.setVisibility(View.VISIBLE);
                passwordeditbtn.setVisibility(View.GONE);
        });

        //Edit button pressed
        aboutmeeditbtn.setOnClickListener(v -> {
            aboutme.setEnabled(true);
            btnl.setVisibility(View.VISIBLE);
            aboutmeeditbtn.setVisibility(View.GONE);
            InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            // SHOW_IMPLICIT only asks for the keyboard; the system may decline to show it.
            imm.showSoftInput(aboutme, InputMethodManager.SHOW_IMPLICIT);
        });

        //Discard button pressed
        discard.setOnClickListener(v -> {
                // Reloads every field from the stored user, so all unsaved edits are dropped, not
                // just those in one field.
                setViewsData();
        });

        //choose dp
        selectDpbtn.setOnClickListener(v ->
        {
                chooseFileFromGalary();
        });

        //save button pressed
        savep.setOnClickListener(v ->
        {
                // Name is checked before password, so when both are empty only the name field gets
                // focus and the error.
                if(TextUtils.isEmpty(name.getText().toString()))
                {
                    name.requestFocus();
                    name.setError("Cannot be empty");
                    return;
                }

                if(TextUtils.isEmpty(password.getText().toString()))
                {
                    password.requestFocus();
                    password.setError("Cannot be empty");
                    return;
                }

                // About-me text is sent even when empty; only name and password are required.
                callApiForSaveProfile(name.getText().toString(),password.getText().toString(),aboutme.getText().toString());
        });

        //followinfo textview pressed
        followinfo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                }
        });

        //about me textview changed text
        aboutme.addTextChangedListener(new TextWatcher() {

            public void afterTextChanged(Editable s) {
            }

            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {
            }

            // Re-counts words on every change and trims the text back to 50 words when it goes
            // over.
            public void onTextChanged(CharSequence s, int start,
                                      int before, int count) {
                String text = aboutme.getText().toString();

                // Splitting on runs of whitespace means several spaces between two words still
                // count as one gap; an empty text gives one empty element, which the empty branch
                // below handles.
                String[] words = text.split("\\s+");

                int maxWords = 50;

                // With 51 words, the range from the start of the last word to the end of the text
                // is deleted, leaving 50; the delete and the setText both change the text again,
                // so this method runs again with the shorter text.
                if (words.length > maxWords) {
                    aboutme.getText().delete(text.lastIndexOf(words[words.length - 1]), text.length());
                    aboutme.setText(aboutme.getText());
                }

                // Empty text is tested first because splitting it yields a length of 1, which
                // would otherwise show 49 remaining.
                if (text.isEmpty()) {
                    totalwordstxt.setText(String.valueOf(maxWords) + " words remaining");
                    totalwordstxt.setVisibility(View.VISIBLE);
                    aboutme.setSelection(aboutme.getText().length());
                }else if(words.length <= maxWords){
                    // For example, "hello there world" splits into 3 words and shows "47 words
                    // remaining".
                    totalwordstxt.setText(String.valueOf(maxWords-words.length) + " words remaining");
                    totalwordstxt.setVisibility(View.VISIBLE);
                    // the cursor stays just after what was typed, wherever that was
                    aboutme.setSelection(start + count);
                }
            }
        });
        return rootView;
    }

    // Character Moderation
    private void setCharLimit(EditText et, int max) {
        // setFilters replaces any filters the field already had with this single length limit.
        filter = new InputFilter.LengthFilter(max);
        et.setFilters(new InputFilter[]{filter});
    }

    // Character Moderation
    private void removeFilter(EditText et) {
        if (filter != null) {
            // An empty array removes all filters from the field, not just the one set by
            // setCharLimit.
            et.setFilters(new InputFilter[0]);
            filter = null;
        }
    }

    /**
     * Called by the host so this screen can update the header name and picture after a save or
     * upload.
     */
    public void setHeaderLayout(TextView hname, ImageView hdp)
    {
        this.hname = hname;
        this.hdp = hdp;
    }

    //set up views according to value declared
    private void setViewsData()
    {
        // Each field is refilled from the stored user and disabled, which is how both the first
        // load and discard return to the saved state.
        name.setText(SharedPrefManager.getInstance(getContext()).getUser().getName());
        name.setEnabled(false);
        password.setText(SharedPrefManager.getInstance(getContext()).getUser().getPassword());
        password.setEnabled(false);
        aboutme.setText(SharedPrefManager.getInstance(getContext()).getUser().getAboutme());
        aboutme.setEnabled(false);

        //button hide
        btnl.setVisibility(View.GONE);

        //make image button visible
        nameeditbtn.setVisibility(View.VISIBLE);
        passwordeditbtn.setVisibility(View.VISIBLE);
        aboutmeeditbtn.setVisibility(View.VISIBLE);

        //texview word remaining
        totalwordstxt.setVisibility(View.GONE);

        // The following count comes from the "FollowInfo" key, defaulting to "0" when it was never
        // written.
        SharedPreferences sharedPreferences = getContext().getSharedPreferences("simplifiedcodingsharedprefMrAccentSchoolV36", Context.MODE_PRIVATE);
        String text = sharedPreferences.getString("FollowInfo","0");
        followinfo.setText("Following (" + text + ")");
        // OR-ing the underline flag into the current flags keeps the flags the view already has.
        followinfo.setPaintFlags(followinfo.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);

        // The referral count is read from SharedPrefManager each time the views are reset, so it
        // reflects the latest stored value.
        refferalcount.setText("Refferal Count ("+String.valueOf(SharedPrefManager.getInstance(getContext()).getRefCount())+")");
        refferalcount.setPaintFlags(refferalcount.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
    }

    private void chooseFileFromGalary()
    {
        Intent i=new Intent();
        i.setType("image/*");
        i.setAction(Intent.ACTION_PICK);
        startActivityForResult(Intent.createChooser(i,"Select Image"),PICK_IMAGE_REQUEST);
    }

    /**
     * Compresses the bitmap in memory and Base64-encodes the bytes; Base64.DEFAULT wraps the
     * output with line breaks.
     */
    public static String encodeToBase64(Bitmap image, Bitmap.CompressFormat compressFormat, int quality) {
        ByteArrayOutputStream byteArrayOS = new ByteArrayOutputStream();
        image.compress(compressFormat, quality, byteArrayOS);
        return Base64.encodeToString(byteArrayOS.toByteArray(), Base64.DEFAULT);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful pick with a non-null Uri is handled; a cancelled pick leaves the
        // current picture and picuri as they were.
        if(requestCode==PICK_IMAGE_REQUEST && resultCode== Activity.RESULT_OK && data!=null && data.getData()!=null)
        {
            filePath=data.getData();
            try {
                // The full image is decoded from the content resolver; if this fails, the
                // exception is printed and no upload starts.
                Bitmap bitmap= MediaStore.Images.Media.getBitmap(getContext().getContentResolver(),filePath);
                userdp.setImageBitmap(bitmap);
                // JPEG quality 33 keeps the encoded text small before it is sent to the server.
                picuri = encodeToBase64(bitmap, Bitmap.CompressFormat.JPEG, 33);
                callApiForAddingProfilePic(picuri);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    //Api Calling
    private  void callApiForAddingProfilePic(String image)
    {
        // The dialog cannot be cancelled by the user, so it stays until one of the callbacks
        // dismisses it.
        ProgressDialog pd=new ProgressDialog(this.getContext());
        pd.setMessage("Saving...");
        pd.setCancelable(false);
        pd.show();
        APIInterface apiInterface= APIClient.getClient().create(APIInterface.class);
        // The picture is linked to the account by the stored user's email.
        Call<JsonObject> call=apiInterface.AddProfilePic(SharedPrefManager.getInstance(this.getContext()).getUser().getEmail(),image);
        call.enqueue(new Callback<JsonObject>() {
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                // The screen may be gone by now (left or rotated away): it has no context then.
                if (getContext() == null) return;
                pd.dismiss();
                // A null body, as on an unsuccessful HTTP reply, leads to the "Try again" branch
                // below.
                String s=response.body()!=null ? response.body().toString() : null;
                Log.w("APICall",String.valueOf(s));
                if(s!=null)
                {
                    try{
                        JSONObject obj=new JSONObject(s);
                        // A missing "error" or "imageurl" key throws JSONException, which is
                        // caught below and also shows "Try again".
                        if (!obj.getBoolean("error"))
                        {
                            User user = SharedPrefManager.getInstance(getContext()).getUser();
                            user.setImageUrl(obj.getString("imageurl"));
                            // userLogin stores the updated user, so later reads through getUser
                            // see the new image URL.
                            SharedPrefManager.getInstance(getContext()).userLogin(user);
                            Toast.makeText(getContext(), "Profile picture successfully added", Toast.LENGTH_SHORT).show();

                            //updating header
                            Glide.with(getContext())
                                    .load(user.getImageUrl())
                                    .apply(RequestOptions.circleCropTransform())
                                    .into(hdp);

                            // The upload has finished, so the encoded image is no longer kept.
                            picuri = null;

                        }else{
                            Toast.makeText(getContext(), "Try again", Toast.LENGTH_SHORT).show();
                            Log.w("LoginError",obj.getString("msg"));
                        }
                    }catch (JSONException e)
                    {
                        e.printStackTrace();
                        Toast.makeText(getContext(), "Try again", Toast.LENGTH_SHORT).show();
                    }
                }
                else
                {
                    Toast.makeText(getContext(), "Try again", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                // Without a context no toast can be shown, so the callback returns early.
                if (getContext() == null) return;
                Toast.makeText(getContext(), "Try again", Toast.LENGTH_SHORT).show();
                pd.dismiss();
                Log.w("APICallError",t.toString());
            }
        });
    }

    //Save Profile
    private  void callApiForSaveProfile(String name,String password,String aboutme)
    {
        ProgressDialog pd=new ProgressDialog(this.getContext());
        pd.setMessage("Saving...");
        pd.setCancelable(false);
        pd.show();
        APIInterface apiInterface= APIClient.getClient().create(APIInterface.class);
        // Like the picture upload, the profile is keyed by the stored user's email; name, password
        // and about-me are sent as given by the save button.
        Call<JsonObject> call=apiInterface.SaveProfile(SharedPrefManager.getInstance(this.getContext()).getUser().getEmail(),name,password,aboutme);
        call.enqueue(new Callback<JsonObject>() {
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                // The screen may be gone by now (left or rotated away): it has no context then.
                if (getContext() == null) return;
                pd.dismiss();
                String s=response.body()!=null ? response.body().toString() : null;
                Log.w("APICall",String.valueOf(s));
                if(s!=null)
                {
                    try{
                        JSONObject obj=new JSONObject(s);
                        if (!obj.getBoolean("error"))
                        {
                            User user = SharedPrefManager.getInstance(getContext()).getUser();
                            // The stored user takes the text the fields hold when the reply
                            // arrives, read through Profile.this because the method parameters
                            // share these names.
                            user.setName(Profile.this.name.getText().toString());
                            user.setPassword(Profile.this.password.getText().toString());
                            user.setAboutme(Profile.this.aboutme.getText().toString());
                            SharedPrefManager.getInstance(getContext()).userLogin(user);
                            Toast.makeText(getContext(), "Profile successfully saved", Toast.LENGTH_SHORT).show();

                            //updating header
                            hname.setText(user.getName());


                            // Locks the fields again and hides the save/discard row, now showing
                            // the values just stored.
                            setViewsData();
                            picuri = null;

                        }else{
                            Toast.makeText(getContext(), "Try again", Toast.LENGTH_SHORT).show();
                            Log.w("LoginError",obj.getString("msg"));
                        }
                    }catch (JSONException e)
                    {
                        e.printStackTrace();
                        Toast.makeText(getContext(), "Try again", Toast.LENGTH_SHORT).show();
                    }
                }
                else
                {
                    Toast.makeText(getContext(), "Try again", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                if (getContext() == null) return;
                Toast.makeText(getContext(), "Try again", Toast.LENGTH_SHORT).show();
                pd.dismiss();
                Log.w("APICallError",t.toString());
            }
        });
    }



    @Override
    public void onBackPressed() {
        // Same back behaviour as the toolbar back icon: the back stack is popped only while a
        // fragment manager exists.
        if(this.getFragmentManager() != null){
            this.getFragmentManager().popBackStack();
        }
    }
}
