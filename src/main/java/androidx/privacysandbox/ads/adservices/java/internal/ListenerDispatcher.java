/*
 * One callback object stands in for many one-shot listeners. It is built with a kind number, a
 * target and one captured argument, then handed to billing, Volley, Tasks, datatransport or the
 * app's service code as whichever interface that caller expects. When invoked, it casts target and
 * argument to the types that kind implies and forwards the call. Some methods branch on kind,
 * while the rest ignore it and serve a single use.
 */
package androidx.privacysandbox.ads.adservices.java.internal;

import androidx.concurrent.futures.CallbackToFutureAdapter;

import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.volley.NetworkResponse;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.android.datatransport.runtime.scheduling.jobscheduling.Uploader;
import com.google.android.datatransport.runtime.synchronization.SynchronizationGuard;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

import java.util.HashMap;

import kotlinx.coroutines.Deferred;

import mic.app.gastosdiarios_clasico.activities.ActivityDailyExpenses4Login;
import mic.app.gastosdiarios_clasico.activities.ActivityLicensePurchase;
import mic.app.gastosdiarios_clasico.activities.ActivityStore;
import mic.app.gastosdiarios_clasico.dialogs.DialogLoading;
import mic.app.gastosdiarios_clasico.dialogs.DialogShare;
import mic.app.gastosdiarios_clasico.fragments.FragmentDatabase;
import mic.app.gastosdiarios_clasico.fragments.FragmentIntro01;
import mic.app.gastosdiarios_clasico.server.RequestExchangeRate;
import mic.app.gastosdiarios_clasico.server.RequestLicense;
import mic.app.gastosdiarios_clasico.server.RequestMail;
import mic.app.gastosdiarios_clasico.server.ServerDailyExpenses4;
import mic.app.gastosdiarios_clasico.server.Services;
import mic.app.gastosdiarios_clasico.server.backups.RequestBackups;
import mic.app.gastosdiarios_clasico.server.backups.RequestBackupsS3;

import org.json.JSONObject;

