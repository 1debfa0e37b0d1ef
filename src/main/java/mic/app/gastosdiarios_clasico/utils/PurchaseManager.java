package mic.app.gastosdiarios_clasico.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.PendingPurchasesParams;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryPurchasesParams;

import java.util.List;

import mic.app.gastosdiarios_clasico.models.ModelIconStore;
import mic.app.gastosdiarios_clasico.server.RequestLicense;

/*This class is responsible for managing and processing Google Play purchases,
when a user has made a purchase, check and process it.
If the user is not yet in the "saved_on_server" server, save it, since the user has made a purchase.*/
public class PurchaseManager implements PurchasesUpdatedListener {
    /**
     * Flow: connect to Play billing, query in-app purchases, mirror icon packs and the license
     * into preferences, then register the license on the server once.
     */
    private static final String TAG = "PURCHASE_MANAGER";
    public static final String ID_LICENSE = "daily_expenses_license";
    public static final String VERSION = "2";
    private final Context context;
    private final SharedPreferences preferences;
    private final Functions functions;
    private BillingClient billingClient;
    private final List<ModelIconStore> listIconPack;
    private final String email;

    public PurchaseManager(Context context) {
        this.context = context;
        listIconPack = new IconFactory(context).getListIconPack();
        functions = new Functions(context);
        preferences = functions.getSharedPreferences();
        email = getUserEmail();
    }

    /**
     * Clears bought_once only after the server confirms the refund, so a failed request is retried
     * the next time this runs.
     */
    private void checkIsRefundIsNecessary() {
        Log.i(TAG, "checkIsRefundIsNecessary()");
        //If user does not have a license but bought a license once...
        if (!isLicensed() && boughtLicenseOnce()) {
            Log.i(TAG, "User purchased a license once, refunds are updated on the server.");
            if (!email.isEmpty()) {
                new RequestLicense(context).refund(email, (refunded, msg) -> onRefundResult(msg, refunded));
            }
        } else {
            Log.i(TAG, "refund is not required.");
        }
    }

    /**
     * The server is queried only while saved_on_server is false, so after one positive answer no
     * more requests are sent.
     */
    private void checkIsSavedOnServer(OnFinishedListener onFinishedListener) {
        Log.i(TAG, "checkIsSavedOnServer()");
        if (isSavedOnServer()) {
            Log.i(TAG, "saved on server, nothing to do...");
            onFinishedListener.finish();
        } else {
            //Check if the user is saved in the DB of the server
            new RequestLicense(context).search(
                    email, (saved, msg) -> onSavedOnServerResult(onFinishedListener, msg, saved));
        }
    }

    /**
     * Returns the first purchase that contains productId, or null when none does; a purchase can
     * hold several products.
     */
    private Purchase getPurchase(String productId, List<Purchase> purchaseList) {
        for (Purchase purchase : purchaseList) {
            for (String productFound : purchase.getProducts()) {
                if (productFound.equals(productId)) {
                    return purchase;
                }
            }
        }
        return null;
    }

    private static void emptyAction() {
        //Nothing to do when the license review finishes
    }

    void onRefundResult(String msg, boolean refunded) {
        Log.i(TAG, "new RequestLicense().refund()");
        if (refunded) {
            Log.i(TAG, "Refunds are updated on the server.");
            setBuyLicenseOnce(false);
        } else {
            Log.i(TAG, "License cannot be refunded on the server.");
        }
    }

    void onSavedOnServerResult(
            OnFinishedListener onFinishedListener, String msg, boolean saved) {

        Log.i(TAG, "new RequestLicense().search(): " + saved + ", message: " + msg);
        preferences.edit()
                .putBoolean("saved_on_server", saved)
                .apply();
        onFinishedListener.finish();
    }

    /*The listener that is notified when the query is complete.
    The listener provides the following parameters: billingResult: The BillingResult object which reflects the
    status of the query. purchases: List of the purchased items.*/

