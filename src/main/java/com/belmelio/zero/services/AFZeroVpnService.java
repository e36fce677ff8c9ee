package com.belmelio.zero.services;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.net.VpnService;
import android.os.Handler;
import android.os.Message;
import android.os.ParcelFileDescriptor;

import com.belmelio.sdk.core.util.PreferenceUtil;
import com.belmelio.zero.AFZeroBootCompletedReceiver;
import com.belmelio.zero.R;
import com.belmelio.zero.ZeroBus;
import com.belmelio.zero.events.ConnectedReasons;
import com.belmelio.zero.events.DisconnectedReasons;
import com.belmelio.zero.events.ZeroConnectedEvent;
import com.belmelio.zero.events.ZeroDisconnectedEvent;
import com.belmelio.zero.events.ZeroStopVpnEvent;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.channels.DatagramChannel;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * Instantiates and manages the VPN connection.
 */
public class AFZeroVpnService extends VpnService {

    /**
     * A reference to the {@link com.belmelio.zero.ZeroBus}.
     */
    private EventBus mEventBus;

    /**
     * The worker thread that keeps the interface open. It is replaced on every non-stop start
     * command, once the one it replaces has ended and closed its interface.
     */
    private Thread mThread;
    private ParcelFileDescriptor mInterface;

    /**
     * Flag indicating whether the VPN connection is active or not.
     */
    private volatile boolean isVpnRunning;

    public static final int VPN_NOTIFICATION_ID = 232234;

    /**
     * Extra flag to declare that an intent is supposed to stop vpn.
     */
    public static final String STOP_EXTRA = "stop";

    /**
     * Loads the native library.
     */
    static {
        // Must load before any jni_ method is called. A missing library fails at class
        // initialization.
        System.loadLibrary("af_zero-lib");
    }

    @Override
    public void onCreate() {
        super.onCreate();
        mEventBus = ZeroBus.getBus();
        // Registered here and unregistered in stopVpn (in onDestroy when the VPN never ran).
        // onStopEvent only receives events between those two points.
        mEventBus.register(this);
    }

    /**
     * VpnService builder used to configure the VPN interface.
     */
    VpnService.Builder builder = new VpnService.Builder();

