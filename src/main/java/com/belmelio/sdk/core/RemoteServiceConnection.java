/*
 * Finds and binds the core service, blocking inside an executor task until a binder arrives or
 * every attempt fails. The public connect queues that work and reports the result through two
 * callbacks. The private connect picks a package with getServicePackage, uses checkIntent to make
 * sure exactly one service answers the Intent, and binds it, retrying the whole lookup with
 * growing delays. Every lookup failure, from a missing package to an ambiguous match or a refused
 * bind, is raised as an error so the retry logic sees it.
 */
package com.belmelio.sdk.core;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.os.Bundle;
import android.os.IBinder;

import com.belmelio.sdk.core.util.Logger;
import com.belmelio.sdk.core.util.ReentrantExecutorService;

import io.reactivex.BackpressureStrategy;
import io.reactivex.Flowable;
import io.reactivex.FlowableEmitter;
import io.reactivex.FlowableOnSubscribe;
import io.reactivex.Single;
import io.reactivex.SingleEmitter;
import io.reactivex.SingleOnSubscribe;
import io.reactivex.functions.BiFunction;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.util.List;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;

import org.reactivestreams.Publisher;

class RemoteServiceConnection {

    /**
     * Counts retries after the first attempt, so there are up to four lookups in total, with
     * delays of 2, 4 and 8 seconds before retries one to three.
     */
    private static final int NR_OF_RETRIES = 3;

    /**
     * Receives the raw binder only on success; failure is reported through ConnectionCallback
     * instead.
     */
    interface Callback {
        void onConnected(IBinder service);
    }

    /**
     * Queues the blocking bind on executor and reports the outcome there. binderCallback gets the
     * binder first, then connectionCallback learns of success or failure, so a caller reacting to
     * onConnected can rely on state set in binderCallback. A null binder skips binderCallback and
     * triggers onFailed.
     */
    void connect(final ReentrantExecutorService executor, final String appPackageName, final String serviceName,
                 final String apiKey, final String apiValue, final Callback binderCallback,
                 final ConnectionCallback connectionCallback) {
        executor.submit(new Runnable() {
            @Override
            public void run() {
                IBinder remoteService = connect(appPackageName, serviceName, apiKey, apiValue);
                if (binderCallback != null && remoteService != null)
                    binderCallback.onConnected(remoteService);
                if (connectionCallback != null) {
                    if (remoteService != null)
                        connectionCallback.onConnected();
                    else
                        connectionCallback.onFailed();
                }
            }
        });
    }

    private IBinder connect(final String appPackageName, final String serviceName, final String apiKey,
                           final String apiValue) {
        // Each subscription, including each retry, repeats the whole package lookup, the Intent
        // check and the bind.
        Flowable<IBinder> flowable = Flowable.create(new FlowableOnSubscribe<IBinder>() {
            @Override
            public void subscribe(final FlowableEmitter<IBinder> emitter) throws Exception {
                final Context context = AirFoxMobileSdk.api().context();

                String packageName = getServicePackage(context, appPackageName, serviceName, apiKey, apiValue);
                if (packageName != null) {
                    // The service name doubles as the Intent action, restricted to the package
                    // found above.
                    final Intent intent = new Intent(serviceName);
                    intent.setPackage(packageName);
                    try {
                        checkIntent(intent);
                        IBinder service = connect(context, intent, serviceName);
                        emitter.onNext(service);
                        emitter.onComplete();
                    }
                    catch (Exception e) {
                        emitter.onError(e);
                    }
                }
                else {
                    emitter.onError(new Exception("Didn't find the AirFox Mobile Service: " + serviceName + ". Make sure the app has the correct permission and the correct api key values in the manifest."));
                }
            }
        }, BackpressureStrategy.BUFFER).retryWhen(new Function<Flowable<Throwable>, Publisher<Long>>() {
            @Override
            public Publisher<Long> apply(final Flowable<Throwable> errors) throws Exception
            {
                // Pairs each error with the next number from 1 to NR_OF_RETRIES. Once the range is
                // used up the zip ends, no further retry is started, and the method returns null.
                return errors.zipWith(Flowable.range(1, NR_OF_RETRIES), new BiFunction<Throwable, Integer, Integer>()
                {
                    @Override
                    public Integer apply(Throwable error, Integer retryCount) throws Exception
                    {
                        return retryCount;
                    }
                }).flatMap(new Function<Integer, Publisher<Long>> () {
                    // The delay is 2 to the power of the retry number, in seconds; for example,
                    // retry 2 waits 4 s. The timer runs on the trampoline scheduler, which sleeps
                    // on the current thread, so the executor thread stays blocked through the
                    // wait.
                    @Override
                    public Publisher<Long> apply(Integer retryCount) throws Exception
                    {
                        // exponential backoff based on number of retries
                        return Flowable.timer((long)Math.pow(2,retryCount), TimeUnit.SECONDS, Schedulers.trampoline());
                    }
                });
            }
        });
        try {
            Logger.i("airfox", "Successfully connected to service: " + serviceName);
            // Blocks until a binder is emitted or the retries give up; a final error arrives here
            // as an ExecutionException.
            return flowable.toFuture().get();
        }
        catch (InterruptedException ignore) {
            Logger.w("airfox", "Can't connect to service " + serviceName + ": " + ignore.getMessage());
        }
        catch (ExecutionException ignore) {
            Logger.w("airfox", "Can't connect to service " + serviceName + ": " + ignore.getMessage());
        }
        return null;
    }