    //Method executed by the BillingClient once the purchases query is complete.
    void onPurchasesQueried(BillingResult billingResult, List purchases) {
        // On any other response code nothing is changed, so a failed query leaves the saved
        // license and icon state as they were.
        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
            //purchases = list of purchases that user has done
            reviewPackIcons(purchases);
            // After the periodic check, a licence lost after buying it once is reported as refunded.
            reviewLicense(purchases, this::checkIsRefundIsNecessary);
        }
    }

    void onInsertLicenseResult(
            OnFinishedListener onFinishedListener, String msg, boolean saved) {

        // The insert result is stored as is, so a failed insert leaves saved_on_server false and
        // it is retried next time.
        preferences.edit()
                .putBoolean("saved_on_server", saved)
                .apply();
        onFinishedListener.finish();
    }

    private void onSearchLicenseResult(
            OnFinishedListener onFinishedListener,
            String orderId, String purchaseToken, String msg, boolean saved) {

        //User is found, nothing to do here
        if (saved) {
            Log.i(TAG, "User is found!");
            preferences.edit()
                    .putBoolean("saved_on_server", true)
                    .apply();
            onFinishedListener.finish();
        }
        //else Request to insert the user with its purchase
        else {
            Log.i(TAG, "User NOT FOUND!");
            requestInsertLicense(orderId, purchaseToken, onFinishedListener);
        }
    }

    //Query the in-app purchases of the user on Google Play.
    private void queryPurchasesOnGooglePlay() {
        Log.i(TAG, "queryPurchasesOnGooglePlay()");
        QueryPurchasesParams params = QueryPurchasesParams.newBuilder()
                .setProductType(BillingClient.ProductType.INAPP)
                .build();
        billingClient.queryPurchasesAsync(params, this::onPurchasesQueried);
    }

    private void requestInsertLicense(
            String orderId, String purchaseToken, OnFinishedListener onFinishedListener) {

        Log.i(TAG, "requestInsertLicense(): " + orderId);
        new RequestLicense(context).insert(
                email, orderId, purchaseToken, (saved, msg) -> onInsertLicenseResult(
                        onFinishedListener, msg, saved));
    }

    private void requestSearchLicense(
            String orderId, String purchaseToken, OnFinishedListener onFinishedListener) {

        Log.i(TAG, "requestSearchLicense()");
        // Checked again because saved_on_server may have been set since the purchase was found.
        if (isSavedOnServer()) {
            Log.i(TAG, "saved on server, nothing to do...");
            onFinishedListener.finish();
        } else {
            //Request to check if the user's email is in the server.
            new RequestLicense(context).search(email, (save, msg) -> onSearchLicenseResult(
                    onFinishedListener, orderId, purchaseToken, msg, save));
        }
    }

    private void reviewLicense(List<Purchase> purchaseList, OnFinishedListener onFinishedListener) {
        Log.i(TAG, "reviewLicense()");
        //If is empty, it does not register it on the server.
        if (email.isEmpty()) {
            Log.i(TAG, "email is empty, nothing to do...");
        }
        //Review apk license
        else if (isApkLicense()) {
            Log.i(TAG, "isApkLicense()");
            checkIsSavedOnServer(onFinishedListener);
        }
        //If APK license is false, review In App license....
        else {
            // When no license purchase is found, the in-app license is cleared, so a refunded
            // purchase removes the license on the next query.
            Purchase purchase = getPurchase(ID_LICENSE, purchaseList);
            if (purchase != null) {
                // bought_once stays true after losing the license, which is what lets
                // checkIsRefundIsNecessary report the refund.
                setBuyLicenseOnce(true);
                saveLicenseInApp(purchase.getOrderId(), true);
                requestSearchLicense(
                        purchase.getOrderId(), purchase.getPurchaseToken(), onFinishedListener);
            } else {
                Log.i(TAG, "purchase is null, nothing to do...");
                saveLicenseInApp("", false);
                onFinishedListener.finish();
            }
        }
    }

    //Search the list of purchased items in the pack icons
    private void reviewPackIcons(List<Purchase> purchaseList) {
        Log.i(TAG, "reviewPackIcons()");
        boolean has_icons = false;
        Purchase purchase;
        // Each pack flag is overwritten with the current Play state, so refunded packs become
        // locked again.
        for (ModelIconStore modelIcon : listIconPack) {
            purchase = getPurchase(modelIcon.getId(), purchaseList);
            //Search the current purchase of the modelIcon...
            if (purchase == null) {
                preferences.edit().putBoolean(modelIcon.getId(), false).apply();
                modelIcon.setPurchased(false);
            } else {
                has_icons = true;
                preferences.edit().putBoolean(modelIcon.getId(), true).apply();
                modelIcon.setPurchased(true);
            }
        }
        preferences.edit().putBoolean("has_icons", has_icons).apply();
        if (!has_icons) {
            Log.i(TAG, "User has not icons!");
        }
    }

    /**
     * An in-app license always clears the APK license flag, because both license types are never
     * kept at the same time.
     */
    private void saveLicenseInApp(String orderId, boolean inApp) {
        Log.i(TAG, "saveLicenseInApp(): " + orderId);
        setOrderId(orderId);
        setApkLicense(false);
        setInAppLicense(inApp);
        setLicense(inApp);
    }

    // Start a connection to Google Play.
    private void startGooglePlayConnection() {
        Log.i(TAG, "startGooglePlayConnection()");
        //Billing Client
        billingClient = BillingClient.newBuilder(context)
                .enablePendingPurchases(PendingPurchasesParams.newBuilder()
                        .enableOneTimeProducts()
                        .build())
                .setListener(this)
                .build();

        //Start connection
        final BillingClientStateListener listener = new BillingClientStateListener() {
            //Service is disconnected by the Google Play Store. to reconnect, call the startConnection() method.
            @Override
            public void onBillingServiceDisconnected() {
                //Try to restart the connection on the next request to
                //Google Play by calling the startGooglePlayConnection() method.
                Log.i(TAG, "Try to restart the connection on the next request to Google Play by calling the startGooglePlayConnection() method.");
            }

            //The BillingClient is ready. You can query purchases here.
            @Override
            public void onBillingSetupFinished(@NonNull BillingResult billingResult) {
                //Check that Google Play services are available, if there are no errors...
                if(billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    // Purchases are queried only after setup succeeds; if setup fails nothing is
                    // updated and no retry is made here.
                    queryPurchasesOnGooglePlay();
                }
            }
        };
        billingClient.startConnection(listener);
    }

    public boolean boughtLicenseOnce() {
        return preferences.getBoolean("bought_once", false);
    }

    //Call this method to start posting purchases to the server.
    public void execute() {
        Log.i(TAG, "PurchaseManager().execute()");
        startGooglePlayConnection();
    }

    public String getOrderId() {
        return preferences.getString("order_id", "");
    }

    public String getStore() {
        return preferences.getString("store", "");
    }

    public String getUserEmail() {
        return preferences.getString("user_email", "");
    }

    public boolean isApkLicense() {
        return preferences.getBoolean("apk_license", false);
    }

    public boolean isInAppLicense() {
        return preferences.getBoolean("in_app_license", false);
    }

    /**
     * Either flag grants the license, so is_pro alone keeps a user licensed even when the in-app
     * license is cleared.
     */
    public boolean isLicensed() {
        boolean isPro = preferences.getBoolean("is_pro", false);
        boolean isLicense = preferences.getBoolean(ID_LICENSE, false);
        return isPro || isLicense;
    }

    public boolean isSavedOnServer() {
        return preferences.getBoolean("saved_on_server", false);
    }

    /**
     * Required by the billing listener; new purchases are not processed here, only by the query in
     * execute.
     */
    @Override
    public void onPurchasesUpdated(
            @NonNull BillingResult billingResult, @Nullable List<Purchase> list) {
        Log.i(TAG, "onPurchasesUpdated()");
    }

    public void setApkLicense(boolean apkLicense) {
        preferences.edit().putBoolean("apk_license", apkLicense).apply();
    }

    public void setBuyLicenseOnce(boolean boughtOnce) {
        preferences.edit().putBoolean("bought_once", boughtOnce).apply();
    }

    public void setInAppLicense(boolean inAppLicense) {
        preferences.edit().putBoolean("in_app_license", inAppLicense).apply();
    }

    //Save the license, also in the Pro preference when the date is not valid
    public void setLicense(boolean value) {
        // is_pro is written only when isValidDate is false; otherwise only the license key
        // changes.
        if (!functions.isValidDate()) {
            preferences.edit().putBoolean("is_pro", value).apply();
        }
        preferences.edit().putBoolean(ID_LICENSE, value).apply();
    }

    public void setOrderId(String OrderId) {
        preferences.edit().putString("order_id", OrderId).apply();
    }

    public void setSavedOnServer(boolean save) {
        preferences.edit().putBoolean("saved_on_server", save).apply();
    }

    public void setStore(String Store) {
        preferences.edit().putString("store", Store).apply();
    }

    public void setUserEmail(String Email) {
        preferences.edit().putString("user_email", Email).apply();
    }

    public interface OnFinishedListener {
        void finish();
    }
}
