/*
 * Sells and restores a one-time app license through Google Play Billing, using Google Sign-In to
 * get the buyer's email. onCreate shows the stored license state and opens a billing connection
 * that then loads the license product details. The purchase button signs in first when no email is
 * stored, then launches the billing flow, and onPurchasesUpdated acknowledges purchased items.
 * Each acknowledged purchase is recorded locally and sent to the server with RequestLicense. The
 * restore button signs in and searches the server by email. The fields email,
 * productDetailsLicense, isServiceConnected, restorePurchase and dialogLoading carry state between
 * these asynchronous callbacks.
 */
package mic.app.gastosdiarios_clasico.activities;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.PendingPurchasesParams;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.ProductDetailsResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.Task;
import com.google.common.collect.ImmutableList;

import java.util.List;

import mic.app.gastosdiarios_clasico.R;
import mic.app.gastosdiarios_clasico.dialogs.DialogLoading;
import mic.app.gastosdiarios_clasico.server.RequestLicense;
import mic.app.gastosdiarios_clasico.utils.CustomDialog;
import mic.app.gastosdiarios_clasico.utils.Functions;
import mic.app.gastosdiarios_clasico.utils.PurchaseManager;
import mic.app.gastosdiarios_clasico.utils.Theme;

/**
 * Implements PurchasesUpdatedListener because startGooglePlayConnection registers this activity as
 * the client's listener, so purchase outcomes arrive in onPurchasesUpdated.
 */
public class ActivityLicensePurchase extends FragmentActivity implements PurchasesUpdatedListener {

