/*
 * Checks that NetUtils.resolveUrl keeps an absolute URL with an uppercase scheme as given and
 * turns an unparsable string or null into an empty string, each against a playlist base URL. Also
 * checks that isNetworkAvailable reports true once the ConnectivityManager shadow holds a
 * connected Wi-Fi network.
 */
package com.mivorio.dev137436.app228521;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

@RunWith(RobolectricTestRunner.class)
public class NetUtilsTest {

	@Test
	public void keepsAbsoluteSourcesAndEmptiesUnusableOnes() {
		String base = "http://localhost:8765/radio14383/playlist.pls";
		// The scheme's case is kept, so resolveUrl returns an absolute source unchanged rather
		// than normalising it.
		assertEquals("HTTPS://host/a", NetUtils.resolveUrl("HTTPS://host/a", base));
		assertEquals("", NetUtils.resolveUrl("bad uri", base));
		assertEquals("", NetUtils.resolveUrl(null, base));
	}

	@Test
	public void aWifiLinkCountsAsAvailable() {
		Application app = RuntimeEnvironment.getApplication();
		// The network info is connected, of Wi-Fi type and available, which is the state
		// isNetworkAvailable must accept.
		shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(
				ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
						ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
		assertTrue(NetUtils.isNetworkAvailable(app));
	}
}
