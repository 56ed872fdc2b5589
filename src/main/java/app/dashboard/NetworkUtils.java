package app.dashboard;

import android.content.Context;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Collections;

/** This device's network address, as sent with sign-in and registration, and the app's request queue. */
public class NetworkUtils {
    private static Context queueContext;
    private static RequestQueue requestQueue;

    /**
     * The application's one Volley queue: started on first use and kept, not one per request. A new
     * application object (a new process, or each test) gets a queue of its own; the old one stops.
     */
    public static synchronized RequestQueue requestQueue(Context context) {
        // Comparing application contexts lets every activity of one application share a queue.
        if (queueContext != context.getApplicationContext()) {
            if (requestQueue != null) {
                // The replaced queue is stopped so that its dispatcher threads end.
                requestQueue.stop();
            }
            queueContext = context.getApplicationContext();
            requestQueue = Volley.newRequestQueue(queueContext);
        }
        return requestQueue;
    }

    /** The first non-loopback address of the wanted family, or "" when there is none. */
    public static String getIpAddress(boolean useIPv4) {
        try {
            // Interfaces are searched in the platform's order, and the first match wins.
            for (NetworkInterface networkInterface : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                for (InetAddress address : Collections.list(networkInterface.getInetAddresses())) {
                    // When useIPv4 is false, any non-IPv4 address (IPv6) matches.
                    if (!address.isLoopbackAddress() && (address instanceof Inet4Address) == useIPv4) {
                        String text = address.getHostAddress();
                        // A scoped IPv6 address carries a %zone suffix, so "fe80::1%wlan0" is sent
                        // as "fe80::1".
                        int zone = text.indexOf('%');
                        return zone < 0 ? text : text.substring(0, zone);
                    }
                }
            }
        } catch (Exception ignored) {
        }
        // A lookup that throws also ends here, with "".
        return "";
    }
}
