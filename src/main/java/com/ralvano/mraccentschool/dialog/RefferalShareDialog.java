/*
 * Lets the logged-in user share a referral code in one of two ways. One is a plain-text message
 * sent through any app that accepts shared text. The other is an HTML email to a single address
 * typed into the dialog. The constructor reads the user's referral id and name from stored
 * preferences once, and both buttons reuse those values. The email path validates the address,
 * builds the body with getContent and hands it to the system chooser.
 */
package com.ralvano.mraccentschool.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.util.Patterns;
import android.widget.Button;
import android.widget.EditText;

import androidx.annotation.NonNull;

import com.ralvano.mraccentschool.R;
import com.ralvano.mraccentschool.functional.APIClient;
import com.ralvano.mraccentschool.functional.SharedPrefManager;

public class RefferalShareDialog extends Dialog {
    /**
     * The context the dialog was built with; both share paths start their chooser activity from
     * it.
     */
    Context ctx;
    private Button sendEmailBtn, sendPlainTextBtn;
    private EditText emailEt;
    /**
     * The empty defaults are always overwritten in the constructor by the stored user's values.
     */
    private  String refId="";
    private  String name="";
    public RefferalShareDialog(@NonNull Context context) {
        super(context);
        this.ctx = context;
         // Both values are read when the dialog is constructed, so a change to the stored user
         // afterwards is not reflected. A stored user must exist.
         refId = SharedPrefManager.getInstance(ctx).getUser().getRefid();
         name = SharedPrefManager.getInstance(ctx).getUser().getName();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // findViewById returns views only after setContentView has inflated the layout, so the
        // lookups must follow it.
        setContentView(R.layout.dialog_refferalshare);
        sendEmailBtn = (Button)findViewById(R.id.sendEmailBtn);
        sendPlainTextBtn = (Button)findViewById(R.id.sendPlainTextBtn);
        emailEt = (EditText)findViewById(R.id.emailEt);
        // Builds a text message by concatenating the user's name and referral id, and sends it as
        // ACTION_SEND with type text/plain and a "Referral" subject.
        sendPlainTextBtn.setOnClickListener(view -> {
            String shareBody = "Hey! I'm "+name+". Check out this amazing app at: play.google.com/store/apps/details?id=com.ralvano.mraccentschool \n" +
                    "And use this referral number while signup:"+refId;
            Intent sharingIntent = new Intent();
            sharingIntent.setAction(Intent.ACTION_SEND);
            sharingIntent.putExtra(Intent.EXTRA_TEXT, shareBody);
            sharingIntent.putExtra(Intent.EXTRA_SUBJECT, "Referral");
            sharingIntent.setType("text/plain");
            // createChooser shows the app picker every time, even when the user has set a default
            // app for sharing text.
            ctx.startActivity(Intent.createChooser(sharingIntent, "Mr.Accent School"));
        });

        sendEmailBtn.setOnClickListener(view -> {
            if(TextUtils.isEmpty(emailEt.getText().toString())){
                emailEt.setError("Type Recipient Email ID");
                emailEt.requestFocus();
                return;
            }else{
                if(!Patterns.EMAIL_ADDRESS.matcher(emailEt.getText().toString()).matches()){
                    emailEt.setError("Type Valid Email ID");
                    emailEt.requestFocus();
                    return;
                }else{
                    shareIntent(emailEt.getText().toString());
                }
            }
        });
    }

    /**
     * Sends the referral email through any app that handles ACTION_SEND. The recipient address
     * goes into EXTRA_EMAIL, which must be a String array.
     */
    private void shareIntent(String emailAddress){
        /* Create the Intent */
        final Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);

        /* Fill it with Data */
        emailIntent.setType("text/html");

        emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[]{emailAddress});
        emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, "Refferals");
        // Html.fromHtml turns the markup into styled Spanned text, so the receiving app gets
        // formatted content rather than raw HTML tags.
        emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, Html.fromHtml(getContent(refId,name)));

        /* Send it off to the Activity-Chooser */
        ctx.startActivity(Intent.createChooser(emailIntent, "Email:"));
    }

    /**
     * Returns a complete HTML document. The referral code goes into the large heading, inside
     * quotes, and the sender name is the last line of the sign-off. The logo image URL is built
     * from APIClient.getBaseUrl() followed by a fixed path, so it follows whatever server base the
     * client is set to.
     */
    private String getContent(String refferalCode, String senderName){
        return "<html>\n" +
                "<head>\n" +
                "<meta name=\"viewport\" content=\"width=device-width, initial-scale=1\">\n" +
                "<style>\n" +
                "html,\n" +
                "  body{\n" +
                "    width:100%;\n" +
                "    overflow-x:hidden;\n" +
                "  }\n" +
                "</style>\n" +
                "</head>\n" +
                "<body style=\" margin: 0;" +
                "font-family: Helvetica, sans-serif;" +
                "\">\n" +
                "\n" +
                "<div style=\"width:100%;overflow: hidden;background-color: #f1f1f1;padding: 20px 10px;\">\n" +
                "  <a href=\"#default\" style=\"color: black;text-align: center;text-decoration: none;font-size: 18px; line-height: 25px;border-radius: 4px;\"><img style=\"padding-left:5%;padding-top:2%;float:left;width:15%\" src=\"" + APIClient.getBaseUrl() + "mraccentsnrschool/emailimg/Logo.png\"></a>\n" +
                "  <div style=\"padding-right:10%; float:right;margin-top:7%\">\n" +
                "    \n" +
                "    <a style=\"font-weight:bold;color: black;text-align: center;padding: 12px;text-decoration: none;font-size: 1em; line-height: 25px;border-radius: 4px;\" href=\"#about\">Visit Our Website</a>\n" +
                "  </div>\n" +
                "</div>\n" +
                "\n" +
                "<div style=\"padding-bottom: 5%;padding-top:5%;padding-left:10%;padding-right:10%\">\n" +
                "  <h3>Dear Friend,</h3>\n" +
                "  <p style=\"text-align:justify\">\n" +
                "  I am glad to tell you that I am using an English Teaching App called, 'Mr. Accent School' that teaches me how to speak English from my favorite tutor by giving me the ability to practice my spoken English. My mistakes are corrected and I now feel strongly that I am able to learn spoken English the fastest way possible.\n" +
                "  <br><br>\n" +
                "  Not just that, my tutor sends me assignments and I can complete them at my pace and on my convenient time from home without travel. The accent is corrected such that I will speak like an internationally acceptable accent with all pronunciations duly corrected. \n" +
                "  <br><br>\n" +
                "  The App is built by Sample Technologies, USA and currently following Apps are also available for all family members:\n" +
                "  <br><br>\n" +
                "  1- Mr. Accent Junior: teaches spoken English to children from 2 to six years of age, it is free\n" +
                "  <br>\n" +
                "  2- Mr. Accent Senior, teaches spoken English to people from 6 years of age to grown-ups\n" +
                "  <br>\n" +
                "  3- Mr. Accent School: this App teaches English using an online tutor. The tutor and student may be anywhere in the world and yet they can learn as if they were in the same room. This saves a huge cost to the learning public. This App has a cost of $5 per download but you may get it free of cost just by letting your friends know about it, just like I did.\n" +
                "  <br><br>\n" +
                "  Please enjoy these wonderful Apps and learn to speak English like a pro in almost no time.\n" +
                "  <br><br>\n" +
                "  <h1>Sign up using my refferal code : \""+refferalCode+"\"</h1>\n" +
                "  <br>\n" +
                "  <a style=\"font-weight:bold;background-color: #0B516A;color: white;text-align: center;padding: 12px;text-decoration: none;font-size: 1em; line-height: 25px;border-radius: 4px;\"  href=\"https://play.google.com/store/apps/details?id=com.ralvano.mraccentschool\">Install Mr. Accent School</a>\n" +
                "\n" +
                "  <br>\n" +
                "  <br>\n" +
                "  <br>\n" +
                "  With my best regards,\n" +
                "  <br>\n" +
                "  Your friend,\n" +
                "  <br>\n" +
                "  "+senderName+"\n" +
                "\n" +
                "</p>\n" +
                "\n" +
                "</div>\n" +
                "<div style=\"width:100%;overflow: hidden;background-color: #0B516A;padding: 20px 0px;\">\n" +
                "  \n" +
                "\t<div style=\"padding-right:10%; text-align:center;margin-top:2%\">\n" +
                "    <a style=\"font-weight:bold; display:inline-block;color: white;text-align: center;padding-right: 10%;text-decoration: none;font-size: 14px; line-height: 25px;border-radius: 4px;\" href=\"#home\">+15550100</a>\n" +
                "\t<a style=\"font-weight:bold;display:inline-block;color: white;text-align: center;text-decoration: none;font-size: 14px; line-height: 25px;border-radius: 4px;\" href=\"#home\">contact@mail.example</a>\n" +
                "\t</div>\n" +
                "    \n" +
                "  </div>\n" +
                "</div>\n" +
                "\n" +
                "\n" +
                "</body>\n" +
                "</html>\n";
    }
}
