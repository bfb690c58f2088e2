/*
 * Drives the Radio55521 screen under Robolectric against a local RadioServer, with
 * AudioCacheService and AudioService bound to service instances created in setUp. Intents the
 * screen starts are not run by the framework: deliver takes them one at a time. It feeds
 * AudioService intents to the bound player and runs each playlist-manager intent through a freshly
 * created manager, then idles the main looper so replies land before the next intent. Tests read
 * the screen's fields after these drains, and setUp asserts the first LOAD and EXPAND exchange, so
 * each test starts after that exchange.
 */
package com.mivorio.dev137436.app228521;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;

import com.actionbarsherlock.app.ActionBar;
import com.mivorio.dev137436.app228521.stubs.RadioServer;

import java.io.InputStream;
import java.net.URL;
import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/**
 * Radio55521 where its code differs from Radio14383's: its playlist manager, its
 * own connections, blink timer and position task, its shuffle setter, its StreamInfoCallback
 * and its action-bar calls, with its services bound as the screen binds them and the stand-in server.
 */
@RunWith(RobolectricTestRunner.class)
public class Radio55521Test {
    /**
     * deliver cuts this many leading characters off each manager intent's action, so an action
     * ending in LOAD is reported as just LOAD.
     */
    private static final String ACTION = "com.mivorio.dev137436.app228521.Radio55521.PlaylistManager.action.";
    private final Application app = RuntimeEnvironment.getApplication();
    private RadioServer server;
    private AudioService player;
    private AudioCacheService cache;
    private ActivityController<Radio55521> controller;
    private Radio55521 screen;