// Shared callback object; kind selects which handler the call is forwarded to.
public final class ListenerDispatcher implements CallbackToFutureAdapter.Resolver, SynchronizationGuard.CriticalSection,
        ServerDailyExpenses4.OnResponseUser, AcknowledgePurchaseResponseListener, OnCompleteListener,
        Services.OnFinished, RequestLicense.OnFinishedListener, Response.Listener, Response.ErrorListener {

    /**
     * Only execute, onAcknowledgePurchaseResponse, onFinish and onResponse(Object) read this
     * field, and in each of them any unlisted value falls to that method's default branch.
     */
    public final int kind;
    /**
     * This is the receiver of the forwarded call, or the first argument when the handler is a
     * static helper. A type mismatch shows up as a ClassCastException when the callback fires, not
     * at construction.
     */
    public final Object target;
    /**
     * Holds the extra value captured at creation, such as a Purchase, a loading dialog or a
     * downstream callback, which is passed along with the callback's own arguments.
     */
    public final Object argument;

    public ListenerDispatcher(int kind, Object target, Object argument) {
        this.kind = kind;
        this.target = target;
        this.argument = argument;
    }

    @Override
    public Object attachCompleter(CallbackToFutureAdapter.Completer completer) {
        // The target must be a Deferred. Whatever the helper returns becomes the Resolver's
        // result, which CallbackToFutureAdapter uses as the future's descriptive tag.
        return CoroutineAdapterKt.a((Deferred) this.target, this.argument, completer);
    }

    @Override
    public Object execute() {
        // Kind 1 expects an Iterable argument, and every other kind is treated as the HashMap
        // route. The returned value goes back through the guard to whoever ran the critical
        // section.
        switch (this.kind) {
            case 1:
                return Uploader.e((Uploader) this.target, (Iterable) this.argument);
            default:
                return Uploader.h((Uploader) this.target, (HashMap) this.argument);
        }
    }

    @Override
    public void finish(boolean success, String message) {
        ((FragmentIntro01) this.target).handleLicenseSearchResult((String) this.argument, success, message);
    }

    @Override
    public void onAcknowledgePurchaseResponse(BillingResult result) {
        // Kind 4 goes to the license purchase screen and every other kind to the store screen.
        // Both receive the captured Purchase together with the billing result.
        switch (this.kind) {
            case 4:
                ((ActivityLicensePurchase) this.target).onAcknowledgeResult((Purchase) this.argument, result);
                return;
            default:
                ((ActivityStore) this.target).onPurchaseAcknowledged((Purchase) this.argument, result);
                return;
        }
    }

    @Override
    public void onComplete(Task task) {
        ((FragmentDatabase) this.target).requestSignInGoogle.launch(((GoogleSignInClient) this.argument).getSignInIntent());
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        // Here the target holds a JSONObject rather than a receiver, and the argument is the user
        // callback that receives the failure.
        ServerDailyExpenses4.onSearchUserFailure((JSONObject) this.target, (ServerDailyExpenses4.OnResponseUser) this.argument, error);
    }

    @Override
    public void onFinish(Boolean success, String message) {
        // Kind 7 goes to the database fragment and every other kind to the share dialog's static
        // handler, each getting the captured DialogLoading.
        switch (this.kind) {
            case 7:
                ((FragmentDatabase) this.target).updateEmailResult((DialogLoading) this.argument, success, message);
                return;
            default:
                DialogShare.onServiceFinished((DialogShare) this.target, (DialogLoading) this.argument, success, message);
                return;
        }
    }

    @Override
    public void onResponse(Object response) {
        // Only kind 10 casts the response to NetworkResponse; every other kind casts it to
        // JSONObject. Kind 12 and anything above 16 reach the default S3 backup handler. For
        // example, kind 13 with a RequestBackups target reaches onBackupResponse, while that same
        // target with kind 17 fails the cast to RequestBackupsS3.
        switch (this.kind) {
            case 9:
                {
                    JSONObject object = (JSONObject) response;
                    RequestExchangeRate.handleRateResponse((String) this.target, (RequestExchangeRate.OnFinished) this.argument, object);
                    return;
                }
            case 10:
                {
                    NetworkResponse networkResponse = (NetworkResponse) response;
                    RequestMail.handleMailFileResponse((RequestMail) this.target, (Services.OnFinished) this.argument, networkResponse);
                    return;
                }
            case 11:
                {
                    JSONObject object = (JSONObject) response;
                    ServerDailyExpenses4.onUserResponse((ServerDailyExpenses4) this.target, (ServerDailyExpenses4.OnResponseUser) this.argument, object);
                    return;
                }
            case 13:
                {
                    JSONObject object = (JSONObject) response;
                    RequestBackups.onBackupResponse((RequestBackups) this.target, (Services.OnBackupFinished) this.argument, object);
                    return;
                }
            case 14:
                {
                    JSONObject object = (JSONObject) response;
                    RequestBackups.onDownloadResponse((RequestBackups) this.target, (Services.OnDownloadFinished) this.argument, object);
                    return;
                }
            case 15:
                {
                    JSONObject object = (JSONObject) response;
                    RequestBackups.onSearchResponse((RequestBackups) this.target, (Services.OnSearchFinished) this.argument, object);
                    return;
                }
            case 16:
                {
                    JSONObject object = (JSONObject) response;
                    RequestBackupsS3.onSearchResponse((RequestBackupsS3) this.target, (Services.OnSearchFinished) this.argument, object);
                    return;
                }
            default:
                {
                    JSONObject object = (JSONObject) response;
                    RequestBackupsS3.onBackupResponse((RequestBackupsS3) this.target, (Services.OnBackupFinished) this.argument, object);
                    return;
                }
        }
    }

    @Override
    public void onResponse(boolean success, boolean flag, String message, int value, int secondValue) {
        // Ignores kind. The captured String is passed between the target and the five reported
        // values.
        ActivityDailyExpenses4Login.onSearchUserResult((ActivityDailyExpenses4Login) this.target, (String) this.argument, success, flag, message, value, secondValue);
    }

}
