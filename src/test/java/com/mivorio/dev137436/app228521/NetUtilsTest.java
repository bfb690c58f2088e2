package com.mivorio.dev137436.app228521;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class NetUtilsTest {

	@Test
	public void keepsAbsoluteSourcesAndEmptiesUnusableOnes() {
		String base = "http://localhost:8765/radio14383/playlist.pls";
		assertEquals("HTTPS://host/a", NetUtils.resolveUrl("HTTPS://host/a", base));
		assertEquals("", NetUtils.resolveUrl("bad uri", base));
		assertEquals("", NetUtils.resolveUrl(null, base));
	}
}
