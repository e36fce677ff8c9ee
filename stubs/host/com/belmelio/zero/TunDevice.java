// Stand-in for the device's TUN interface (VpnService.Builder, VpnService.protect), which Robolectric lacks; tests and ZeroExample use it via @Config(shadows = ...).
package com.belmelio.zero;

import android.net.VpnService;
import android.os.ParcelFileDescriptor;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowVpnService;

import java.io.File;
import java.io.IOException;
import java.net.DatagramSocket;

public class TunDevice {

    /** The interface's settings parse with Android's libcore, so they are taken as given. */
    @Implements(VpnService.Builder.class)
    public static class Builder {

        @RealObject
        private VpnService.Builder builder;

        /**
         * These three ignore their arguments; Android's Builder throws IllegalArgumentException on
         * a bad address or prefix.
         */
        @Implementation
        protected VpnService.Builder addAddress(String address, int prefixLength) {
            return builder;
        }

        @Implementation
        protected VpnService.Builder addDnsServer(String address) {
            return builder;
        }

        @Implementation
        protected VpnService.Builder addRoute(String address, int prefixLength) {
            return builder;
        }

        /** Hands back a read-write descriptor of a fresh temp file in place of the TUN device. */
        @Implementation
        protected ParcelFileDescriptor establish() throws IOException {
            File tun = File.createTempFile("tun", null);
            tun.deleteOnExit();
            return ParcelFileDescriptor.open(tun, ParcelFileDescriptor.MODE_READ_WRITE);
        }
    }

    /** Robolectric's VpnService shadow (prepare, protect(Socket)) plus protect for a DatagramSocket. */
    @Implements(VpnService.class)
    public static class Service extends ShadowVpnService {

        @Implementation
        protected boolean protect(DatagramSocket socket) {
            return true;
        }
    }
}
