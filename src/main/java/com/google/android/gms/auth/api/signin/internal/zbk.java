/*
 * A GoogleApiClient call whose doExecute casts the client to zbe, then calls zbc on that client's
 * service cast to zbs. It passes a new zbj built with this call and the client's zba value.
 */
package com.google.android.gms.auth.api.signin.internal;

import android.os.RemoteException;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.Status;

final class zbk extends zbl {

    public zbk(GoogleApiClient googleApiClient) {
        super(googleApiClient);
    }

    @Override
    public final Result createFailedResult(Status status) {
        // Status is itself a Result, so a failed call reports the failure Status directly.
        return status;
    }

    @Override
    public final void doExecute(Api.AnyClient anyClient) throws RemoteException {
        zbe clientImpl = (zbe) anyClient;
        ((zbs) clientImpl.getService()).zbc(new zbj(this), clientImpl.zba());
    }
}
