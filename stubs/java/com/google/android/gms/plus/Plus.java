// Stand-in for com.google.android.gms:play-services-plus, which no registry here serves (and whose
// service is gone): only the API the app adds to its GoogleApiClient. Its client binds to nothing,
// reports itself connected and offers no calls, so adding it neither helps nor blocks the other
// APIs of the same GoogleApiClient (the real play-services-base handles the rest).
package com.google.android.gms.plus;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.Feature;
import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.common.internal.BaseGmsClient;
import com.google.android.gms.common.internal.ClientSettings;
import com.google.android.gms.common.internal.IAccountAccessor;

import java.io.FileDescriptor;
import java.io.PrintWriter;
import java.util.Set;

public final class Plus {

    private static final Api.ClientKey<PlusClient> CLIENT_KEY = new Api.ClientKey<PlusClient>();

    private static final Api.AbstractClientBuilder<PlusClient, Api.ApiOptions.NoOptions> CLIENT_BUILDER =
            new Api.AbstractClientBuilder<PlusClient, Api.ApiOptions.NoOptions>() {
                @Override
                public PlusClient buildClient(Context context, Looper looper, ClientSettings settings,
                                              Api.ApiOptions.NoOptions options,
                                              GoogleApiClient.ConnectionCallbacks callbacks,
                                              GoogleApiClient.OnConnectionFailedListener failedListener) {
                    // The settings, options and failure listener are ignored, so this client never
                    // reports a connection failure, whereas the real Plus client could fail to
                    // connect, for instance without Google Play services.
                    return new PlusClient(looper, callbacks);
                }
            };

    public static final Api<Api.ApiOptions.NoOptions> API =
            new Api<Api.ApiOptions.NoOptions>("Plus.API", CLIENT_BUILDER, CLIENT_KEY);

    private Plus() {
    }

    /**
     * Connecting binds to no service: on the client's looper it reports the binding done and then
     * itself connected.
     */
    static final class PlusClient implements Api.Client {

        private final Handler handler;
        private final GoogleApiClient.ConnectionCallbacks callbacks;
        private boolean connected;
        private boolean connecting;

        PlusClient(Looper looper, GoogleApiClient.ConnectionCallbacks callbacks) {
            this.handler = new Handler(looper);
            this.callbacks = callbacks;
        }

        @Override
        public void connect(final BaseGmsClient.ConnectionProgressReportCallbacks progress) {
            connecting = true;
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (!connecting) {
                        return;
                    }
                    connecting = false;
                    connected = true;
                    progress.onReportServiceBinding(ConnectionResult.RESULT_SUCCESS);
                    callbacks.onConnected(null);
                }
            });
        }

        @Override
        public void disconnect() {
            // Clearing connecting here makes an already posted connect runnable return without
            // reporting anything.
            connecting = false;
            connected = false;
        }

        @Override
        public boolean isConnected() {
            return connected;
        }

        @Override
        public boolean isConnecting() {
            return connecting;
        }

        @Override
        public void getRemoteService(IAccountAccessor accountAccessor, Set<Scope> scopes) {
        }

        @Override
        public boolean requiresSignIn() {
            return false;
        }

        @Override
        public void onUserSignOut(BaseGmsClient.SignOutCallbacks signOutCallbacks) {
            signOutCallbacks.onSignOutComplete();
        }

        @Override
        public boolean requiresAccount() {
            return false;
        }

        @Override
        public boolean requiresGooglePlayServices() {
            return false;
        }

        @Override
        public boolean providesSignIn() {
            return false;
        }

        @Override
        public Intent getSignInIntent() {
            return null;
        }

        @Override
        public void dump(String prefix, FileDescriptor fd, PrintWriter writer, String[] args) {
        }

        @Override
        public IBinder getServiceBrokerBinder() {
            return null;
        }

        @Override
        public Feature[] getRequiredFeatures() {
            return new Feature[0];
        }

        @Override
        public String getEndpointPackageName() {
            return null;
        }

        @Override
        public int getMinApkVersion() {
            return 0;
        }

        @Override
        public Feature[] getAvailableFeatures() {
            return new Feature[0];
        }
    }
}
