/*
 * Lists icon packs sold as one-time Google Play in-app products and lets the user buy them.
 * onCreate builds the pack list, shows it through AdapterStore, then connects a BillingClient and
 * queues queryGooglePlayProducts, which fills listProducts with the ProductDetails Play returns. A
 * tap on a pack either opens a help dialog for owned packs or shows a progress dialog and launches
 * the billing flow for that product. Results come back in onPurchasesUpdated. Purchased items are
 * acknowledged and then saved, already-owned items are restored, and other codes are reported.
 * Ownership is kept as a boolean preference keyed by product id and mirrored in the ModelIconStore
 * list the adapter displays.
 */
package mic.app.gastosdiarios_clasico.activities;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.PendingPurchasesParams;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.google.common.collect.ImmutableList;

import java.util.ArrayList;
import java.util.List;

import mic.app.gastosdiarios_clasico.R;
import mic.app.gastosdiarios_clasico.adapters.AdapterStore;
import mic.app.gastosdiarios_clasico.google.SetAnalytics;
import mic.app.gastosdiarios_clasico.models.ModelIconStore;
import mic.app.gastosdiarios_clasico.utils.CustomDialog;
import mic.app.gastosdiarios_clasico.utils.Functions;
import mic.app.gastosdiarios_clasico.utils.IconFactory;
import mic.app.gastosdiarios_clasico.utils.Theme;

