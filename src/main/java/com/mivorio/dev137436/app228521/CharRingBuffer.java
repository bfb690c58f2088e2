/*
 * Fixed-capacity circular char buffer whose capacity is a power of two, so every index wraps with
 * a bit mask instead of a modulo. Adding to either end of a full buffer overwrites a char instead
 * of growing. endsWith and peekLast read the newest chars, and toString unrolls the ring into
 * oldest-to-newest order.
 */
package com.mivorio.dev137436.app228521;

import java.util.NoSuchElementException;

public final class CharRingBuffer {
	final char[] buffer;

	int head;

	int mask;

	int size;

	/**
	 * Below 4 the capacity is 4. Otherwise, minCapacity minus one has all lower bits set and is
	 * then incremented: 5 gives 8 and 8 stays 8. Inputs above 2^30 wrap to a negative size and the
	 * array allocation throws.
	 */
	public CharRingBuffer(int minCapacity) {
		int initialCapacity = 4;
		if (minCapacity >= 4) {
			// Round up to the next power of two
			initialCapacity = minCapacity - 1;
			initialCapacity |= initialCapacity >>> 1;
			initialCapacity |= initialCapacity >>> 2;
			initialCapacity |= initialCapacity >>> 4;
			initialCapacity |= initialCapacity >>> 8;
			initialCapacity = (initialCapacity | initialCapacity >>> 16) + 1;
		}
		buffer = new char[initialCapacity];
		mask = buffer.length - 1;
	}

	public final int remainingCapacity() {
		return buffer.length - size;
	}

	public final void addFirst(char word) {
		// On a full buffer, the slot before head is the newest char, so it is overwritten and size
		// stays the same.
		head = head - 1 & mask;
		buffer[head] = word;
		if (size != buffer.length)
			size++;
	}

	public final boolean addLast(char word) {
		int tail = head + size & mask;
		buffer[tail] = word;
		// When full, the write lands on the oldest char, and head moves forward so it becomes the
		// newest.
		if (size == buffer.length)
			head = head + 1 & mask;
		else
			size++;
		return true;
	}

	/**
	 * Compares against the newest chars, that is, the tail end.
	 */
	public final boolean endsWith(CharSequence str) {
		if (size < str.length())
			return false;
		// head + size can exceed the capacity; masking each index wraps it. With capacity 8, head
		// 6, size 4 and a two-char argument, startWord is 8, which reads slots 0 and 1.
		int startWord = head + size - str.length();
		for (int i = 0; i < str.length(); i++) {
			if (buffer[startWord + i & mask] != str.charAt(i))
				return false;
		}
		return true;
	}

	public final boolean endsWith(char[] str) {
		if (size < str.length) {
			return false;
		}

		int startWord = head + size - str.length;
		for (int i = 0; i < str.length; i++) {
			if (buffer[startWord + i & mask] != str[i]) {
				return false;
			}
		}

		return true;
	}

	public final char peekFirst() {
		// An empty buffer returns '\0', so a stored NUL char cannot be told apart from empty.
		if (size == 0)
			return '\0';
		else
			return buffer[head];
	}

	public final char peekLast() {
		if (size == 0)
			return '\0';
		else
			return buffer[head + size - 1 & mask];
	}

	public final char removeFirst() {
		if (size == 0)
			throw new NoSuchElementException();
		char word = buffer[head];
		head = head + 1 & mask;
		size--;
		return word;
	}

	@Override
	public final String toString() {
		char[] newBuf = new char[size];
		if (size > 0) {
			// A full buffer makes tail equal head. With head 0 the data is one run; with a nonzero
			// head it is copied as two runs: head to the array end, then 0 to tail.
			int tail = head + size & mask;
			if (head < tail)
				System.arraycopy(buffer, head, newBuf, 0, size);
			else if (head == 0)
				System.arraycopy(buffer, 0, newBuf, 0, size);
			else if (head >= tail) {
				int rightSize = buffer.length - head;
				System.arraycopy(buffer, head, newBuf, 0, rightSize);
				System.arraycopy(buffer, 0, newBuf, rightSize, tail);
			}
		}
		return new String(newBuf);
	}
}
