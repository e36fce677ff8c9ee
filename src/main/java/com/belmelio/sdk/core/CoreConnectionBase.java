/*
 * Exposes the core service API as a local binder stub whose methods each queue a task that
 * forwards the call to a bound remote instance of the same interface. connect starts the first
 * bind on the instance's own executor and stores the resulting proxy. Each queued RemoteRunnable
 * later checks that the proxy's binder is still alive, rebinds synchronously through
 * RemoteServiceConnection if it is not, and then either makes the call or runs its failure hook.
 * Subclasses choose which service is bound by supplying its name, and every rebind reuses the
 * package name saved by connect.
 */
package com.belmelio.sdk.core;

import android.os.IBinder;
import android.os.RemoteException;

import com.belmelio.sdk.core.util.Logger;
import com.belmelio.sdk.core.util.ReentrantExecutorService;

import io.reactivex.BackpressureStrategy;
import io.reactivex.Flowable;
import io.reactivex.FlowableEmitter;
import io.reactivex.FlowableOnSubscribe;

import java.util.concurrent.ExecutionException;

/**
 * Base for both types of connections: local and remote
 */
abstract class CoreConnectionBase extends IAirFoxMobileCore.Stub {

    /**
     * Named after the concrete subclass, so each connection type runs its tasks and its bind
     * attempts on its own executor; both the bind started by connect and the rebind in reconnect
     * are submitted here.
     */
    private final ReentrantExecutorService mExecutor;
    /**
     * Proxy to the bound service: null until the first bind succeeds, replaced on every rebind,
     * and set back to null when a rebind fails.
     */
    private IAirFoxMobileCore mRemoteService;
    /**
     * Saved by connect and reused by reconnect to look the service up again.
     */
    private String mPackageName;

    CoreConnectionBase() {
        mExecutor = new ReentrantExecutorService(getClass().getCanonicalName());
    }

    /**
     * Starts an asynchronous bind only while no proxy is stored. When a proxy already exists, the
     * caller is told at once through connectionCallback, without checking whether its binder is
     * still alive. A bind result arrives on the executor, where the proxy is stored before
     * connectionCallback hears of success.
     */
    void connect(final String packageName, final ConnectionCallback connectionCallback) {
        if (mRemoteService == null) {
            mPackageName = packageName;
            connect(packageName, new RemoteServiceConnection.Callback() {
                @Override
                public void onConnected(IBinder service) {
                    // RemoteServiceConnection calls this before connectionCallback.onConnected, so
                    // the typed proxy is already in place when the caller is told of success.
                    mRemoteService = IAirFoxMobileCore.Stub.asInterface(service);
                }
            }, connectionCallback);
        }
        else if (connectionCallback != null) {
            connectionCallback.onConnected();
        }
    }

    /**
     * Like the other API methods below, this returns as soon as the task is queued. The forwarded
     * call runs later on the executor, and a RemoteException it raises is logged by
     * RemoteRunnable.run rather than reaching this caller.
     */
    @Override
    public void subscribe(final String appUuid, final ISubscriptionCallback callback) throws RemoteException {
        submit(new RemoteRunnable() {
            @Override
            public void call(IAirFoxMobileCore conn) throws RemoteException {
                conn.subscribe(appUuid, callback);
            }
        });
    }

    @Override
    public void subscribeTest(final String appUuid, final ISubscriptionCallback callback, final String apiUrl,
                              final String mdn, final String simSerial) throws RemoteException {
        submit(new RemoteRunnable() {
            @Override
            public void call(IAirFoxMobileCore conn) throws RemoteException {
                conn.subscribeTest(appUuid, callback, apiUrl, mdn, simSerial);
            }
        });
    }

    @Override
    public void subscribeWithUsername(final String appUuid, final String userName, final String userSecret,
                                      final ISubscriptionCallback callback) throws RemoteException {
        submit(new RemoteRunnable() {
            @Override
            public void call(IAirFoxMobileCore conn) throws RemoteException {
                conn.subscribeWithUsername(appUuid, userName, userSecret, callback);
            }
        });
    }

