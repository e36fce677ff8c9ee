package com.belmelio.sdk.core.util;

import android.os.SystemClock;

import com.belmelio.sdk.core.AirFoxMobileSdk;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Random;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * A simple SNTP client class for synchronizing network time with an SNTP server.
 */
public class SntpClient {
    // SNTP Port
    private static final int NTP_PORT = 123;
    // SNTP packet length
    private static final int NTP_PACKET_SIZE = 48;
    // SNTP packet: Offset of the Originate Time field in the packet
    private static final int ORIGINATE_TIME_OFFSET = 24;
    // SNTP packet: Offset of the Receive Time field in the packet
    private static final int RECEIVE_TIME_OFFSET = 32;
    // SNTP packet: Offset of the Transmit Time field in the packet
    private static final int TRANSMIT_TIME_OFFSET = 40;

    /**
     * Mode 3 with version 3 in bits 3-5 gives a first byte of 3 | 24 = 27.
     */
    private static final int NTP_MODE_CLIENT = 3;
    private static final int NTP_VERSION = 3;

    // Device Time: 01.01.1970
    // NTP Time: 01.01.1900
    private static final long OFFSET_1900_TO_1970 = ((365L * 70L) + 17L) * 24L * 60L * 60L;
    // Clock servers waiting time
    private static final int SERVER_TIMEOUT = 200000;

    /**
     * Written only by the request thread and read without synchronization; a reader may see a
     * partially updated set.
     */
    private static long sNtpTime;
    private static long sNtpTimeReference;
    private static long sRoundTripTime;
    /**
     * Stays 0 until the first successful request, so until then currentTimeMillis() equals the
     * device clock.
     */
    private static volatile long sDeltaDevice2NTP;

    // NTP locking object
    private static AtomicBoolean sNTPTimeReceivingLock = new AtomicBoolean(false);
    // NTP time state
    private static AtomicBoolean sNTPTimeReceived = new AtomicBoolean(false);

    private static final String[] SERVER_POOL = {
            "0.pool.ntp.org",
            "1.pool.ntp.org",
            "2.pool.ntp.org",
            "3.pool.ntp.org", };

    /**
     * SimpleDateFormat is not thread-safe; format() may only run on the request thread.
     */
    private static SimpleDateFormat sdf = new SimpleDateFormat ("dd-MM-yyyy HH:mm:ss.SSS");

    private SntpClient() {
        // do not instantiate
    }

    /**
     * Starts a thread that asynchronously measures the clock offset, unless it is already running or done.
     */
    public static void initialize() {
        // getAndSet lets exactly one caller start a request; later calls return at once while one
        // is in flight.
        if (!sNTPTimeReceivingLock.getAndSet(true)) {
            if (!sNTPTimeReceived.get()) {
                retrieveNTPTimeThread();
            } else {
                // Already synchronized: release the flag so the state stays consistent, without a
                // new request.
                sNTPTimeReceivingLock.set(false);
            }
        }
    }

    /**
     * @return the time according to NTP servers.
     */
    public static long currentTimeMillis() {
        // Subtracting the stored offset; e.g. device 10,000 ms ahead of NTP gives a delta of
        // 10,000, which is removed here.
        return System.currentTimeMillis() - sDeltaDevice2NTP;
    }

