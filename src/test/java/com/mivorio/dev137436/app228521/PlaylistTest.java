/*
 * Checks Playlist navigation under each repeat mode, the shuffle order under repeat all, and a
 * Parcel round trip. list(size) builds a playlist whose first track is a stream and the rest plain
 * URIs, with a title and description given for the first track only.
 */
package com.mivorio.dev137436.app228521;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.os.Parcel;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PlaylistTest {

	/**
	 * Only one title and one description are passed, so they belong to track 0; the other tracks
	 * get none.
	 */
	private static Playlist list(int size) {
		String[] files = new String[size];
		String[] types = new String[size];
		for (int i = 0; i < size; i++) {
			files[i] = "http://localhost:8765/t" + i + ".mp3";
			types[i] = i == 0 ? "stream" : "uri";
		}
		return new PlaylistBuilder("Radio14383/list", "Radio14383")
				.addTracks(files, new String[] { "live" }, new String[] { "the stream" }, types).build();
	}

	@Test
	public void nextAndPreviousFollowRepeatMode() {
		Playlist playlist = list(3);
		// Three completed steps from a fresh list end on index 2, so the first step lands on index
		// 0.
		playlist.next(AdvanceReason.COMPLETED);
		playlist.next(AdvanceReason.COMPLETED);
		playlist.next(AdvanceReason.COMPLETED);
		assertEquals(2, playlist.getCurrentIndex());
		// OFF: the end of the list stops
		playlist.next(AdvanceReason.COMPLETED);
		assertEquals(-1, playlist.getCurrentIndex());
		assertEquals(null, playlist.getCurrentItem());

		playlist.setRepeatMode(RepeatMode.ONE_TRACK);
		playlist.setCurrentIndex(1);
		// ONE_TRACK keeps the index on completion but not on manual steps: from 1 two manual nexts
		// go 2 then wrap to 0, and previous from 0 wraps to 2.
		playlist.next(AdvanceReason.COMPLETED);
		assertEquals(1, playlist.getCurrentIndex());
		playlist.next(AdvanceReason.MANUAL);
		playlist.next(AdvanceReason.MANUAL);
		assertEquals(0, playlist.getCurrentIndex());
		playlist.previous();
		assertEquals(2, playlist.getCurrentIndex());

		playlist.setRepeatMode(RepeatMode.ALL_TRACKS);
		// With ALL_TRACKS, completing the last track (index 2) wraps to 0.
		playlist.next(AdvanceReason.COMPLETED);
		assertEquals(0, playlist.getCurrentIndex());
	}

	@Test
	public void shufflePlaysEveryTrackOnceInARandomOrder() {
		Playlist playlist = list(20);
		playlist.setOrder(PlaylistOrder.SHUFFLE);
		playlist.setRepeatMode(RepeatMode.ALL_TRACKS);
		playlist.setCurrentIndex(0);
		List<Integer> played = new ArrayList<Integer>();
		List<Integer> sequential = new ArrayList<Integer>();
		// Each round steps forward, records the index, checks previous returns to where it
		// started, then steps forward again, so the position moves one track per round. sequential
		// holds what plain order would give: 1, 2, … 19, 0.
		for (int i = 0; i < 20; i++) {
			sequential.add((i + 1) % 20);
			int from = playlist.getCurrentIndex();
			playlist.next(AdvanceReason.COMPLETED);
			played.add(playlist.getCurrentIndex());
			playlist.previous();
			assertEquals(from, playlist.getCurrentIndex());
			playlist.next(AdvanceReason.COMPLETED);
		}
		// Twenty distinct indexes in twenty rounds show each track played once, and the last being
		// 0 shows the cycle came back to the start.
		assertEquals(20, new HashSet<Integer>(played).size());
		assertEquals(0, (int) played.get(19));
		// Fails only if the shuffle happens to produce plain order.
		assertNotEquals(sequential, played);
	}

	@Test
	public void parcelKeepsThePlaylistAndItsItems() {
		Playlist playlist = list(3);
		playlist.setCurrentIndex(2);
		playlist.setRepeatMode(RepeatMode.ONE_TRACK);
		Parcel parcel = Parcel.obtain();
		playlist.writeToParcel(parcel, 0);
		// Writing leaves the data position at the end, so it is reset to 0 before the copy reads.
		parcel.setDataPosition(0);
		Playlist copy = Playlist.CREATOR.createFromParcel(parcel);
		assertTrue(copy.matches(playlist));
		assertEquals(RepeatMode.ONE_TRACK, copy.getRepeatMode());
		assertEquals("the stream", copy.getItem(0).getDescription());
		// The timestamp is compared directly since matches does not show whether it covers it.
		assertEquals(playlist.timestamp, copy.timestamp);
	}
}