    @Before
    public void setUp() throws Exception {
        // Gives the first track a 600000 ms duration and a preparation delay of 0, so
        // ShadowMediaPlayer can play that URL and prepare completes on the next idle.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(RadioServer.BASE_URL + "/radio55521/track1.mp3"),
                new ShadowMediaPlayer.MediaInfo(600000, 0));
        server = new RadioServer();
        server.start();
        // every other bind, the screen's and the player's own, reaches the cache
        cache = Robolectric.setupService(AudioCacheService.class);
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, AudioCacheService.class), cache.onBind(null));
        player = Robolectric.buildService(AudioService.class).create().get();
        // The binding is registered for this exact intent, so a bind with the START action and the
        // AudioService component gets the player's binder.
        Intent start = new Intent("com.mivorio.dev137436.app228521.audio.action.START", null, app, AudioService.class);
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(start,
                new ComponentName(app, AudioService.class), player.onBind(start));
        // setup runs create, start, resume and visible, so the screen's binds and its first
        // manager intent are queued before setUp goes on.
        controller = Robolectric.buildActivity(Radio55521.class).setup();
        screen = controller.get();
        // no saved list yet: LOAD answers NOT_LOADED, the screen asks to EXPAND
        assertEquals("LOAD EXPAND", deliver());
    }

    @After
    public void tearDown() {
        server.stop();
        DataSource.reset();
    }

    private void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** Hands the intents the screen sent to its services over to them; returns the manager's actions. */
    private String deliver() {
        String managed = "";
        // getNextStartedService removes each intent it returns, so the loop ends once the queue is
        // empty, and intents started while one is handled are taken in the same drain.
        for (Intent i; (i = shadowOf(app).getNextStartedService()) != null; ) {
            String target = i.getComponent().getClassName();
            if (AudioService.class.getName().equals(target)) {
                player.onStartCommand(i, 0, 1);
            } else if (Radio55521_PlaylistManager.class.getName().equals(target)) {
                // Each intent gets a fresh manager whose onHandleIntent runs synchronously on the
                // test thread, so anything carried from one action to the next cannot rest on the
                // manager instance.
                Robolectric.buildService(Radio55521_PlaylistManager.class).create().get().onHandleIntent(i);
                managed += i.getAction().substring(ACTION.length()) + " ";
            }
            // Idling after every intent lets the main-thread replies to one action run before the
            // next intent is taken.
            idle(0);
        }
        return managed.trim();
    }

    @Test
    public void opensItsExpandedStationAndSavesAndReloadsItThroughItsManager() {
        assertEquals(5, screen.getListAdapter().getCount());
        assertTrue(screen.isPlayingPlaylist());
        assertEquals("Radio55521_cache.dat", cache.loadingFileName);
        // Stopping the activity must unbind the cache and queue a SAVE for the manager.
        controller.stop();
        assertFalse(screen.audioCacheBound);
        assertEquals("SAVE", deliver());
        // restart runs onRestart and onStart, which must load the list and save it again.
        controller.restart();
        assertEquals("LOAD SAVE", deliver());
    }

    @Test
    public void rowPlaysPauseBlinksTheTimeAndStopResetsIt() {
        // The click only queues a play intent; the player acts on it once deliver hands it over.
        shadowOf(screen.getListView()).performItemClick(2);
        deliver();
        assertEquals(View.VISIBLE, screen.findViewById(R.id.pause).getVisibility());
        assertEquals("Track one", screen.statusText);
        // "Go to current track" selects the playing row
        screen.getListView().setSelection(0);
        screen.onOptionsItemSelected(new RoboMenuItem(R.id.goto_current_track));
        idle(0);
        assertEquals(2, screen.getListView().getSelectedItemPosition());
        // 2500 ms of looper time moves the position task on; the view shows whole seconds, so it
        // reads 0:02.
        idle(2500);
        assertEquals("0:02", screen.timeCurrentView.getText().toString());
        screen.findViewById(R.id.pause).performClick();
        deliver();
        assertEquals(View.VISIBLE, screen.findViewById(R.id.play).getVisibility());
        // After 600 ms of paused time the blink timer must have the time view hidden.
        idle(600);
        assertEquals(View.INVISIBLE, screen.timeCurrentView.getVisibility());
        screen.findViewById(R.id.stop).performClick();
        deliver();
        // Stop must leave the time view visible and reset to 0:00 even if it was hidden mid-blink.
        assertEquals(View.VISIBLE, screen.timeCurrentView.getVisibility());
        assertEquals("0:00", screen.timeCurrentView.getText().toString());
        // after a stop the next track's time advances as well, with no seek bar beside it
        shadowOf(screen.getListView()).performItemClick(2);
        deliver();
        idle(2500);
        assertEquals("0:02", screen.timeCurrentView.getText().toString());
        assertNull(screen.findViewById(R.id.seekbar));
    }

    @Test
    public void shuffleReachesBothPlaylistsAndIsRemembered() {
        // One menu choice must change the screen's playlist, the player's playlist and the saved
        // preference.
        screen.onOptionsItemSelected(new RoboMenuItem(R.id.shuffle_mode_on));
        assertEquals(PlaylistOrder.SHUFFLE, screen.playlist.getOrder());
        assertEquals(PlaylistOrder.SHUFFLE, player.getPlaylist().getOrder());
        // The preference file is named after AudioActivity, not Radio55521, so the mode is read
        // back from that file.
        SharedPreferences prefs = app.getSharedPreferences(
                "com.mivorio.dev137436.app228521.AudioActivity", Context.MODE_PRIVATE);
        assertEquals("SHUFFLE", prefs.getString("PLAYLIST_MODE", null));
    }

    @Test
    public void trackInfoOfTheStreamComesFromItsStatusPage() throws Exception {
        // Only a group and an item id are set; no menu info is attached to the item.
        RoboMenuItem item = new RoboMenuItem(0);
        item.setGroupId(6);
        // a listener of another station is not this station's
        try (InputStream other = new URL(RadioServer.BASE_URL + "/radio14383/live").openStream()) {
            screen.onContextItemSelected(item);
            // The status reply arrives asynchronously, so the loop sleeps real time and idles the
            // looper, up to 1000 rounds of 10 ms, about 10 s, until showingTrackInfo is set.
            for (int i = 0; i < 1000 && !screen.showingTrackInfo; i++) {
                Thread.sleep(10);
                idle(0);
            }
        }
        assertTrue(screen.showingTrackInfo);
        assertEquals("Radio 55521 live\n\nThe Band - First Song", screen.trackInfoTitle);
        // Current listeners read 0 and 0 although another station's stream is held open, so only
        // this station's listeners may be counted.
        assertEquals(screen.getString(R.string.metadata_status_online) + "\n"
                + screen.getString(R.string.metadata_current_listeners, 0, 0) + "\n"
                + screen.getString(R.string.metadata_peak_listeners, 0) + "\n"
                + screen.getString(R.string.metadata_max_listeners, 100) + "\n"
                + screen.getString(R.string.metadata_bitrate, 128), screen.trackInfoShoutcast);
    }

    @Test
    public void navigationListSelectsItsStation() {
        ActionBar bar = screen.getSupportActionBar();
        assertEquals(ActionBar.NAVIGATION_MODE_LIST, bar.getNavigationMode());
        // The navigation list must have index 1 selected once setup has finished.
        assertEquals(1, bar.getSelectedNavigationIndex());
    }
}
