/*
 * Static network helpers that resolve media URLs against a base, check connectivity through
 * ConnectivityManager, and probe a URL with an HTTP HEAD request. Failures are logged and turned
 * into an empty string or false rather than thrown.
 */
package com.mivorio.dev137436.app228521;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.webkit.URLUtil;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;

public final class NetUtils {

    /**
     * Absolute http, https and rtsp sources come back unchanged; others are resolved against
     * baseUrl by java.net.URI rules. For example, "b.mp3" against a base path "/a/list.m3u" gives
     * "/a/b.mp3" on the same scheme and host. Null input, unparsable URIs and results that URLUtil
     * rejects all give "".
     */
    public static String resolveUrl(String relSrc, String baseUrl) {
        String url = "";
        if (relSrc != null) {
            if (!(relSrc.length() > 4 && "http:".equalsIgnoreCase(relSrc.substring(0, 5))
                    || relSrc.length() > 5 && "https:".equalsIgnoreCase(relSrc.substring(0, 6))
                    || relSrc.length() > 4 && "rtsp:".equalsIgnoreCase(relSrc.substring(0, 5)))) {
                try {
                    URI base = new URI(baseUrl);
                    URI tagSrcUri = new URI(relSrc);
                    URI resolvedUri = base.resolve(tagSrcUri);
                    if (resolvedUri != null) {
                        url = resolvedUri.toString();
                        if (!URLUtil.isValidUrl(url)) {
                            url = "";
                        }
                    }
                } catch (URISyntaxException e) {
                    e.printStackTrace();
                    url = "";
                }
            } else {
                url = relSrc;
            }
        }
        return url;
    }

    // True on a non-roaming Wi-Fi or Ethernet link, else when the active network is connected.
    public static boolean isNetworkAvailable(Context context) {
        NetworkInfo networkInfo = getActiveNetworkInfo(context);
        // A roaming Wi-Fi or Ethernet link falls through to the plain isConnected check below.
        boolean onWifiOrEthernet =
                (networkInfo != null)
                        && !networkInfo.isRoaming()
                        && (networkInfo.getType() == ConnectivityManager.TYPE_ETHERNET
                                || networkInfo.getType() == ConnectivityManager.TYPE_WIFI);
        if (!onWifiOrEthernet) {
            networkInfo = getActiveNetworkInfo(context);
            return (networkInfo != null) ? networkInfo.isConnected() : false;
        }
        return true;
    }

    /**
     * Sends a blocking HEAD request, so Android requires calling it off the main thread. Only a
     * 200 counts; redirects, other codes and exceptions give false.
     */
    public static boolean isUrlReachable(String srcUrl) {
        boolean reachable = false;
        if ((srcUrl != null) && (srcUrl.length() > 0)) {
            try {
                URL url = new URI(srcUrl).toURL();
                HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                int responseCode;
                try {
                    conn.setRequestMethod("HEAD");
                    responseCode = conn.getResponseCode();
                } finally {
                    // Disconnects even when getResponseCode throws.
                    conn.disconnect();
                }
                reachable = responseCode == HttpURLConnection.HTTP_OK;
            } catch (URISyntaxException e) {
                e.printStackTrace();
            } catch (MalformedURLException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return reachable;
    }

    /**
     * getActiveNetworkInfo returns null when no network is active, and both callers check for
     * that.
     */
    private static NetworkInfo getActiveNetworkInfo(Context context) {
        ConnectivityManager connectivity =
                (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        return connectivity.getActiveNetworkInfo();
    }
}
