/*
 * Sends a Volley error for a license request to a static handler chosen by kind, and passes the
 * stored listener only to the insert handler.
 */
package mic.app.gastosdiarios_clasico.server;

import com.android.volley.Response;
import com.android.volley.VolleyError;

public final class LicenseErrorListener implements Response.ErrorListener {
    public final int kind;
    public final RequestLicense.OnFinishedListener listener;

    public LicenseErrorListener(RequestLicense.OnFinishedListener listener, int kind) {
        this.kind = kind;
        this.listener = listener;
    }

    @Override
    public final void onErrorResponse(VolleyError error) {
        switch (kind) {
            case 0:
                RequestLicense.onInsertError(this.listener, error);
                break;

            // Every kind other than 0 reaches the refund handler, and that handler receives only
            // the error.
            default:
            case 1:
                RequestLicense.onRefundError(error);
                break;
        }
    }
}