    /**
     * Thread to retrieve time from NTP servers.
     */
    private static void retrieveNTPTimeThread() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                retrieveNTPTimeRetriable();
            }}).start();
    }

    /**
     * Retrieves time from NTP servers.
     */
    private static void retrieveNTPTimeRetriable() {
        // Up to 8 attempts; each attempt picks a new random server.
        boolean status = new Retriable<Void, Boolean>(8) {
            @Override
            protected Boolean call(Void input) throws Exception { return retrieveNTPTime(); }
            @Override
            protected boolean handle(Boolean result, boolean lastTry) { return result; }
        }.execute(null);

        // A failed run leaves the received flag false, so a later initialize() starts another
        // attempt.
        sNTPTimeReceived.set(status);
        sNTPTimeReceivingLock.set(false);
    }

    /**
     * Connects to a randomly selected NTP server, calculates time of the device by the NTP time offset and checks the
     * state of it.
     */
    private static boolean retrieveNTPTime() {
        // Randomly distributed server access
        int serverNr = new Random().nextInt(SERVER_POOL.length);
        // Synchronous retrieving of the NTP time
        if (requestTime(SERVER_POOL[serverNr], SERVER_TIMEOUT)) {
            // Retrieve Device Time
            long utcDevice = System.currentTimeMillis();
            // Moves the NTP time forward by the monotonic ticks since the response, so it is
            // unaffected by changes to the wall clock since then.
            long utcNTP = getNtpTime() + SystemClock.elapsedRealtime() - getNtpTimeReference();
            // Save the current time offset
            sDeltaDevice2NTP = utcDevice - utcNTP;

            // The third line reproduces the NTP time through the stored delta and must match the
            // second.
            if (AirFoxMobileSdk.api().debug()) {
                Logger.i("airfox", "Device / UTC:   " + format(utcDevice));
                Logger.i("airfox", "NTP    / UTC:   " + format(utcNTP));
                Logger.i("airfox", "NTP    / UTC:   " + format(utcDevice - sDeltaDevice2NTP));
            }
            // Time has been successfully received
            return true;
        }
        return false;
    }

    private static String format(long time) {
        return sdf.format(new Date(time));
    }

    /**
     * Sends an ntpPacket to a server, waits for response and calculates clock offset.
     * Reads out field:
     * 1) originateTime Time stamp when request sent from client
     *      originateTime is T0
     *      Time when device sent request
     * 3) receiveTime   Time stamp when ntp-Packet arrived at server
     *      receiveTime is T1
     *      Time when server received device's request
     * 2) transmitTime  Time stamp when ntpPacket sent from server
     *      transmitTime is T2
     *      Time when server sent ntpPacket to device
     * 4) currentTime - Time stamp when ntpPacket arrived at client
     *      currentTime is T3
     *      Time when the ntpPacket arrives at the device
     *
     * From these time stamps we can calculate:
     * RTT: Round-trip delay time
     *      RTT = (T3 - T0) - (T2 - T1)
     * Delta: Clock Offset
     *      Δ = ((T1 - T0) + (T2 - T3)) / 2
     */
    private static boolean requestTime(String ntpServer, int timeout) {
        // A 200,000 ms timeout means a silent server can block this thread for over three minutes
        // per attempt.
        DatagramSocket socket = null;
        try {
            Logger.i("airfox", "Requesting Time from: " + ntpServer);
            // Create socket and setting the timeout.
            socket = new DatagramSocket();
            socket.setSoTimeout(timeout);
            // Read the IP address of the given server
            InetAddress address = InetAddress.getByName(ntpServer);
            // Create a new buffer
            byte[] buffer = new byte[NTP_PACKET_SIZE];
            // Creating SNTP request
            DatagramPacket request = new DatagramPacket(buffer, buffer.length, address, NTP_PORT);
            // Set mode += version
            buffer[0] = NTP_MODE_CLIENT | (NTP_VERSION << 3);
            // get the current transmitTime
            long requestTimeDevice = System.currentTimeMillis();
            // read device tick count
            long requestTicks = SystemClock.elapsedRealtime();

            // Send NTP request to server
            writeTimeStamp(buffer, TRANSMIT_TIME_OFFSET, requestTimeDevice);
            socket.send(request);

            // Receive response
            DatagramPacket response = new DatagramPacket(buffer, buffer.length);
            // The response overwrites the request buffer, so the offsets below read the server's
            // fields.
            socket.receive(response);

            // extract the current transmitTime
            long responseTicks = SystemClock.elapsedRealtime();
            // T3 is derived from the request wall time plus elapsed ticks, so a wall clock change
            // during the exchange does not skew it.
            long responseTimeDevice = requestTimeDevice + (responseTicks - requestTicks);
            // Receive NTP Response
            long originateTime = readTimeStamp(buffer, ORIGINATE_TIME_OFFSET);
            long receiveTime   = readTimeStamp(buffer, RECEIVE_TIME_OFFSET);
            long transmitTime  = readTimeStamp(buffer, TRANSMIT_TIME_OFFSET);
            // Calculate the round-trip and the clock offset between client and server
            long roundTripTime = (responseTicks - requestTicks) - (transmitTime - receiveTime);
            // The originate field echoes the transmit stamp sent, so T0 is the device time written
            // into the request.
            long clockOffset = ((receiveTime - originateTime) + (transmitTime - responseTimeDevice)) / 2L;
            // Save values in static fields
            sNtpTime = responseTimeDevice + clockOffset;
            sNtpTimeReference = responseTicks;
            sRoundTripTime = roundTripTime;

            return true;
        } catch (Exception e) {
            Logger.w("airfox", "request time failed", e);
            return false;
        } finally {
            if (socket != null) {
                socket.close();
            }
        }
    }

    /**
     * @return NTP Time in milliseconds.
     */
    private static long getNtpTime() {
        return sNtpTime;
    }

    /**
     * @return NTP Time Reference in milliseconds.
     */
    private static long getNtpTimeReference() {
        return sNtpTimeReference;
    }

    /**
     * @return RTT in milliseconds.
     */
    private static long getRoundTripTime() {
        return sRoundTripTime;
    }

    /**
     * Reads an unsigned 32 bit big-endian number
     */
    private static long read32(byte[] buffer, int offset) {
        // Caller must leave four bytes from offset; a shorter buffer throws.
        byte b0 = buffer[offset];
        byte b1 = buffer[offset + 1];
        byte b2 = buffer[offset + 2];
        byte b3 = buffer[offset + 3];

        // convert signed bytes to unsigned values
        int i0 = ((b0 & 0x80) == 0x80) ? ((b0 & 0x7F) + 0x80) : b0;
        int i1 = ((b1 & 0x80) == 0x80) ? ((b1 & 0x7F) + 0x80) : b1;
        int i2 = ((b2 & 0x80) == 0x80) ? ((b2 & 0x7F) + 0x80) : b2;
        int i3 = ((b3 & 0x80) == 0x80) ? ((b3 & 0x7F) + 0x80) : b3;

        // Shifts done in long so a top byte of 128 or more does not go negative.
        return ((long)i0 << 24) + ((long)i1 << 16) + ((long)i2 << 8) + i3;
    }

    /**
     * Reads the NTP time stamp at the given offset in the buffer and returns it as a system time (milliseconds since
     * January 1, 1970).
     */
    private static long readTimeStamp(byte[] buffer, int offset) {
        // Two 32-bit halves: whole seconds since 1900, then a binary fraction of a second.
        long seconds = read32(buffer, offset);
        long fraction = read32(buffer, offset + 4);
        // Fraction scaled to ms: 0x80000000 / 2^32 of a second equals 500 ms.
        return ((seconds - OFFSET_1900_TO_1970) * 1000L +
                ((fraction * 1000L) / 0x100000000L));
    }

    /**
     * Writes system time (milliseconds since January 1, 1970) as an NTP time stamp at the given offset in the buffer.
     */
    private static void writeTimeStamp(byte[] buffer, int offset, long time) {
        // Assumes a non-negative time; negative values would give a negative remainder here.
        long seconds = time / 1000L;
        long milliseconds = time - seconds * 1000L;
        // 70 years plus 17 leap days equals 2,208,988,800 seconds.
        seconds += OFFSET_1900_TO_1970;

        // write seconds in big endian format
        buffer[offset++] = (byte)(seconds >> 24);
        buffer[offset++] = (byte)(seconds >> 16);
        buffer[offset++] = (byte)(seconds >> 8);
        buffer[offset++] = (byte)(seconds >> 0);

        // ms into 1/2^32 s units; e.g. 500 ms becomes 0x80000000.
        long fraction = milliseconds * 0x100000000L / 1000L;
        // write fraction in big endian format
        buffer[offset++] = (byte)(fraction >> 24);
        buffer[offset++] = (byte)(fraction >> 16);
        buffer[offset++] = (byte)(fraction >> 8);
        // low order bits should be random data
        buffer[offset]   = (byte)(Math.random() * 255.0);
    }
}