    @Override
    public void getConfig(final String appUuid, final IConfigurationCallback callback) throws RemoteException {
        submit(new RemoteRunnable() {
            @Override
            public void call(IAirFoxMobileCore conn) throws RemoteException {
                conn.getConfig(appUuid, callback);
            }
        });
    }

    @Override
    public void checkUpdate(final String appUuid, final IUpdateCallback callback) throws RemoteException {
        submit(new RemoteRunnable() {
            @Override
            public void call(IAirFoxMobileCore conn) throws RemoteException {
                conn.checkUpdate(appUuid, callback);
            }
        });
    }

    @Override
    public void install(final String appUuid, final String packageName, final String downloadUrl) throws RemoteException
    {
        submit(new RemoteRunnable() {
            @Override
            public void call(IAirFoxMobileCore conn) throws RemoteException {
                conn.install(appUuid, packageName, downloadUrl);
            }
        });
    }

    /**
     * Unlike the other forwarding methods, this one reports a failed bind to the caller through
     * callback.onError, so a caller waiting on the callback still gets an answer.
     */
    @Override
    public void install2(final String appUuid, final String packageName, final String downloadUrl,
            final IInstallCallback callback) throws RemoteException {
        submit(new RemoteRunnable() {
            @Override
            public void call(IAirFoxMobileCore conn) throws RemoteException {
                conn.install2(appUuid, packageName, downloadUrl, callback);
            }
            @Override
            protected void failedToConnect() {
                // The callback is a binder interface, so reporting the error can itself throw
                // RemoteException; that is logged and dropped so the executor task ends normally.
                try {
                    if (callback != null)
                        callback.onError("Faild to connect");
                }
                catch (RemoteException ignore) {
                    Logger.w("airfox", "Failed to call IInstallCallback.onError");
                }
            }
        });
    }

    @Override
    public void saveEvent(final String appUuid, final String eventName, final String type, final String extra, final long timestamp) throws RemoteException
    {
        submit(new RemoteRunnable() {
            @Override
            public void call(IAirFoxMobileCore conn) throws RemoteException {
                conn.saveEvent(appUuid, eventName, type, extra, timestamp);
            }
        });
    }

    @Override
    public void saveEventV2(final String appUuid, final String eventName, final String type, final String extra, final long extraLong, final long timestamp) throws RemoteException
    {
        submit(new RemoteRunnable() {
            @Override
            public void call(IAirFoxMobileCore conn) throws RemoteException {
                conn.saveEventV2(appUuid, eventName, type, extra, extraLong, timestamp);
            }
        });
    }

    /**
    * @deprecated Replaced with {@link #sendEventsV2()}
    */
    @Override
    @Deprecated
    public void sendEvents(final String appUuid) throws RemoteException
    {
        // Forwards to the service's sendEventsV2, which takes no arguments.
        submit(new RemoteRunnable() {
            @Override
            public void call(IAirFoxMobileCore conn) throws RemoteException {
                conn.sendEventsV2();
            }
        });
    }

    @Override
    public void sendEventsV2() throws RemoteException
    {
        submit(new RemoteRunnable() {
            @Override
            public void call(IAirFoxMobileCore conn) throws RemoteException {
                conn.sendEventsV2();
            }
        });
    }

    @Override
    public void registerFCMToken(final String appUuid, final String token) throws RemoteException
    {
        submit(new RemoteRunnable() {
            @Override
            public void call(IAirFoxMobileCore conn) throws RemoteException {
                conn.registerFCMToken(appUuid, token);
            }
        });
    }

    /**
     * @hide
     */
    @Override
    public void signup(final String appUuid, final String mdn, final String packageName, final IRestCallback callback) {
        submit(new RemoteRunnable() {
            @Override
            public void call(IAirFoxMobileCore conn) throws RemoteException {
                conn.signup(appUuid, mdn, packageName, callback);
            }
        });
    }

    /**
     * @hide
     */
    @Override
    public void getConfigDR(final String appUuid, final IRestCallback callback) {
        submit(new RemoteRunnable() {
            @Override
            public void call(IAirFoxMobileCore conn) throws RemoteException {
                conn.getConfigDR(appUuid, callback);
            }
        });
    }