    private final static String TAG = "LICENSE_PURCHASE";
    private Button buttonPurchase;
    private TextView textOrderId;
    private LinearLayout layoutContentBottom;
    private CustomDialog customDialog;
    private DialogLoading dialogLoading;
    private PurchaseManager purchaseManager;
    private BillingClient billingClient;
    /**
     * Set by onProductsQueried to the first product returned. It stays null when the query fails
     * or returns nothing, and then startGooglePlayPurchase only logs instead of opening the
     * purchase screen.
     */
    private ProductDetails productDetailsLicense = null;
    /**
     * Loaded from PurchaseManager in onCreate and replaced after a successful sign-in. It is sent
     * to the server and stored as the backup email.
     */
    private String email;
    /**
     * Set true only when setup finishes with OK, and cleared on disconnect. executeServiceRequest
     * reads it to decide whether to reconnect before running a request.
     */
    private boolean isServiceConnected = false;
    /**
     * Decides what onSignInResult does after sign-in. true searches the server for an existing
     * license, false starts the purchase flow. The restore button sets it true, and startPurchase
     * sets it false before signing in.
     */
    private boolean restorePurchase = false;
    /**
     * Registered as a field initializer so registration happens during construction, before the
     * activity is started, as the Activity Result API requires. Results are routed to
     * onSignInResult.
     */
    private final ActivityResultLauncher<Intent> requestSignInGoogle = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(),
            this::onSignInResult);

    // -----------------------------------------------------------------------------------
    // Purchase

    private void billingGooglePlayFlow(){

        // Wraps the single license product in flow parameters and opens the Play purchase screen.
        // The caller must make sure productDetailsLicense is non-null, which
        // startGooglePlayPurchase checks.
        Log.i(TAG, "billingGooglePlayFlow()");
        Log.i(TAG, "productDetailsLicense: " + productDetailsLicense);
        ImmutableList<BillingFlowParams.ProductDetailsParams> productList = ImmutableList.of(
                        BillingFlowParams.ProductDetailsParams.newBuilder()
                                .setProductDetails(productDetailsLicense)
                                .build());

        BillingFlowParams billingFlowParams = BillingFlowParams.newBuilder()
                .setProductDetailsParamsList(productList)
                .build();

        // The purchase outcome does not come back from this call. It reaches onPurchasesUpdated
        // through the listener set on the client.
        billingClient.launchBillingFlow(this, billingFlowParams);
    }

    private void closeActivity() {
        finish();
        // Called after finish so the exit animation applies to this activity's closing.
        overridePendingTransition(R.anim.fade_in, R.anim.bottom_out);
    }

    /**
     * Runs when the server search finds no license for the email. If the license package is
     * installed and valid, it opens the register screen. If the package is installed but the
     * license is not valid, nothing happens. If the package is absent, the not-found dialog names
     * the email.
     */
    private void doSomething(String email) {

        Functions functions = new Functions(this);

        if (functions.existPackageLicence()) {
            if (functions.isValidLicense()) {
                startActivity(new Intent(this, ActivityLicenseRegister.class));
                overridePendingTransition(R.anim.bottom_in, R.anim.fade_out);
            }
        } else {
            showDialogNotFound(email);
        }
    }

    private void executeServiceRequest(Runnable runnable) {

        Log.i(TAG, "executeServiceRequest()");

        // When connected, the request runs at once. Otherwise a new connection is built and the
        // request runs only after setup reports OK, so a failed setup means the request never
        // runs.
        if (isServiceConnected) {
            runnable.run();
        } else {
            // Connect to the service
            startGooglePlayConnection(runnable);
        }
    }

    private QueryProductDetailsParams getQueryParams() {

        // Asks for the one in-app (non-subscription) product; onProductsQueried keeps only the
        // first result.
        ImmutableList<QueryProductDetailsParams.Product> productList = ImmutableList.of(
                QueryProductDetailsParams.Product.newBuilder()
                        .setProductId("daily_expenses_license")
                        .setProductType(BillingClient.ProductType.INAPP)
                        .build());

        return QueryProductDetailsParams.newBuilder()
                .setProductList(productList)
                .build();
    }

    private void handleGooglePlayPurchases(List<Purchase> purchases){

        // A null list, which the billing library may pass with a result code, ends here without
        // acknowledging anything.
        if (purchases == null) return;

        for (Purchase purchase : purchases) {

            // Only completed purchases are acknowledged; pending ones are skipped here. Each
            // acknowledged purchase triggers its own server insert through onAcknowledgeResult.
            if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                AcknowledgePurchaseParams acknowledgePurchaseParams =
                        AcknowledgePurchaseParams.newBuilder()
                                .setPurchaseToken(purchase.getPurchaseToken())
                                .build();
                billingClient.acknowledgePurchase(acknowledgePurchaseParams,
                        billingResult -> onAcknowledgeResult(purchase, billingResult));
            }
        }
    }

    private void hideDialogLoading() {

        if (dialogLoading != null) dialogLoading.dismiss();
    }

    public void onAcknowledgeResult(Purchase purchase, BillingResult billingResult) {
        // A failed acknowledgement does nothing: no local license flags are set and nothing is
        // sent to the server.
        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
            Log.i(TAG, "Purchase successful! (" + purchase + ")");
            requestInsertLicense(purchase.getOrderId(), purchase.getPurchaseToken());
        }
    }

    void onSignInResult(ActivityResult result){

        // The loading dialog shown by signInGoogle is dismissed first, whatever the sign-in
        // outcome.
        hideDialogLoading();

        int resultCode = result.getResultCode();

        if (resultCode == RESULT_OK) {

            Task<GoogleSignInAccount> task =
                    GoogleSignIn.getSignedInAccountFromIntent(result.getData());
            try {

                // getResult throws ApiException when sign-in failed; the catch below reports the
                // message in a toast.
                GoogleSignInAccount account = task.getResult(ApiException.class);
                if (account != null) {
                    // The account email is stored in PurchaseManager and read back, so the field
                    // matches what was persisted.
                    purchaseManager.setUserEmail(account.getEmail());
                    email = purchaseManager.getUserEmail();
                    if (restorePurchase) {
                        requestSearchLicense();
                    } else {
                        startGooglePlayPurchase();
                    }
                } else {
                    showDialogMessageError(getString(R.string.message_empty_email));
                }

            } catch (ApiException e) {
                Log.e(TAG, "onActivityResult(): " + e.getMessage());
                String message = "onActivityResult(): " + e.getMessage();
                Toast.makeText(this, message, Toast.LENGTH_LONG).show();
            }

        } else {
            // Any non-OK result, including the user backing out of the account picker, shows only
            // the numeric code.
            String message = "onActivityResult() -> resultCode: " + resultCode;
            Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
        }
    }

    // -----------------------------------------------------------------------------------
    // Callbacks

    void onPurchaseClicked(View view) {

        startPurchase();
    }

    void onRestoreClicked(View view) {

        // Marks the sign-in as a restore, so onSignInResult searches the server instead of buying.
        restorePurchase = true;
        signInGoogle();
    }

    void onProductsQueried(BillingResult billingResult, List<ProductDetails> skuDetailsList) {

        // see if we got any results back for the query
        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
            // With OK, only the first product is kept; an empty list leaves productDetailsLicense
            // unchanged.
            if (!skuDetailsList.isEmpty()) {
                productDetailsLicense = skuDetailsList.get(0);
            } else {
                Log.e(TAG, "queryGooglePlayProducts: skuDetailsList is empty!");
            }
        } else {
            Log.i(TAG, "Failed to access inventory: " + billingResult);
        }
    }

    void onLicenseInserted(boolean saved, String serverSaved) {

        // Local license flags were already set in requestInsertLicense. Here the server outcome is
        // only stored as the saved-on-server flag. The thanks dialog then finishes the activity
        // when it is dismissed.
        dialogLoading.dismiss();
        purchaseManager.setSavedOnServer(saved);
        saveEmailForBackups(email);
        updateMessagePurchased(true);
        showDialogThanks();
    }

    void onRestoreLicenseResult(boolean save, String check) {

        // Result of the search started by requestRestoreLicense. It is only logged; the email is
        // stored for backups either way.
        Log.i(TAG, "found: " + save + ", message: " + check);
        saveEmailForBackups(email);
    }

    void onSearchLicenseResult(boolean osFound, String orderId) {

        // Closes the loading dialog opened by requestSearchLicense. A found license switches the
        // screen to the purchased state and shows the owner dialog; otherwise doSomething checks
        // for the license package.
        dialogLoading.dismiss();
        if (osFound) {
            updateMessagePurchased(true);
            showDialogAlreadyOwner();
            saveEmailForBackups(email);
        } else {
            doSomething(email);
        }
    }

    private void onAlreadyOwnerDismissed(DialogInterface dialogInterface) {

        // Dismissing the owner dialog finishes the activity; the dialog is not cancelable, so its
        // OK button is the way it closes.
        finish();
    }

    private void onAlreadyOwnerOkClicked(Dialog dialog, View view) {

        dialog.dismiss();
    }

    private void onNotFoundCloseClicked(Dialog dialog, View view) {

        dialog.dismiss();
    }

    void onOpenArticleClicked(View view) {

        openArticle();
    }

    private void onThanksDismissed(DialogInterface dialogInterface) {

        // Same pattern as the owner dialog: closing the thanks dialog with its button ends the
        // screen.
        finish();
    }

    private void onThanksOkClicked(Dialog dialog, View view) {

        dialog.dismiss();
    }

    //-----------------------------------------------------------------------------------
    // Methods

    // [DIALOG] Already owner
    void buildAlreadyOwnerDialog() {

        // Built as not cancelable, so back or outside taps do not close it. Only the OK button
        // dismisses it, which then finishes the activity through the dismiss listener.
        Dialog dialog = customDialog.buildDialog(R.layout.dialog_information, false);
        dialog.setCancelable(false);
        dialog.setOnDismissListener(this::onAlreadyOwnerDismissed);

        TextView textLine1 = customDialog.setTextDialog(R.id.textLine1);
        TextView textLine2 = customDialog.setTextDialog(R.id.textLine2);
        Button buttonOk = customDialog.setButtonDialog(R.id.buttonOk);

        textLine1.setText(R.string.promo_bought_01);
        textLine2.setText(R.string.promo_bought_02);
        buttonOk.setText(R.string.button_ok);
        buttonOk.setOnClickListener(v -> onAlreadyOwnerOkClicked(dialog, v));
    }

    private void openArticle() {

        try {

            String country = getString(R.string.language);
            String website = getString(R.string.website);

            String text_01 = "license-register-v3/";
            String text_02;
            if (country.equals("spanish")) {
                text_02 = text_01;
            } else {
                text_02 = text_01 + "?lang=en";
            }

            String URL;
            if (country.equals("portuguese")) {
                URL = "https://" + website + "/license-register-v3/?lang=pt-br";
            } else {
                URL = "https://" + website + "/" + text_02;
            }

            Uri uri = Uri.parse(URL);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            startActivity(intent);

        } catch (ActivityNotFoundException e) {
            // Reached when no installed app can open the URL; the user gets a toast instead of a
            // crash.
            Toast.makeText(this, R.string.message_attention_35, Toast.LENGTH_LONG).show();
            Log.e(TAG, "error: " + e.getMessage());
        }
    }

    // -----------------------------------------------------------------------------------
    // Request

    void queryGooglePlayProducts() {

        Log.i(TAG, "queryGooglePlayProducts()");
        // Runs the product query now if billing is connected, otherwise after a fresh connection
        // is set up.
        executeServiceRequest(this::queryProductDetails);
    }

    void queryProductDetails() {
        ProductDetailsResponseListener detailsResponseListener =
                (billingResult, skuDetailsList) ->
                        onProductsQueried(billingResult, skuDetailsList);
        // Asynchronous call; the answer is delivered to onProductsQueried through the listener.
        billingClient.queryProductDetailsAsync(getQueryParams(), detailsResponseListener);
    }

    private void requestInsertLicense(String orderId, String purchaseToken) {

        Log.i(TAG, "requestInsertLicense()");
        // Local license flags, order id and store code "1" are written before the server call, so
        // the app counts as licensed even if the insert fails.
        purchaseManager.setLicense(true);
        purchaseManager.setInAppLicense(true);
        purchaseManager.setBuyLicenseOnce(true);
        purchaseManager.setOrderId(orderId);
        purchaseManager.setStore("1");

        showDialogLoading();

        RequestLicense requestLicense = new RequestLicense(this);
        // The server callback closes the loading dialog opened just above and shows the thanks
        // dialog.
        requestLicense.insert(email, orderId, purchaseToken,
                (saved, message) -> onLicenseInserted(saved, message));
    }

    private void requestRestoreLicense() {

        Log.i(TAG, "requestRestoreLicense()");
        // Used when Play reports the item is already owned. The license is enabled locally at
        // once, and the server search result is only logged.
        purchaseManager.setInAppLicense(true);
        purchaseManager.setLicense(true);

        // The owner dialog appears after a short delay, while the server search runs alongside it.
        showDialogAlreadyOwner();
        RequestLicense requestLicense = new RequestLicense(this);
        requestLicense.search(email,
                (save, message) -> onRestoreLicenseResult(save, message) );
    }

    private void requestSearchLicense() {

        Log.i(TAG, "requestSearchLicense(): " + email);
        // The loading dialog stays up until onSearchLicenseResult dismisses it.
        showDialogLoading();
        RequestLicense requestLicense = new RequestLicense(this);
        requestLicense.search(email, (found, orderId) ->
                onSearchLicenseResult(found, orderId)
        );
    }

    private void saveEmailForBackups(String email) {

        Functions functions = new Functions(this);
        SharedPreferences prefs = functions.getSharedPreferences();
        // apply writes the preference asynchronously. A null email is stored as given, under the
        // key "backup_email".
        prefs.edit().putString("backup_email", email).apply();
    }

    private void showDialogAlreadyOwner() {

        // Builds the owner dialog 500 ms later on the main thread instead of immediately.
        Handler handler = new Handler(getMainLooper());
        Runnable runnable = this::buildAlreadyOwnerDialog;
        handler.postDelayed(runnable, 500);
    }

    private void showDialogLoading() {
        // Replaces the dialogLoading reference, so later dismiss calls act on whichever loading
        // dialog was shown last.
        dialogLoading = DialogLoading.initServer(this, email, R.string.message_progress_07);
        dialogLoading.show(getSupportFragmentManager(), "");
    }

    private void showDialogMessageError(String message) {

        customDialog.showDialog(R.string.message_error_try_again,
                message, R.layout.dialog_attention);
    }

    // [DIALOG] Not found
    private void showDialogNotFound(String email) {

        // Shows the email that was searched, on its own line under the not-found message.
        String _line1 = getString(R.string.message_not_found_email) + "\n" + email;
        String _line2 = getString(R.string.message_for_version) + " 2";

        Dialog dialog = customDialog.buildDialog(R.layout.dialog_license_not_found, false);
        dialog.setCancelable(false);

        TextView textLine1 = customDialog.setTextDialog(R.id.textLine1);
        TextView textLine2 = customDialog.setTextDialog(R.id.textLine2);
        TextView textLine3 = customDialog.setTextDialog(R.id.textLine3);
        // Looked up directly on the dialog. Tapping it opens the language-specific article from
        // openArticle.
        TextView textOpenArticle = dialog.findViewById(R.id.textOpenArticle);
        Button buttonOk = customDialog.setButtonDialog(R.id.buttonOk);

        textLine1.setText(_line1);
        textLine2.setText(_line2);
        textOpenArticle.setOnClickListener(this::onOpenArticleClicked);
        buttonOk.setText(R.string.button_ok);
        buttonOk.setOnClickListener(v -> onNotFoundCloseClicked(dialog, v));
    }

    // [DIALOG] Thank you for purchasing with email
    private void showDialogThanks() {

        Dialog dialog = customDialog.buildDialog(R.layout.dialog_license_purchased, false);
        dialog.setCancelable(false);
        dialog.setOnDismissListener(this::onThanksDismissed);

        TextView text1 = customDialog.setTextDialog(R.id.text1);
        TextView text2 = customDialog.setTextDialog(R.id.text2);
        TextView textEmail = customDialog.setTextDialog(R.id.textEmail);
        Button buttonOk = customDialog.setButtonDialog(R.id.buttonClose);

        // Shows the email held by PurchaseManager, which onSignInResult set when sign-in was
        // needed.
        textEmail.setText(purchaseManager.getUserEmail());
        buttonOk.setOnClickListener(v -> onThanksOkClicked(dialog, v));
    }

    // -----------------------------------------------------------------------------------
    // Google Play

    private void signInGoogle() {
        Log.i(TAG, "signInWithGoogle()");

        // The loading dialog covers the sign-in screen and is dismissed in onSignInResult.
        dialogLoading = DialogLoading.initGoogle(this, email);
        dialogLoading.show(getSupportFragmentManager(), "");

        // Requests the email scope, since onSignInResult needs the account email for purchase and
        // server lookup.
        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(
                GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestEmail()
                .build();

        GoogleSignInClient mGoogleSignInClient = GoogleSignIn.getClient(this, gso);

        Intent intent = mGoogleSignInClient.getSignInIntent();
        // The result returns through the launcher registered at construction to onSignInResult.
        requestSignInGoogle.launch(intent);
    }

    private void startGooglePlayConnection(Runnable runnable) {

        Log.i(TAG, "startGooglePlayConnection()");

        // Establish a connection to Google Play Billing
        billingClient = BillingClient
                .newBuilder(this)
                .enablePendingPurchases(PendingPurchasesParams.newBuilder()
                        .enableOneTimeProducts()
                        .build())
                .setListener(this)
                .build();
        billingClient.startConnection(new BillingClientStateListener() {

            @Override
            public void onBillingServiceDisconnected() {

                // Reset the flag
                isServiceConnected = false;
                // Try to restart the connection on the next request
                // to Google Play by calling the startConnection() method.
                Log.i(TAG, "Try to restart the connection on the next request"
                        + " to Google Play by calling the startConnection() method.");
            }

            @Override
            public void onBillingSetupFinished(@NonNull BillingResult billingResult) {

                // The follow-up request runs only on a successful setup; any other result leaves
                // the flag false and drops the request.
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    isServiceConnected = true;
                    Log.i(TAG, "BillingClient is ready.");
                    if (runnable != null) {
                        runnable.run();
                    }
                }
            }
        });
    }

    private void startGooglePlayPurchase(){

        Log.i(TAG, "startGooglePlayPurchase()");
        // Details come from the startup query. If the user taps before it returns, or the query
        // failed, the tap only logs.
        if (productDetailsLicense != null) {
            billingGooglePlayFlow();
        } else {
            Log.i(TAG, "skuDetails is null.");
        }
    }

    private void startPurchase(){

        Log.i(TAG, "startPurchase()");
        // With no stored email, the user signs in first and the purchase continues from
        // onSignInResult. Otherwise the stored email is used directly.
        if (email.isEmpty()) {
            restorePurchase = false;
            signInGoogle();
        } else {
            startGooglePlayPurchase();
        }
    }

    private void updateMessagePurchased(boolean purchased){

        TextView textMessagePurchased = findViewById(R.id.textMessagePurchased);
        // true hides the purchase controls and shows the purchased message. The order id is shown
        // only when one is stored. false restores the purchase controls.
        if (purchased) {
            textMessagePurchased.setVisibility(View.VISIBLE);
            layoutContentBottom.setVisibility(View.GONE);
            buttonPurchase.setVisibility(View.GONE);
            String orderId = purchaseManager.getOrderId();
            if ( !orderId.isEmpty() ) {
                textOrderId.setVisibility(View.VISIBLE);
                textOrderId.setText(orderId);
            }
        } else {
            textMessagePurchased.setVisibility(View.GONE);
            layoutContentBottom.setVisibility(View.VISIBLE);
            buttonPurchase.setVisibility(View.VISIBLE);
        }
    }

    // -----------------------------------------------------------------------------------
    // Overridden

    @Override
    public final void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_license_purchase);

        customDialog = new CustomDialog(this);
        purchaseManager = new PurchaseManager(this);
        // Read before any UI setup, because startPurchase uses it to decide whether sign-in is
        // needed.
        email = purchaseManager.getUserEmail();

        Theme theme = new Theme(this, findViewById(android.R.id.content));

        layoutContentBottom = findViewById(R.id.layoutContentBottom);

        theme.setTextView(R.id.text13);
        theme.setTextView(R.id.text14);
        theme.setTextView(R.id.text15);
        theme.setTextView(R.id.text16);
        theme.setTextView(R.id.text17);
        theme.setTextView(R.id.text18);
        theme.setTextView(R.id.text19);
        theme.setTextView(R.id.text20);
        theme.setTextView(R.id.text21);
        theme.setTextView(R.id.text22);
        theme.setTextView(R.id.text23);
        textOrderId = theme.setTextView(R.id.textOrderId);

        buttonPurchase = findViewById(R.id.buttonPurchase);
        Button buttonGoogle = findViewById(R.id.buttonGoogle);
        Button buttonHuawei = findViewById(R.id.buttonHuawei);

        buttonPurchase.setOnClickListener(this::onPurchaseClicked);
        // The Google button starts the restore path through sign-in, not a purchase.
        buttonGoogle.setOnClickListener(this::onRestoreClicked);
        // Only the Google Play store is offered on this screen.
        buttonHuawei.setVisibility(View.GONE);

        boolean isLicensed = purchaseManager.isLicensed();
        // The screen opens in the purchased or unpurchased layout from the stored license flag.
        updateMessagePurchased(isLicensed);

        // Opens billing at startup with the product query as the follow-up, so the details are
        // usually ready before the purchase button is tapped.
        startGooglePlayConnection(this::queryGooglePlayProducts);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // Back closes the screen with its own animation. The method returns false for every key,
        // so it never reports the event as handled.
        if (keyCode == KeyEvent.KEYCODE_BACK) closeActivity();
        return false;
    }

    @Override
    public void onPointerCaptureChanged(boolean hasCapture) {

        Log.i(TAG, "onPointerCaptureChanged()");
    }

    @Override
    public void onPurchasesUpdated(@NonNull BillingResult billingResult, @Nullable List<Purchase> purchases) {

        Log.i(TAG, "onPurchasesUpdated() -> Google Play");
        // Any loading dialog still shown is closed before the result is handled.
        hideDialogLoading();

        int responseCode = billingResult.getResponseCode();
        String message;

        switch (responseCode) {
            case BillingClient.BillingResponseCode.OK:
                // Only an OK result acknowledges purchases; the other cases leave the purchase
                // list untouched.
                handleGooglePlayPurchases(purchases);
                break;
            case BillingClient.BillingResponseCode.USER_CANCELED:
                Log.i(TAG, "User cancelled the purchase flow.");
                message = getString(R.string.message_purchase_01);
                Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
                break;
            case BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED:
                // Play says the license is already owned, so it is restored locally and looked up
                // on the server instead of bought again.
                requestRestoreLicense();
                break;
            default:
                // Any other code, such as a network or service error, is logged and shown with its
                // number in the error dialog.
                message = "responseCode: " + responseCode;
                Log.w(TAG, message);
                showDialogMessageError(message);
                break;
        }
    }
}
