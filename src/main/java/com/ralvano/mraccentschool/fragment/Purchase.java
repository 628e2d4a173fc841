/*
 * Sells the pro upgrade through the Play Billing library and records the purchase on the app's
 * server. Tapping purchase builds a BillingClient and connects. When setup succeeds the one in-app
 * SKU is queried, its details response launches the billing flow, and onPurchasesUpdated stores
 * the order ID and token in shared preferences before posting them. If the server accepts them,
 * the stored purchase is cleared, the user is marked pro and the app restarts at SplashActivity.
 * Any failure shows the resubmit layout, whose save button posts the stored values again. The same
 * keys decide which layout appears when the screen opens.
 */
package com.ralvano.mraccentschool.fragment;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.google.gson.JsonObject;
import com.ralvano.mraccentschool.R;
import com.ralvano.mraccentschool.hangman.fragment.BaseFragment;
import com.ralvano.mraccentschool.activity.SplashActivity;
import com.ralvano.mraccentschool.functional.APIClient;
import com.ralvano.mraccentschool.functional.APIInterface;
import com.ralvano.mraccentschool.functional.SharedPrefManager;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class Purchase extends BaseFragment implements PurchasesUpdatedListener, BillingClientStateListener, SkuDetailsResponseListener {
    private View rootView;
    private ImageView backPress;
    private Button purchase,save;
    /**
     * A new client is built on each purchase tap; the billing callbacks use whichever client was
     * built last.
     */
    private BillingClient billingClient;
    /**
     * Only one of the two is visible at a time: submitserverLayout offers to resubmit a stored
     * purchase, and purchaseLayout holds the purchase button.
     */
    private LinearLayout submitserverLayout,purchaseLayout;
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
        rootView = inflater.inflate(R.layout.fragment_purchase, container, false);
        SharedPreferences prefs;
        prefs = getContext().getSharedPreferences("simplifiedcodingsharedprefMrAccentSchoolV36", Context.MODE_PRIVATE);
        String localelangTag = prefs.getString("LanguageTag", "en");

        backPress = rootView.findViewById(R.id.backPress);
        purchase = rootView.findViewById(R.id.purchase);
        save = rootView.findViewById(R.id.save);
        submitserverLayout = rootView.findViewById(R.id.submitserverLayout);
        purchaseLayout = rootView.findViewById(R.id.purchaselayout);

        // A purchase that was made but not yet saved on the server can be resubmitted
        if(!prefs.getBoolean("PurchaseSubmitted",false) && !prefs.getString("PurchaseOrderID","").isEmpty() && !prefs.getString("PurchaseToken","").isEmpty()){
            submitserverLayout.setVisibility(View.VISIBLE);
            purchaseLayout.setVisibility(View.GONE);
        }else {
            submitserverLayout.setVisibility(View.GONE);
            purchaseLayout.setVisibility(View.VISIBLE);
        }

        backPress.setOnClickListener((view) -> {
            if (getFragmentManager() != null) {
                getFragmentManager().popBackStack();
            }
        });

        purchase.setOnClickListener((view)->{
            // setListener sends purchase results to onPurchasesUpdated, and startConnection(this)
            // sends the setup result to onBillingSetupFinished.
            billingClient = BillingClient.newBuilder(getActivity()).enablePendingPurchases().setListener(this).build();
            billingClient.startConnection(this);
        });
        save.setOnClickListener((view)->{
            // Resubmits the order ID and token saved by onPurchasesUpdated, read from the
            // preferences object taken when the view was created.
            callApiForSave(prefs.getString("PurchaseOrderID",""),prefs.getString("PurchaseToken",""));
        });
        return rootView;
    }
    /**
     * Posts the user's email with the order ID and token. A save counts as successful when the
     * body is JSON whose boolean "error" is false. Every failure path (null body, "error" true,
     * bad JSON or network failure) keeps the stored purchase and switches to the resubmit layout,
     * so the user can retry.
     */
    private void callApiForSave(String orderid,String purchaseToken) {
        final ProgressDialog pd = new ProgressDialog(getContext());
        pd.setMessage("Saving Purchase To Example Server...");
        pd.setCancelable(false);
        pd.show();
        String email = SharedPrefManager.getInstance(getContext()).getUser().getEmail();
        String orderId = orderid;
        String purchastoken = purchaseToken;
        APIInterface apiInterface = APIClient.getClient().create(APIInterface.class);
        Call<JsonObject> jsonObjectCall = apiInterface.SavePurchase(email,orderId,purchastoken);
        jsonObjectCall.enqueue(new Callback<JsonObject>() {
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                pd.dismiss();
                Log.w("APICall", String.valueOf(response.body()));
                String res = response.body() != null ? response.body().toString() : null;
                if (res != null) {
                    try {
                        JSONObject obj = new JSONObject(res);
                        if (!obj.getBoolean("error")) {
                            SharedPreferences.Editor editor = getContext().getSharedPreferences("simplifiedcodingsharedprefMrAccentSchoolV36", Context.MODE_PRIVATE).edit();
                            // Marks the purchase as submitted and empties both keys, so the next
                            // visit to this screen shows the purchase layout again.
                            editor.putBoolean("PurchaseSubmitted", true);
                            editor.putString("PurchaseOrderID", "");
                            editor.putString("PurchaseToken", "");
                            editor.apply();
                            SharedPrefManager.getInstance(getContext()).setProCheck(1);
                            // The host activity is finished, and SplashActivity is then started
                            // from this fragment's context so the app starts again with pro access
                            // set.
                            getActivity().finish();
                            getContext().startActivity(new Intent(getContext(),SplashActivity.class));
                        } else {
                            Toast.makeText(getContext(), "Try again", Toast.LENGTH_SHORT).show();
                            submitserverLayout.setVisibility(View.VISIBLE);
                            purchaseLayout.setVisibility(View.GONE);
                            Log.w("LoginError", obj.getString("msg"));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        Toast.makeText(getContext(), "Try again", Toast.LENGTH_SHORT).show();
                        submitserverLayout.setVisibility(View.VISIBLE);
                        purchaseLayout.setVisibility(View.GONE);
                    }
                } else {
                    Toast.makeText(getContext(), "Try again", Toast.LENGTH_SHORT).show();
                    submitserverLayout.setVisibility(View.VISIBLE);
                    purchaseLayout.setVisibility(View.GONE);
                }
            }
            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                submitserverLayout.setVisibility(View.VISIBLE);
                purchaseLayout.setVisibility(View.GONE);
                Toast.makeText(getContext(), "Try again", Toast.LENGTH_SHORT).show();
                pd.dismiss();
                Log.w("APICallError", t.toString());
            }
        });
    }
    @Override
    public void onPurchasesUpdated(@NonNull BillingResult billingResult, @Nullable List<com.android.billingclient.api.Purchase> purchases) {
        Log.w("Billings","Purchase Updated Listener");
        Log.w("Billings","responseCode: " + billingResult.getResponseCode());
        if (billingResult.getResponseCode() ==  BillingClient.BillingResponseCode.OK && purchases != null) {
            // Only the first purchase in the list is handled.
            com.android.billingclient.api.Purchase purchase = purchases.get(0);
            Log.w("Billings","purchase success, responseCode: " + billingResult.getResponseCode() + " purchase"  +purchase);
            // Saved with PurchaseSubmitted false before the server call, so a failed or
            // interrupted call leaves the purchase ready to resubmit from the resubmit layout.
            SharedPreferences.Editor editor = getContext().getSharedPreferences("simplifiedcodingsharedprefMrAccentSchoolV36", Context.MODE_PRIVATE).edit();
            editor.putBoolean("PurchaseSubmitted", false);
            editor.putString("PurchaseOrderID", purchase.getOrderId());
            editor.putString("PurchaseToken", purchase.getPurchaseToken());
            editor.apply();
            callApiForSave(purchase.getOrderId(),purchase.getPurchaseToken());
        } else if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED) {
            Log.w("Billings","purchased already, responseCode: " + billingResult.getResponseCode());
        } else if (billingResult != null) {
            Log.w("Billings","purchase error, responseCode: " + billingResult.getResponseCode());
        }
    }

    @Override
    public void onBillingSetupFinished(@NonNull BillingResult billingResult) {
        // Any setup result other than OK ends the flow here and shows nothing to the user.
        if (billingResult.getResponseCode() ==  BillingClient.BillingResponseCode.OK) {
            Log.w("Billing","Ready");
            List<String> skuList = new ArrayList<String>();
            // Queries details for the single in-app product; onSkuDetailsResponse compares each
            // returned SKU against this same id.
            skuList.add("mr_accent_school_pro.g0");
            SkuDetailsParams.Builder params = SkuDetailsParams.newBuilder();
            params.setSkusList(skuList).setType(BillingClient.SkuType.INAPP);
            billingClient.querySkuDetailsAsync(params.build(), this);
        }
    }

    /**
     * Only logs the disconnect. Nothing reconnects, so the next purchase tap builds and connects a
     * new client.
     */
    @Override
    public void onBillingServiceDisconnected() {
        Log.w("Billing","Disconnect");
    }

    @Override
    public void onSkuDetailsResponse(@NonNull BillingResult billingResult, @Nullable List<SkuDetails> skuDetailsList) {
        if (billingResult.getResponseCode() ==  BillingClient.BillingResponseCode.OK && skuDetailsList != null){
            // Launches the billing flow for each returned entry whose SKU equals the queried id;
            // entries with any other SKU are skipped.
            for (SkuDetails s: skuDetailsList) {
                String sku = s.getSku();
                String price = s.getPrice();
                if("mr_accent_school_pro.g0".equals(sku)) {
                    Log.w("Billing",price);
                    BillingFlowParams skuDetailsParams = BillingFlowParams.newBuilder()
                            .setSkuDetails(s)
                            .build();
                    billingClient.launchBillingFlow(getActivity(),skuDetailsParams);
                }
            }
        }
    }

    @Override
    public void onBackPressed() {
        if (getFragmentManager() != null) {
            getFragmentManager().popBackStack();
        }
    }
}
