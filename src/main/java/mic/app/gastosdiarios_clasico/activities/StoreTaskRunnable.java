/*
 * Wraps one of four ActivityStore methods as a Runnable, chosen by mode. BUILD_THANKS_DIALOG,
 * RUN_QUERY_GOOGLE_PLAY_PRODUCTS and ON_PURCHASES_RESTORED have their own cases.
 * LAUNCH_PRODUCT_QUERY is the default, so any unknown mode also launches the product query.
 */
package mic.app.gastosdiarios_clasico.activities;

/**
 * Referencia: ActivityStore.
 */
public final class StoreTaskRunnable implements Runnable {
    public static final int BUILD_THANKS_DIALOG = 0;
    public static final int RUN_QUERY_GOOGLE_PLAY_PRODUCTS = 1;
    public static final int ON_PURCHASES_RESTORED = 2;
    public static final int LAUNCH_PRODUCT_QUERY = 3;

    public final int mode;
    public final ActivityStore store;

    public StoreTaskRunnable(ActivityStore store, int mode) {
        this.mode = mode;
        this.store = store;
    }

    @Override
    public final void run() {
        switch (mode) {
            case BUILD_THANKS_DIALOG:
                store.buildThanksDialog();
                break;
            case RUN_QUERY_GOOGLE_PLAY_PRODUCTS:
                store.queryGooglePlayProducts();
                break;
            case ON_PURCHASES_RESTORED:
                store.onPurchasesRestored();
                break;
            default:
                store.launchProductQuery();
                break;
        }
    }
}
