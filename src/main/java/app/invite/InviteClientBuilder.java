/*
 * Supplies the Google Play services API framework with a client factory: buildClient hands the
 * context, looper, connection callbacks, failure listener and client settings to a new zzm and
 * returns it as the Api.Client.
 */
package app.invite;

import android.content.Context;
import android.os.Looper;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.internal.ClientSettings;
import com.google.android.gms.internal.appinvite.zzm;

public final class InviteClientBuilder extends Api.AbstractClientBuilder {
    @Override
    public final Api.Client buildClient(Context context, Looper looper, ClientSettings clientSettings, Object obj, GoogleApiClient.ConnectionCallbacks connectionCallbacks, GoogleApiClient.OnConnectionFailedListener onConnectionFailedListener) {
        return new zzm(context, looper, connectionCallbacks, onConnectionFailedListener, clientSettings);
    }
}