    /**
     * @hide
     */
    @Override
    public void sendOTP(final String appUuid, final String pin, final IRestCallback callback)
            throws RemoteException {
        submit(new RemoteRunnable() {
            @Override
            public void call(IAirFoxMobileCore conn) throws RemoteException {
                conn.sendOTP(appUuid, pin, callback);
            }
        });
    }

    /**
     * @hide
     */
    @Override
    public void exchangeToken(final String appUuid, final IRestCallback callback) throws RemoteException {
        submit(new RemoteRunnable() {
            @Override
            public void call(IAirFoxMobileCore conn) throws RemoteException {
                conn.exchangeToken(appUuid, callback);
            }
        });
    }

    /**
     * @hide
     */
    @Override
    public void getOffers(final String appUuid, final String googleAdId,
                          final String googleAdIdTracking,
                          final String locale, final int page,
                          final IRestCallback callback) {
        submit(new RemoteRunnable() {
            @Override
            public void call(IAirFoxMobileCore conn) throws RemoteException {
                conn.getOffers(appUuid, googleAdId, googleAdIdTracking, locale, page, callback);
            }
        });
    }

    @Override
    public void getTransactions(final String appUuid, final int page,
                                final IRestCallback callback) throws RemoteException {
        submit(new RemoteRunnable() {
            @Override
            public void call(IAirFoxMobileCore conn) throws RemoteException {
                conn.getTransactions(appUuid, page, callback);
            }
        });
    }

    @Override
    public void recharge(final String appUuid, final int amount,
                         final IRestCallback callback) throws RemoteException {
        submit(new RemoteRunnable() {
            @Override
            public void call(IAirFoxMobileCore conn) throws RemoteException {
                conn.recharge(appUuid, amount, callback);
            }
        });
    }

    @Override
    public void sendFCMToken(final String appUuid, final String token,
                             final IRestCallback callback) throws RemoteException {
        submit(new RemoteRunnable() {
            @Override
            public void call(IAirFoxMobileCore conn) throws RemoteException {
                conn.sendFCMToken(appUuid, token, callback);
            }
        });
    }

    @Override
    public void getBalance(final String appUuid,
                           final IRestCallback callback) throws RemoteException {
        submit(new RemoteRunnable() {
            @Override
            public void call(IAirFoxMobileCore conn) throws RemoteException {
                conn.getBalance(appUuid, callback);
            }
        });
    }

    @Override
    public void getRedeemedOffers(final String appUuid, final IRestCallback callback)
            throws RemoteException {
        submit(new RemoteRunnable() {
            @Override
            public void call(IAirFoxMobileCore conn) throws RemoteException {
                conn.getRedeemedOffers(appUuid, callback);
            }
        });
    }

    @Override
    public void registerClick(final String appUuid, final String provider,
                              final String title, final String offerId,
                              final String teaser, final String payout,
                              final String time2Payout, final String thumbnail,
                              final IRestCallback callback) {
        submit(new RemoteRunnable() {
            @Override
            public void call(IAirFoxMobileCore conn) throws RemoteException {
                conn.registerClick(appUuid, provider, title, offerId,
                        teaser, payout, time2Payout, thumbnail, callback);
            }
        });
    }

    @Override
    public void logout(final String appUuid) throws RemoteException {
        submit(new RemoteRunnable() {
            @Override
            public void call(IAirFoxMobileCore conn) throws RemoteException {
                conn.logout(appUuid);
            }
        });
    }

    /**
     * Starts a bind on mExecutor through a fresh RemoteServiceConnection. The meta-data key passed
     * here and the value after it are what getServicePackage matches installed apps against when
     * the named package does not host the service.
     */
    private void connect(final String packageName, final RemoteServiceConnection.Callback serviceCallback,
                         final ConnectionCallback connectionCallback) {
        new RemoteServiceConnection().connect(mExecutor, packageName, getCoreServiceName(),
                "com.belmelio.sdk.core.ACCESS_API", "YOUR_API_VALUE", serviceCallback, connectionCallback);
    }