public class ActivityStore extends Activity
        implements PurchasesUpdatedListener, AdapterStore.OnPurchaseListener {

    private static final String TAG = "BILLING_LIBRARY";
    private AdapterStore adapter;
    private BillingClient billingClient;
    private CustomDialog customDialog;
    /**
     * Replaced wholesale by a successful product query; until then it is empty and purchases
     * cannot start.
     */
    private List<ProductDetails> listProducts;
    /**
     * Created only when an unowned pack is tapped; every dismissal goes through
     * dlgProgressDismiss, which checks for null because billing errors can arrive before any tap.
     */
    private ProgressDialog dlgProgress;
    private List<ModelIconStore> listIconPack;
    private SharedPreferences preferences;
    /**
     * Row index of the last tapped pack, or null when no row is waiting; buildThanksDialog uses it
     * once and then clears it.
     */
    private Integer position;
    /**
     * Written only by the connection listener; executeServiceRequest reads it to decide whether to
     * reconnect first.
     */
    private boolean isServiceConnected = false;

    {
        // Runs before onCreate, so the first lookups see an empty list, not null, even if the
        // query never answers.
        position = null;
        listProducts = new ArrayList<>();
    }

    //*********************************************************************************************
    // Methods Google Play
    //*********************************************************************************************

    /*
     * Launches the Google Play purchase flow for the given product.
     */
    private void billingGooglePlayFlow(String productId) {
        Log.i(TAG, "billingGooglePlayFlow()");

        // Null when the query has not returned yet or Play returned no details for this id.
        ProductDetails productDetails = getProductDetails(productId);
        if (productDetails != null) {
            ImmutableList<BillingFlowParams.ProductDetailsParams> productDetailsParams =
                    ImmutableList.of(
                            BillingFlowParams.ProductDetailsParams.newBuilder()
                                    .setProductDetails(productDetails)
                                    .build()
                    );

            // One product per flow. Because this activity is the client's
            // PurchasesUpdatedListener, the outcome arrives in onPurchasesUpdated, where the
            // progress dialog is dismissed.
            BillingFlowParams billingFlowParams = BillingFlowParams.newBuilder()
                    .setProductDetailsParamsList(productDetailsParams)
                    .build();

            // Launch the billing flow
            billingClient.launchBillingFlow(this, billingFlowParams);
        } else {
            // No billing callback follows this branch, so the progress dialog must be dismissed
            // here.
            Toast.makeText(this, "productDetails is null.", Toast.LENGTH_LONG).show();
            Log.e(TAG, "productDetails is null.");
            dlgProgressDismiss();
        }
    }

    private void dlgProgressDismiss() {
        if (dlgProgress != null) dlgProgress.dismiss();
    }

    /**
     * Runs the task at once when connected; otherwise startGooglePlayConnection builds a new
     * client and runs the task only if setup succeeds, so a failed setup drops it silently.
     */
    private void executeServiceRequest(Runnable runnable) {
        Log.i(TAG, "executeServiceRequest()");
        if (isServiceConnected) {
            runnable.run();
        } else {
            // If billing service was disconnected, try to reconnect
            startGooglePlayConnection(runnable);
        }
    }

    private ProductDetails getProductDetails(String productId) {
        // Linear search on exact product id; the first match wins.
        for (ProductDetails productDetails : listProducts) {
            if (productDetails.getProductId().equals(productId)) {
                return productDetails;
            }
        }

        return null;
    }

    @NonNull
    private QueryProductDetailsParams getQueryParams() {
        Log.i(TAG, "getQueryParams()");

        // One INAPP product per pack, with the pack id used as the Play product id. Packs whose
        // ids are unknown to Play are simply absent from the result.
        List<QueryProductDetailsParams.Product> productList = new ArrayList<>();
        for (ModelIconStore i : listIconPack) {
            productList.add(QueryProductDetailsParams.Product.newBuilder()
                    .setProductId(i.getId())
                    .setProductType(BillingClient.ProductType.INAPP)
                    .build()
            );
        }

        return QueryProductDetailsParams.newBuilder().setProductList(productList).build();
    }

    /**
     * handleGooglePlayPurchases()
     * <p>
     * Acknowledges every purchased item with BillingClient.acknowledgePurchase().
     */
    private void handleGooglePlayPurchases(List<Purchase> purchases) {
        Log.i(TAG, "handleGooglePlayPurchases()");
        if (purchases != null) {
            for (Purchase purchase : purchases) {
                // Only PURCHASED items are acknowledged; a pending purchase is skipped here, so it
                // is neither saved nor thanked at this point.
                if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                    // Acknowledge purchase
                    AcknowledgePurchaseParams acknowledgePurchaseParams = AcknowledgePurchaseParams.newBuilder()
                            .setPurchaseToken(purchase.getPurchaseToken())
                            .build();

                    // Acknowledgement is asynchronous; the pack is marked owned only when the
                    // callback reports OK.
                    billingClient.acknowledgePurchase(acknowledgePurchaseParams,
                            billingResult -> onPurchaseAcknowledged(purchase, billingResult));
                }
            }
        } else {
            Log.e(TAG, "purchases is null.");
        }
    }

    public void onPurchaseAcknowledged(Purchase purchase, BillingResult billingResult) {
        // On OK, every product id in the purchase is saved, and one thanks dialog is shown per
        // purchase.
        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
            Log.i(TAG, "getPurchaseTime(): " + purchase.getPurchaseTime());
            for (String product : purchase.getProducts()) {
                Log.i(TAG, "handleGooglePlayPurchase: " + product);

                savePurchase(product, purchase.getOrderId());
            }
            showDialogThanks();
        } else {
            Log.i(TAG, "handleGooglePlayPurchase: code " + billingResult.getResponseCode());
            // Any other code opens the error dialog, showing the raw code.
            showMessage("responseCode: " + billingResult.getResponseCode());
        }
    }

    void handleBackClick(View view) {
        onBackPressed();
    }

    /**
     * Result listener for the product query; the raw list is stored as is. On failure listProducts
     * keeps its previous contents, empty at first, so a later tap only dismisses the progress
     * dialog.
     */
    void onProductsQueried(BillingResult billingResult, List ProductDetailsList) {
        int responseCode = billingResult.getResponseCode();
        if (responseCode == BillingClient.BillingResponseCode.OK) {
            listProducts = ProductDetailsList;
            if (!listProducts.isEmpty()) {
                logProducts();
            } else {
                Log.e(TAG, "queryGooglePlayProducts: skuDetailsList is empty!");
            }
        } else {
            Log.i(TAG, "Failed to access inventory: " + billingResult);
        }
    }

    /*
     * Queries the details of the icon packs sold in the store.
     */
    void launchProductQuery() {
        // Expects a connected client; it is reached through executeServiceRequest, which ensures
        // that or reconnects first.
        billingClient.queryProductDetailsAsync(getQueryParams(), this::onProductsQueried);
    }

    @SuppressLint("NotifyDataSetChanged")
    void onPurchasesRestored() {
        Toast.makeText(this, R.string.message_purchase_02, Toast.LENGTH_SHORT).show();

        // The whole list is refreshed because any number of packs may have been restored.
        adapter.notifyDataSetChanged();
    }

    //*****************************************************************************************************
    // Dialog
    //*****************************************************************************************************
    static void dismissInformationDialog(Dialog dialog, View view) {
        dialog.dismiss();
    }

    static void dismissThanksDialog(Dialog dialog, View view) {
        dialog.dismiss();
    }

    /**
     * Sets the thanks dialog icon from the tapped pack and refreshes that row. position is then
     * cleared, so a later acknowledgement without a new tap does not reuse it.
     */
    void buildThanksDialog() {
        Dialog dialog = customDialog.buildDialog(R.layout.dialog_thanks, false);

        // animation of the icon
        YoYo.with(Techniques.FlipInX)
                .duration(1000)
                .playOn(dialog.findViewById(R.id.imageIconPack));

        ImageView v = (ImageView) dialog.findViewById(R.id.imageIconPack);

        customDialog.setTextDialog(R.id.text1);
        customDialog.setButtonDialog(R.id.buttonClose)
                .setOnClickListener(view -> dismissThanksDialog(dialog, view));

        // Null when no pack was tapped in this activity instance; the dialog then keeps the
        // layout's own image and no row is refreshed.
        if (position != null) {
            v.setImageResource(listIconPack.get(position).getImage());
            adapter.notifyItemChanged(position);
            position = null;
        }
    }

    //***************************************************************************************
    // Log
    //***************************************************************************************
    private void logProducts() {
        Log.i(TAG, "logProducts()");
        // Logging only. Products with no one-time offer log a placeholder line instead of a price.
        for (ProductDetails details : listProducts) {
            String sku = details.getProductId();
            ProductDetails.OneTimePurchaseOfferDetails oneTimePurchaseOfferDetails = details.getOneTimePurchaseOfferDetails();
            if (oneTimePurchaseOfferDetails != null) {
                String price = oneTimePurchaseOfferDetails.getFormattedPrice();
                Log.i(TAG, sku + " => " + price);
            } else {
                Log.i(TAG, "OfferDetails is null.");
            }
        }
    }

    void queryGooglePlayProducts() {
        Log.i(TAG, "queryGooglePlayProducts()");
        // Goes through executeServiceRequest, so a dropped connection is re-established before
        // querying.
        executeServiceRequest(this::launchProductQuery);
    }

    //*********************************************************************************************
    // Save data
    //*********************************************************************************************
    /**
     * restoreGooglePurchases()
     * <p>
     * Saves the products of purchases the user already owns and refreshes the list.
     */
    @SuppressLint("NotifyDataSetChanged")
    private void restoreGooglePurchases(@Nullable List<Purchase> purchases) {
        Log.i(TAG, "restoreGooglePurchases()");
        if (purchases != null) {
            for (Purchase purchase : purchases) {
                for (String product : purchase.getProducts()) {
                    // The order id is only logged by savePurchase, so passing an empty one does
                    // not change what is stored.
                    savePurchase(product, "");
                }
            }

            // The toast and list refresh are delayed 500 ms on the main looper.
            new Handler(getMainLooper()).postDelayed(this::onPurchasesRestored, 500);
        }
    }

    private void savePurchase(String product, String orderId) {
        Log.i(TAG, "savePurchase() " + product + " -> " + orderId);
        // The preference key is the product id itself with value true. The break means only the
        // first pack with a matching id is marked.
        preferences.edit().putBoolean(product, true).apply();
        for (ModelIconStore o : listIconPack) {
            if (product.equals(o.getId())) {
                o.setPurchased(true);
                break;
            }
        }
    }

    //*********************************************************************************************
    // Dialogs
    //*********************************************************************************************
    private void showDialogInformation() {
        Dialog dialog = customDialog.buildDialog(R.layout.dialog_icon_store_help, true);
        customDialog.setTextDialog(R.id.textTitle1);
        customDialog.setTextDialog(R.id.textTitle2);
        customDialog.setTextDialog(R.id.textCategory1);
        customDialog.setTextDialog(R.id.textCategory2);
        customDialog.setTextDialog(R.id.textCategory3);
        customDialog.setTextDialog(R.id.textCategory4);
        customDialog.setTextDialog(R.id.textCategory5);
        customDialog.setTextDialog(R.id.textAccount1);
        customDialog.setTextDialog(R.id.textAccount2);
        customDialog.setTextDialog(R.id.textAccount3);
        customDialog.setTextDialog(R.id.textAccount4);

        // The button only closes the dialog; owned packs have no further action here.
        customDialog.setButtonDialog(R.id.buttonOk).setOnClickListener(view -> dismissInformationDialog(dialog, view));
    }

    //*********************************************************************************************
    // General
    //*********************************************************************************************
    private void showDialogThanks() {
        Log.i(TAG, "showDialogThanks()");
        // The dialog is built 500 ms later on the main looper, after the acknowledgement callback
        // has returned.
        new Handler(getMainLooper()).postDelayed(this::buildThanksDialog, 500);
    }

    private void showMessage(String message) {
        // The progress dialog is also dismissed so an error never leaves the spinner showing.
        customDialog.showDialog(R.string.message_error_try_again, message, R.layout.dialog_attention);
        dlgProgressDismiss();
    }

    //*********************************************************************************************
    // Methods
    //*********************************************************************************************

    /**
     * Creates the billing client and connects it to Google Play.
     *
     * @param runnable task to run once the client is ready
     */
    private void startGooglePlayConnection(Runnable runnable) {
        Log.i(TAG, "startGooglePlayConnection()");
        // Each call builds a fresh client and replaces billingClient. Pending one-time purchases
        // are enabled, and this activity is the listener for purchase results.
        billingClient = BillingClient.newBuilder(this)
                .enablePendingPurchases(
                        PendingPurchasesParams.newBuilder().enableOneTimeProducts().build()
                )
                .setListener(this)
                .build();

        // Start the connection after initializing the billing client.
        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingServiceDisconnected() {
                // Only clears the flag; reconnection waits for the next executeServiceRequest.
                isServiceConnected = false;

                Log.i(TAG, "Try to restart the connection on the next " +
                        "request to Google Play by calling the startConnection() method.");
            }

            @Override
            public void onBillingSetupFinished(@NonNull BillingResult billingResult) {
                // A non-OK setup leaves isServiceConnected false and does not run the queued task.
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    isServiceConnected = true;
                    Log.i(TAG, "BillingClient is ready.");

                    /*
                     * Now that BillingClient is ready, you can query available products and/or
                     * existing purchases.
                     */
                    if (runnable != null) {
                        runnable.run();
                    }
                }
            }
        });
    }

    private void startGooglePlayPurchase(String productId) {
        Log.i(TAG, "startGooglePlayPurchase()");
        // Empty when the query failed or has not answered yet; then only the progress dialog is
        // closed, with no message to the user.
        if (!listProducts.isEmpty()) {
            billingGooglePlayFlow(productId);
        } else {
            Log.i(TAG, "listProducts is empty.");
            dlgProgressDismiss();
        }
    }

    //*********************************************************************************************
    // implements AdapterStore.OnPurchaseListener, PurchasesUpdatedListener
    // Override methods
    //*********************************************************************************************

    /**
     * AdapterStore.OnPurchaseListener
     */
    @Override
    public void OnPurchaseClick(int position, ModelIconStore holder) {
        Log.i(TAG, "OnPurchaseClick(): " + holder.getId());
        // Stored before branching so buildThanksDialog can find the row after the purchase is
        // acknowledged.
        this.position = position;

        if (holder.isPurchased()) {
            showDialogInformation();
        } else {
            // Shown before the flow starts. It is closed in onPurchasesUpdated or by any early
            // failure path.
            dlgProgress = ProgressDialog.show(this,
                    getString(R.string.message_progress_07),
                    getString(R.string.message_progress_05));

            startGooglePlayPurchase(holder.getId());
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Applied after the base call so the custom exit animation replaces the default one.
        overridePendingTransition(R.anim.fade_in, R.anim.bottom_out);
    }

    /**
     * Initialize the activity
     *
     * @param savedInstanceState If the activity is being re-initialized after
     *                           previously being shut down then this Bundle contains the data it most
     *                           recently supplied in onSaveInstanceState(Bundle). Note: Otherwise it is null.
     */
    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_store);

        // Needed by savePurchase, which persists ownership keyed by product id.
        preferences = new Functions(this).getSharedPreferences();

        customDialog = new CustomDialog(this);

        listIconPack = new IconFactory(this).getListIconPack();

        Theme theme = new Theme(this, findViewById(android.R.id.content));
        theme.setToolbarImage(R.id.imageTitle);
        theme.setToolbarTitle(R.id.textTitle);
        theme.setLayoutMain(R.id.layoutMain);

        ((ImageButton) findViewById(R.id.imageTitle)).setOnClickListener(this::handleBackClick);

        // The adapter receives the same list object, so setPurchased changes appear after the
        // notify calls.
        adapter = new AdapterStore(this, listIconPack);
        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(adapter);
        recyclerView.setHasFixedSize(true);

        // Connected last, after the adapter exists, because the later callbacks refresh it.
        startGooglePlayConnection(this::queryGooglePlayProducts);
    }

    /**
     * Called when a key event has occurred.
     *
     * @param keyCode The value in event.getKeyCode().
     * @param event   Description of the key event.
     * @return If you handled the event, return true. If you want to allow the event to be handled by
     * the next receiver, return false.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is routed through onBackPressed for the custom transition; false is returned for
        // every key.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            onBackPressed();
        }

        return false;
    }

    @Override
    public void onPointerCaptureChanged(boolean hasCapture) {
        Log.i(TAG, "onPointerCaptureChanged()");
    }

    /**
     * Notifies about updated purchases.
     *
     * @param billingResult response code can be either OK, USER_CANCELLED, ITEM_ALREADY_OWNED or an error
     *                      Access the list of Purchases to determine which items were successfully purchased.
     * @param purchases     List of purchases
     */
    @Override
    public void onPurchasesUpdated(@NonNull BillingResult billingResult, @Nullable List<Purchase> purchases) {
        Log.i(TAG, "Google Play: onPurchasesUpdated()");

        // Dismissed first, whatever the response code.
        dlgProgressDismiss();

        int responseCode = billingResult.getResponseCode();
        switch (responseCode) {
            case BillingClient.BillingResponseCode.OK:
                handleGooglePlayPurchases(purchases);
                break;
            case BillingClient.BillingResponseCode.USER_CANCELED:
                Log.i(TAG, "User cancelled the purchase flow.");
                Toast.makeText(this, R.string.message_purchase_01, Toast.LENGTH_SHORT).show();
                break;
            case BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED:
                // restoreGooglePurchases does nothing when the list is null, so no toast or
                // refresh follows in that case.
                restoreGooglePurchases(purchases);
                break;
            default:
                // Handle any other error codes.
                Log.w(TAG, "responseCode: " + responseCode);
                // Any other code ends in the error dialog.
                showMessage("responseCode: " + responseCode);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Created on each resume only for its side effects; the instance is not kept.
        new SetAnalytics(this);
    }
}
