/*
 * Drives the Radio55522 screen under Robolectric with AudioCacheService and AudioService bound to
 * instances created in setUp; there is no playlist manager, so the three-row list must exist once
 * setup and one idle finish. deliver passes only AudioService intents to the bound player and
 * idles once after the queue is empty. Track-info tests either register tags for an asset through
 * ShadowMediaMetadataRetriever or start a RadioServer for the stream row, then poll
 * showingTrackInfo through awaitTrackInfo. The share test reads the text of the activity the
 * screen starts.
 */
package com.mivorio.dev137436.app228521;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.os.Looper;
import android.view.View;

import com.mivorio.dev137436.app228521.stubs.RadioServer;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/**
 * Radio55522 where its code differs from Radio14383's: its own station built at once (no playlist
 * manager), its own helpers (player and cache connections, blink, track-info callbacks) and its share
 * text, with AudioService and AudioCacheService bound as the screen binds them.
 */
@RunWith(RobolectricTestRunner.class)
public class Radio55522Test {
    private final Application app = RuntimeEnvironment.getApplication();
    private AudioService player;
    private AudioCacheService cache;
    private ActivityController<Radio55522> controller;
    private Radio55522 screen;

    @Before
    public void setUp() throws Exception {
        // A 10000 ms track with no preparation delay, so prepare completes on the next idle.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(RadioServer.BASE_URL + "/radio55522/track1.mp3"),
                new ShadowMediaPlayer.MediaInfo(10000, 0));
        cache = Robolectric.buildService(AudioCacheService.class).create().get();
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, AudioCacheService.class), cache.onBind(null));
        player = Robolectric.buildService(AudioService.class).create().get();
        Intent start = new Intent("com.mivorio.dev137436.app228521.audio.action.START", null, app, AudioService.class);
        // The player is bound under the intent's own component, which is the AudioService
        // component set by the explicit intent.
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(start,
                start.getComponent(), player.onBind(start));
        controller = Robolectric.buildActivity(Radio55522.class).setup();
        screen = controller.get();
        // Lets the screen's bind callbacks run, so the list and the cache are ready when each test
        // begins.
        idle(0);
    }

    @After
    public void tearDown() {
        DataSource.reset();
    }

    private void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** Hands the intents the screen sent to AudioService over to it. */
    private void deliver() {
        // Intents for any other service are removed from the queue and dropped.
        for (Intent i; (i = shadowOf(app).getNextStartedService()) != null; ) {
            if (AudioService.class.getName().equals(i.getComponent().getClassName())) {
                player.onStartCommand(i, 0, 1);
            }
        }
        // A single idle after the whole queue, so replies run only after every intent has reached
        // the player.
        idle(0);
    }

    /**
     * onContextItemSelected gets only a group and an item id here, with no menu info attached.
     */
    private void contextItem(int group, int row) {
        RoboMenuItem item = new RoboMenuItem(row);
        item.setGroupId(group);
        screen.onContextItemSelected(item);
    }

    private void awaitTrackInfo() throws InterruptedException {
        BooleanSupplier shown = () -> screen.showingTrackInfo;
        // Polls up to 1000 times with 10 ms sleeps, about 10 s, idling the looper each round so a
        // result posted back to the main thread is applied.
        for (int i = 0; i < 1000 && !shown.getAsBoolean(); i++) {
            Thread.sleep(10);
            idle(0);
        }
        assertTrue(shown.getAsBoolean());
    }

    @Test
    public void opensWithItsStationBuiltAtOnceAndBindsItsCache() {
        assertEquals(3, screen.getListAdapter().getCount());
        assertTrue(screen.isServiceOnPlaylist());
        assertEquals("Radio55522_cache.dat", cache.loadingFileName);
        controller.stop();
        assertFalse(screen.cacheBound);
    }

    @Test
    public void tappingARowPlaysAndPauseBlinksTheTime() {
        shadowOf(screen.getListView()).performItemClick(2);
        deliver();
        assertEquals(View.VISIBLE, screen.findViewById(R.id.pause).getVisibility());
        assertEquals("Track one", screen.statusText);
        // "Go to current track" selects the playing row
        screen.getListView().setSelection(0);
        screen.onOptionsItemSelected(new RoboMenuItem(R.id.goto_current_track));
        idle(0);
        assertEquals(2, screen.getListView().getSelectedItemPosition());
        screen.findViewById(R.id.pause).performClick();
        deliver();
        assertEquals(View.VISIBLE, screen.findViewById(R.id.play).getVisibility());
        idle(600);
        assertEquals(View.INVISIBLE, screen.currentTimeView.getVisibility());
    }

    @Test
    public void trackInfoShowsAnAssetsTags() throws Exception {
        // Maps every file-descriptor data source to the key jingle, so an asset opened through a
        // descriptor matches the tags registered below.
        DataSource.setFileDescriptorTransform((fd, offset) -> "jingle");
        DataSource jingle = DataSource.toDataSource("jingle");
        ShadowMediaMetadataRetriever.addMetadata(jingle, MediaMetadataRetriever.METADATA_KEY_ARTIST, "The Band");
        ShadowMediaMetadataRetriever.addMetadata(jingle, MediaMetadataRetriever.METADATA_KEY_ALBUM, "First Album");
        // Row 1 is the jingle asset, as the expected title shows.
        contextItem(6, 1);
        awaitTrackInfo();
        assertEquals("Radio 55522 jingle", screen.trackInfoTitle);
        assertEquals("The Band", screen.trackInfoArtist);
        assertEquals("First Album", screen.trackInfoAlbum);
    }

    @Test
    public void trackInfoShowsAStreamsStatus() throws Exception {
        // The stream row needs the server for its status page; stop runs even when the wait fails.
        RadioServer server = new RadioServer();
        server.start();
        try {
            contextItem(6, 0);
            awaitTrackInfo();
        } finally {
            server.stop();
        }
        // Only the start and end of each text are checked, so lines between them are left free.
        assertTrue(screen.trackInfoTitle.endsWith("The Band - First Song"));
        assertTrue(screen.trackInfoShoutcast.startsWith(screen.getString(R.string.metadata_status_online)));
        assertTrue(screen.trackInfoShoutcast.endsWith(screen.getString(R.string.metadata_bitrate, 128)));
    }

    @Test
    public void trackInfoOfAMissingAssetShowsTheItemAlone() throws Exception {
        // Copies row 1 and swaps only its uri, so the title stays the jingle's while the asset
        // behind it does not exist.
        AudioItemBuilder missing = new AudioItemBuilder(screen.playlist.getItem(1));
        missing.uri = "missing.mp3";
        screen.playlist.items.set(1, missing.build());
        contextItem(6, 1);
        // No wait loop here: with the asset missing, the track info must show after one idle,
        // built from the item alone.
        idle(0);
        assertTrue(screen.showingTrackInfo);
        assertEquals("Radio 55522 jingle", screen.trackInfoTitle);
    }

    @Test
    public void sharedTextPutsTheAlbumBeforeTheArtist() {
        // Both tags are set on row 1 so the share text has both; the expected text puts the album
        // first.
        AudioItemBuilder tagged = new AudioItemBuilder(screen.playlist.getItem(1));
        tagged.artist = "The Band";
        tagged.album = "First Album";
        screen.playlist.items.set(1, tagged.build());
        contextItem(4, 1);
        // The share is started as an activity; its text is read from EXTRA_TEXT.
        Intent shared = shadowOf(screen).getNextStartedActivity();
        assertEquals("Listening to Radio 55522 jingle (First Album, The Band)",
                shared.getStringExtra(Intent.EXTRA_TEXT));
    }
}
