// Stand-in for TrueTime: the time of the given NTP server (one SNTP exchange over UDP port 123),
// kept as an offset from the device clock.
package com.instacart.library.truetime;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.util.Date;

public class TrueTime {

    private static final TrueTime INSTANCE = new TrueTime();
    private static final int NTP_PORT = 123;
    private static final int TIMEOUT_MS = 5000;
    // Seconds from the NTP epoch (1900) to the Unix epoch (1970).
    private static final long NTP_TO_UNIX_SECONDS = 2208988800L;

    private static volatile Long offsetMillis;
    /**
     * Null until withNtpHost is called, because this stub has no default host as the library does.
     * initialize() then passes null to InetAddress.getByName, which gives the loopback address.
     */
    private String ntpHost;

    public static TrueTime build() {
        return INSTANCE;
    }

    public static boolean isInitialized() {
        return offsetMillis != null;
    }

    public static Date now() {
        Long offset = offsetMillis;
        if (offset == null) {
            throw new IllegalStateException("TrueTime was not initialized");
        }
        return new Date(System.currentTimeMillis() + offset);
    }

    public synchronized TrueTime withNtpHost(String ntpHost) {
        this.ntpHost = ntpHost;
        return this;
    }

    /**
     * Throws IOException when the host gives no valid answer within the timeout.
     */
    public synchronized void initialize() throws IOException {
        byte[] request = new byte[48];
        request[0] = 0x1B; // no leap warning, version 3, client mode
        try (DatagramSocket socket = new DatagramSocket()) {
            socket.setSoTimeout(TIMEOUT_MS);
            long sent = System.currentTimeMillis();
            writeTimestamp(request, 40, sent);
            socket.send(new DatagramPacket(request, request.length, InetAddress.getByName(ntpHost), NTP_PORT));
            DatagramPacket reply = new DatagramPacket(new byte[48], 48);
            socket.receive(reply);
            long received = System.currentTimeMillis();
            byte[] data = reply.getData();
            int mode = data[0] & 0x7;
            if (reply.getLength() < 48 || (mode != 4 && mode != 5) || data[1] == 0) {
                throw new IOException("No valid NTP answer from " + ntpHost);
            }
            long serverReceived = readTimestamp(data, 32);
            long serverSent = readTimestamp(data, 40);
            offsetMillis = ((serverReceived - sent) + (serverSent - received)) / 2;
        }
    }

    private static long readTimestamp(byte[] data, int at) {
        long seconds = 0;
        long fraction = 0;
        for (int i = 0; i < 4; i++) {
            seconds = (seconds << 8) | (data[at + i] & 0xFF);
            fraction = (fraction << 8) | (data[at + 4 + i] & 0xFF);
        }
        return (seconds - NTP_TO_UNIX_SECONDS) * 1000 + fraction * 1000 / 0x100000000L;
    }

    private static void writeTimestamp(byte[] data, int at, long millis) {
        long seconds = millis / 1000 + NTP_TO_UNIX_SECONDS;
        long fraction = millis % 1000 * 0x100000000L / 1000;
        for (int i = 3; i >= 0; i--) {
            data[at + i] = (byte) seconds;
            data[at + 4 + i] = (byte) fraction;
            seconds >>= 8;
            fraction >>= 8;
        }
    }
}
