package com.mivorio.dev137436.app228521;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class CharRingBufferTest {

	@Test
	public void keepsTheNewestCharsAndMatchesMarkersAtTheTail() {
		CharRingBuffer buffer = new CharRingBuffer(5);
		assertEquals(8, buffer.remainingCapacity());
		for (char c : "StreamTitle='".toCharArray()) {
			buffer.addLast(c);
		}
		assertEquals("mTitle='", buffer.toString());
		assertTrue(buffer.startsWith("Title='"));
		assertTrue(buffer.startsWith("='".toCharArray()));
		assertFalse(buffer.startsWith("StreamTitle='"));
		assertEquals('m', buffer.removeFirst());
		assertEquals('\'', buffer.peekLast());
		buffer.addFirst('x');
		assertEquals("xTitle='", buffer.toString());
	}
}
