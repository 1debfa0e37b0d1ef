/*
 * Forwards a successful license reply to the matching method of the stored RequestLicense: kind 0
 * goes to insert, kind 1 to refund, and any other kind to search.
 */
package mic.app.gastosdiarios_clasico.server;

import com.android.volley.Response;

import org.json.JSONObject;

public final class LicenseResponseListener implements Response.Listener {
    public final int kind;
    public final RequestLicense license;
    public final RequestLicense.OnFinishedListener listener;

    public LicenseResponseListener(RequestLicense license, RequestLicense.OnFinishedListener listener, int kind) {
        this.kind = kind;
        this.license = license;
        this.listener = listener;
    }

    @Override
    public final void onResponse(Object response) {
        switch (kind) {
            case 0:
                this.license.onInsertResponse(this.listener, (JSONObject) response);
                break;

            case 1:
                this.license.onRefundResponse(this.listener, (JSONObject) response);
                break;

            default:
                this.license.onSearchResponse(this.listener, (JSONObject) response);
                break;
        }
    }
}