    /**
     * Service name used both as the bind Intent's action and as the class name looked up in the
     * target package.
     */
    protected abstract String getCoreServiceName();

    /**
     * All forwarding tasks and bind attempts of this connection share this one executor.
     */
    void submit(final RemoteRunnable runnable) {
        mExecutor.submit(runnable);
    }

    /**
     * Task wrapper that makes sure a live proxy exists before the call: run gets one from conn,
     * hands it to call, or runs failedToConnect when none could be obtained. It runs on mExecutor
     * and both reads and replaces the outer mRemoteService.
     */
    abstract class RemoteRunnable implements Runnable {
        @Override
        public final void run() {
            try {
                // This can block the executor thread for a full rebind, including retry delays,
                // when the stored binder is missing or dead.
                IAirFoxMobileCore conn = conn(false);
                if (conn != null)
                    call(conn);
                else
                    failedToConnect();
            }
            catch (RemoteException e) {
                // A RemoteException from call is logged and swallowed; the task is not retried.
                Logger.w("airfox", "Error while executing remote call", e);
            }
        }

        /**
         * Does nothing by default, so a failed bind stays silent unless an override reports it, as
         * install2 does.
         */
        protected void failedToConnect() {}

        protected abstract void call(IAirFoxMobileCore conn) throws RemoteException;

        /**
         * Returns the stored proxy when its binder is alive. Otherwise, or when retry is true, it
         * replaces the proxy with the result of reconnect, which may be null. run always passes
         * false, so a live binder is reused without a rebind.
         */
        private IAirFoxMobileCore conn(boolean retry) {
            boolean isConnected = false;
            if (mRemoteService != null) {
                IBinder binder = mRemoteService.asBinder();
                isConnected = binder.isBinderAlive();
            }
            if (retry || !isConnected) {
                Logger.i("airfox", "Connection to remote service not established -> re-connecting");
                mRemoteService = reconnect();
            }
            return mRemoteService;
        }

        /**
         * Turns the callback-based connect into a blocking call. The Flowable emits the new proxy
         * from serviceCallback or fails from connectionCallback.onFailed, and toFuture().get()
         * waits on this thread for either. Failure or interruption is logged and yields null.
         */
        private IAirFoxMobileCore reconnect() {
            Flowable<IAirFoxMobileCore> flowable = Flowable.create(new FlowableOnSubscribe<IAirFoxMobileCore>() {
                @Override
                public void subscribe(final FlowableEmitter<IAirFoxMobileCore> emitter) throws Exception {
                    RemoteServiceConnection.Callback serviceCallback = new RemoteServiceConnection.Callback() {
                        @Override
                        public void onConnected(IBinder service) {
                            Logger.i("airfox", "Re-connected to service: " + getCoreServiceName());
                            // Emitting here is enough for get to return; the empty onConnected
                            // below adds nothing, because success is already signalled through
                            // serviceCallback, which runs first.
                            emitter.onNext(IAirFoxMobileCore.Stub.asInterface(service));
                            emitter.onComplete();
                        }
                    };
                    ConnectionCallback connectionCallback = new ConnectionCallback() {
                        @Override
                        public void onConnected() {}
                        @Override
                        public void onFailed() {
                            emitter.onError(new Exception("Connection to remote service not established"));
                        }
                    };
                    // The bind task is submitted to mExecutor, the same executor that is running
                    // this RemoteRunnable, while this thread waits in get below.
                    connect(mPackageName, serviceCallback, connectionCallback);
                }
            }, BackpressureStrategy.BUFFER);
            try {
                return flowable.toFuture().get();
            }
            catch (InterruptedException ignore) {
                Logger.w("airfox", "Can't re-connect to service: " + getCoreServiceName() + " : " + ignore.getMessage());
            }
            catch (ExecutionException ignore) {
                Logger.w("airfox", "Can't re-connect to service: " + getCoreServiceName() + " : " + ignore.getMessage());
            }
            // Null is stored by conn as the new proxy, and run then calls failedToConnect.
            return null;
        }
    }

}