    /**
     * Binds with BIND_AUTO_CREATE and blocks until onServiceConnected supplies the binder. A false
     * return from bindService fails at once, and the resulting ExecutionException is caught in
     * subscribe above, where it counts as a failed attempt.
     */
    private IBinder connect(final Context context, final Intent intent, final String serviceName)
            throws ExecutionException, InterruptedException {
        return Single.create(new SingleOnSubscribe<IBinder>() {
            @Override
            public void subscribe(final SingleEmitter<IBinder> singleEmitter) throws Exception {
                boolean success = context.bindService(intent, new ServiceConnection() {
                    @Override
                    public void onServiceConnected(ComponentName className, IBinder service) {
                        Logger.i("airfox", "Connected to: " + serviceName);
                        singleEmitter.onSuccess(service);
                    }
                    @Override
                    public void onServiceDisconnected(ComponentName className) {
                        // Only logged; CoreConnectionBase later detects the stale proxy through
                        // isBinderAlive.
                        Logger.i("airfox", "Service " + serviceName + " has unexpectedly disconnected");
                    }
                }, Context.BIND_AUTO_CREATE);
                if (!success)
                    singleEmitter.onError(new Exception("Can't connect to service " + serviceName));
            }
        }).toFuture().get();
    }

    /**
     * Prefers the requested package when it declares a service component whose class name equals
     * serviceName. Otherwise it returns the first installed app, in the order the package manager
     * lists them, whose manifest meta-data maps apiKey to apiValue, or null if none does.
     */
    private String getServicePackage(Context context, String packageName, String serviceName, String apiKey,
                                     String apiValue) {
        final PackageManager pm = context.getPackageManager();

        // first check whether the specified service is in the specified package
        boolean ok = false;
        try {
            ApplicationInfo appInfo = pm.getApplicationInfo(packageName, PackageManager.GET_META_DATA);
            ComponentName name = new ComponentName(packageName, serviceName);
            ServiceInfo serviceInfo = pm.getServiceInfo(name, PackageManager.GET_META_DATA);
            // A NameNotFoundException from either lookup skips this line and leaves ok false,
            // which sends the search on to the meta-data scan.
            ok = (null != appInfo && null != serviceInfo);
        }
        catch (PackageManager.NameNotFoundException ignore) {}
        if (ok)
            return packageName;

        List<ApplicationInfo> packages = pm.getInstalledApplications(PackageManager.GET_META_DATA);
        for (ApplicationInfo applicationInfo : packages) {
            if (matchesMetaInfo(applicationInfo, apiKey, apiValue))
                return applicationInfo.packageName;
        }
        return null;
    }

    private boolean matchesMetaInfo(ApplicationInfo applicationInfo, String apiKey, String apiValue) {
        if (applicationInfo.metaData != null) {
            Bundle metaData = applicationInfo.metaData;
            if (metaData.containsKey(apiKey)) {
                // Assumes the meta-data value is a string, since any other type throws
                // ClassCastException here; a null value compares unequal.
                String value = (String) metaData.get(apiKey);
                return apiValue.equals(value);
            }
        }
        return false;
    }

    /**
     * Requires exactly one service to answer the package-restricted Intent. Zero or several
     * matches throw, and the caller turns that into a failed attempt that is retried.
     */
    private void checkIntent(final Intent intent) throws Exception {

        Context context = AirFoxMobileSdk.api().context();

        List<ResolveInfo> apps = context.getPackageManager().queryIntentServices(intent,
                PackageManager.MATCH_ALL);
        if (null == apps || apps.size() == 0)
            throw new Exception("Can't find AirFox Mobile Service and therefore cannot connect to it!");
        else if (apps.size() > 1)
            throw new Exception("More than one AirFox Mobile Service -> security on this device might be compromised!");

        // Used only for the log line; the bind itself goes through the Intent.
        ResolveInfo info = apps.get(0);
        final ServiceInfo serviceInfo = info.serviceInfo;
        Logger.i("airfox", "Found service: " + serviceInfo.packageName + "/" + serviceInfo.name);
    }
}
