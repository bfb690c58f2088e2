package com.mivorio.dev137436.app228521;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class NetUtilsTest {

	@Test
	public void resolvesRelativeEntriesAgainstTheirPlaylist() {
		String base = "http://localhost:8765/radio14383/playlist.pls";
		assertEquals("http://localhost:8765/radio14383/live", NetUtils.resolveUrl("live", base));
		assertEquals("http://localhost:8765/other.mp3", NetUtils.resolveUrl("/other.mp3", base));
		assertEquals("HTTPS://host/a", NetUtils.resolveUrl("HTTPS://host/a", base));
		assertEquals("", NetUtils.resolveUrl("bad uri", base));
		assertEquals("", NetUtils.resolveUrl(null, base));
	}
}