    @Override
    public int onStartCommand(final Intent intent, int flags, int startId) {

        // An intent carrying STOP_EXTRA, sent from the notification, only stops the VPN and is
        // never restarted. A null intent, which a sticky restart can deliver, starts the VPN
        // again.
        if (intent != null && intent.hasExtra(STOP_EXTRA)) {
            if (isVpnRunning) {
                stopVpn();
            }
            return START_NOT_STICKY;
        } else {

            // Must run on the calling main thread, so the Handler binds to the main looper before
            // the worker thread uses it.
            initNotificationHandler();

            if (mThread != null) {
                mThread.interrupt();
                try {
                    mThread.join();
                } catch (InterruptedException e) {
                }
            }
            mThread = new Thread(new Runnable() {
                @Override
                public void run() {
                    DatagramChannel tunnel = null;
                    try {
                        // Create a new interface using the builder and save the parameters.
                        mInterface = builder.setSession("AFZeroVpnService")
                                .addAddress("192.168.0.133", 24)
                                .addDnsServer("8.8.8.8")
                                .addRoute("0.0.0.0", 0).establish();

                        // Packets to be sent are queued in this input stream.
                        FileInputStream in = new FileInputStream(mInterface.getFileDescriptor());

                        // Packets received need to be written to this output stream.
                        FileOutputStream out = new FileOutputStream(mInterface.getFileDescriptor());

                        // Let device packets pass through tunnel.
                        tunnel = DatagramChannel.open();

                        // Protect this socket, so package send by it will not be feedback to the vpn service.
                        tunnel.connect(new InetSocketAddress("127.0.0.1", 8087));

                        protect(tunnel.socket());

                        // Save preference value.
                        PreferenceUtil.putBoolean(AFZeroBootCompletedReceiver.IS_CONNECTED_PREF, true);

                        // The connected flag, the event and isVpnRunning are only set after
                        // establish and protect succeed. An exception here skips all three.
                        mEventBus.post(new ZeroConnectedEvent(ConnectedReasons.INITIAL_CONNECTION));

                        isVpnRunning = true;

                        // Show notification.
                        notificationHandler.sendEmptyMessage(SHOW_NOTIFICATION);

                        // Let us stay here as long as the VPN connection is on.
                        while (true) {
                            // Blocks until interrupt() from stopVpn throws InterruptedException.
                            // The finally block then closes the interface.
                            Thread.sleep(100);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        // A failed start stops the service (onDestroy posts the disconnected
                        // event), unless a later start command has replaced this worker.
                        stopSelf(startId);
                    } finally {
                        // Exceptions from close are swallowed, so the thread always ends quietly.
                        try {
                            if (tunnel != null) {
                                tunnel.close();
                            }
                            if (mInterface != null) {
                                mInterface.close();
                                mInterface = null;
                            }
                        } catch (Exception e) {
                        }
                    }
                }
            }, "VpnRunnable");

            mThread.start();

            // START_STICKY lets the system restart the service with a null intent, which takes the
            // start branch.
            return START_STICKY;
        }
    }

    /**
     * Initiate native connection
     */
    public void startJni(){
        // Not called anywhere in this class.
        jni_start_tcp_socks("192.168.0.133", 1080, "user1", "SOCKS_PASSWORD_PLACEHOLDER");
        jni_start_udp_over_tcp("192.168.0.133", 8888, "user1");
    }

    private static final int SHOW_NOTIFICATION = 47743;

    /**
     * A notification is shown saying the user is connected to MGen Zero.
     * This way, if the user is in another app, he can stop the service.
     * But the stopping of the service must happen from main thread.
     */
    private void initNotificationHandler() {
        // dispatchMessage is overridden, so messages skip handleMessage. Unknown codes are
        // ignored.
        notificationHandler = new Handler() {
            @Override
            public void dispatchMessage(Message msg) {
                switch (msg.what) {
                    case SHOW_NOTIFICATION:
                        startNotification();
                        break;
                }
            }
        };
    }

    private NotificationManager manager;

    private void startNotification() {
        Intent intent = new Intent(this, AFZeroVpnService.class);
        intent.putExtra(STOP_EXTRA, true);

        // Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent, so repeated
        // notifications all send the same stop intent.
        PendingIntent pIntent = PendingIntent.getService(this, 0, intent,
                PendingIntent.FLAG_UPDATE_CURRENT);

        Notification.Builder builder = new Notification.Builder(this);
        builder.setAutoCancel(false);
        builder.setSmallIcon(R.drawable.af0_notif_icon);
        builder.setContentTitle(getResources().getString(R.string.vpn_notif_title));
        builder.setContentText(getResources().getString(R.string.vpn_notif_message));
        builder.setContentIntent(pIntent);
        manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);

        Notification notification = builder.build();
        // Replaces all flags with FLAG_NO_CLEAR, so the user cannot swipe the notification away.
        // It is removed only by cancel in stopVpn.
        notification.flags = Notification.FLAG_NO_CLEAR;
        manager.notify(VPN_NOTIFICATION_ID, notification);
    }

    /**
     * Handler that to show the notification.
     */
    private Handler notificationHandler;

    @Override
    public void onDestroy() {
        // When stopVpn already ran through the notification or the bus, it is not repeated. The
        // flag and event below are still always posted.
        if (isVpnRunning) {
            stopVpn();
        } else if (mEventBus.isRegistered(this)) {
            mEventBus.unregister(this);
        }

        // Save preference value.
        PreferenceUtil.putBoolean(AFZeroBootCompletedReceiver.IS_CONNECTED_PREF, false);

        mEventBus.post(new ZeroDisconnectedEvent(DisconnectedReasons.APPLICATION_DISCONNECT));

        super.onDestroy();
    }

    /**
     * Subscriber method that will be responsible from stopping the VPN service.
     *
     * @param event the event that indicates that the VPN connection must be blocked.
     */
    @Subscribe
    public void onStopEvent(ZeroStopVpnEvent event) {
        if (isVpnRunning) {
            stopVpn();
        }
    }

    /**
     * Handles the connection closing.
     */
    private void stopVpn() {
        try {
            if (mInterface != null) {
                mInterface.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        // Interrupting breaks the worker's sleep loop so it can exit. mThread is non-null whenever
        // isVpnRunning is true.
        mThread.interrupt();
        if (manager != null) {
            manager.cancel(VPN_NOTIFICATION_ID);
        }
        mEventBus.unregister(this);
        isVpnRunning = false;
        // Leads to onDestroy, which posts APPLICATION_DISCONNECT. Because isVpnRunning is now
        // false, stopVpn does not run twice.
        stopSelf();
    }

    /**
     * A native method that handles starting of the socks vpn connection.
     *
     * @param host     Socks host name.
     * @param port     Socks port.
     * @param username Socks username.
     * @param password Socks password.
     */
    private native void jni_start_tcp_socks(String host, int port, String username,
                                            String password);

    /**
     * Native method that handles starting of the sdk and it will forward requests
     * to the server that is specified.
     *
     * @param host     Host name to the server that packets will be forwarded to.
     * @param port     Port to host.
     * @param password password.
     */
    private native void jni_start_udp_over_tcp(String host, int port, String password);
}
