/*
 * Exercises AudioService and its SoundboardService subclass by calling onStartCommand with action
 * intents, then checks the broadcasts, playback state, position and player data source that
 * follow. setUp registers track durations with ShadowMediaPlayer, starts the RadioServer and wires
 * binds of AudioCacheService to one cache instance. It also registers a receiver that appends each
 * broadcast to events. bind builds the service under test and hands it a three-track playlist.
 * send drains the main looper after every command so state changes land before the asserts, while
 * await polls for results delivered from background threads. tearDown destroys the service before
 * stopping the server.
 */
package com.mivorio.dev137436.app228521;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;

import com.mivorio.dev137436.app228521.stubs.RadioServer;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/**
 * Drives AudioService and SoundboardService by their intents, bound as the screens bind them, with
 * Robolectric's MediaPlayer shadow as the player and the stand-in radio server for live streams.
 * Broadcasts are recorded as "ACTION:extra".
 */
@RunWith(RobolectricTestRunner.class)
public class AudioServiceTest {
    /**
     * Prefix of every action, extra and broadcast name; the receiver strips PKG + "broadcast." so
     * events hold short names such as "STATE_CHANGED".
     */
    private static final String PKG = "com.mivorio.dev137436.app228521.";
    /**
     * bind adds ONE, TWO and LIVE in that order, so track indexes 0, 1 and 2 mean these three URLs
     * throughout the tests.
     */
    private static final String LIVE = RadioServer.BASE_URL + "/radio55522/live";
    private static final String ONE = RadioServer.BASE_URL + "/radio55522/one.mp3";
    private static final String TWO = RadioServer.BASE_URL + "/radio55522/two.mp3";

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Filled by the receiver on the main looper, so it only grows while the looper is idled; tests
     * clear it to look at a later stretch alone.
     */
    private final List<String> events = new ArrayList<String>();
    private RadioServer server;
    private AudioService service;
    private AudioCacheService cache;

    @Before
    public void setUp() throws Exception {
        // MediaInfo takes a duration in milliseconds and a preparation delay; LIVE lasts an hour
        // so it never completes during a test, and ONE and TWO last ten seconds, which the repeat
        // test relies on when it idles exactly 10000 ms.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(LIVE),
                new ShadowMediaPlayer.MediaInfo(3600000, 0));
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(ONE),
                new ShadowMediaPlayer.MediaInfo(10000, 0));
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(TWO),
                new ShadowMediaPlayer.MediaInfo(10000, 0));
        // unreadable tags, so the files' tag reads change no text
        ShadowMediaMetadataRetriever.addException(DataSource.toDataSource(ONE),
                new IllegalArgumentException());
        ShadowMediaMetadataRetriever.addException(DataSource.toDataSource(TWO),
                new IllegalArgumentException());
        // An intent matches a filter only if the filter lists each of its categories, so
        // CATEGORY_DEFAULT is added to let broadcasts that carry it through.
        IntentFilter filter = new IntentFilter();
        for (String action : new String[] { "STATE_CHANGED", "NOW_PLAYING_TEXT_CHANGED", "ERROR" }) {
            filter.addAction(PKG + "broadcast." + action);
        }
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        app.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String extra = null;
                // Keeps the first of the three extras that is present, so a STATE_CHANGED intent
                // with STATE "Playing" is recorded as "STATE_CHANGED:Playing"; with none set the
                // record ends in "null".
                for (String key : new String[] { "STATE", "NOW_PLAYING_TEXT", "ERROR_MESSAGE" }) {
                    extra = extra != null ? extra : intent.getStringExtra(PKG + "extra." + key);
                }
                events.add(intent.getAction().substring((PKG + "broadcast.").length()) + ":" + extra);
            }
        }, filter);
        server = new RadioServer();
        server.start();
        // the audio cache the service binds
        cache = Robolectric.setupService(AudioCacheService.class);
        // Any bindService call for AudioCacheService gets this cache's binder, so entries the
        // tests put into cache are the ones the service reads.
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, AudioCacheService.class), cache.onBind(null));
    }

    @After
    public void tearDown() {
        if (service != null) {
            service.onDestroy();
        }
        server.stop();
    }

    /** Creates the service, binds it through ServiceBinder and hands it a playlist. */
    private void bind(Class<? extends AudioService> serviceClass, String... types) {
        // The service is created and bound by calling onBind directly; the returned binder is cast
        // to ServiceBinder only to reach the service object.
        Intent start = new Intent(PKG + "audio.action.START", null, app, serviceClass);
        ServiceBinder binder = (ServiceBinder) Robolectric.buildService(serviceClass, start).create()
                .get().onBind(start);
        service = (AudioService) binder.getService();
        // preparePlaylist must follow setPlaylist; types gives each track's kind in order, and the
        // descriptions array is empty.
        service.setPlaylist(new PlaylistBuilder(app).setId("test").setOwner(PKG + "Radio55522")
                .addTracks(new String[] { ONE, TWO, LIVE }, new String[] { "One", "Two", "Live" },
                        new String[0], types)
                .build());
        service.preparePlaylist();
    }

    /**
     * A negative index sends no TRACK_INDEX extra, so the command acts on the current track;
     * idle(0) then runs the work it posted without moving the clock.
     */
    private void send(String action, int index) {
        Intent intent = new Intent(action);
        if (index >= 0) {
            intent.putExtra(PKG + "extra.TRACK_INDEX", index);
        }
        service.onStartCommand(intent, 0, 1);
        idle(0);
    }

    /**
     * Advances the main looper's clock by ms and runs everything due by then, including the
     * MediaPlayer shadow's progress and completion, so position grows by the idled time.
     */
    private void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** Lets the background tasks (stream and status reads) finish and deliver. */
    private void await(BooleanSupplier condition) throws InterruptedException {
        // At most 1000 rounds of a 10 ms sleep plus a looper drain, about ten seconds, before the
        // final assert fails the test.
        for (int i = 0; i < 1000 && !condition.getAsBoolean(); i++) {
            Thread.sleep(10);
            idle(0);
        }
        assertTrue(condition.getAsBoolean());
    }

    private String lastEvent() {
        // Throws IndexOutOfBoundsException if nothing has been recorded yet.
        return events.get(events.size() - 1);
    }

    @Test
    public void playWithTrackIndexPreparesAndPlaysThatTrack() {
        bind(AudioService.class, "uri", "uri");
        send(service.getPlayAction(), 1);
        // Preparing comes before the now-playing text, and Playing only after the zero-delay
        // preparation completes within idle(0).
        assertEquals("[STATE_CHANGED:Preparing, NOW_PLAYING_TEXT_CHANGED:Two, STATE_CHANGED:Playing]",
                events.toString());
        assertTrue(service.isPlaying());
        assertEquals("Two", service.getNowPlayingText());
        assertEquals(1, service.getPlaylist().getCurrentIndex());
        assertEquals(DataSource.toDataSource(TWO),
                shadowOf(service.playerControls.player).getDataSource());
    }

    @Test
    public void pauseResumeAndStop() {
        bind(AudioService.class, "uri", "uri");
        send(service.getPlayAction(), 0);
        // Two seconds of play make the saved position nonzero, so the equality after resuming
        // shows playback continued from it rather than from 0.
        idle(2000);
        send(service.getPauseAction(), -1);
        assertEquals("STATE_CHANGED:Paused", lastEvent());
        assertFalse(service.isPlaying());
        int position = service.getPosition();
        events.clear();
        send(service.getPlayAction(), 0);
        assertEquals("[STATE_CHANGED:Playing]", events.toString());
        assertTrue(service.isPlaying());
        assertEquals(position, service.getPosition());
        send(service.getStopAction(), -1);
        assertEquals("STATE_CHANGED:Stopped", lastEvent());
        assertFalse(service.isPlaying());
        // A stopped service reports position -1.
        assertEquals(-1, service.getPosition());
    }

    @Test
    public void nextAndPreviousChangeTheTrack() {
        bind(AudioService.class, "uri", "uri");
        send(service.getPlayAction(), 0);
        // From index 0 next moves to "Two" and keeps playing; previous then returns to index 0.
        send(service.getNextAction(), -1);
        assertEquals("Two", service.getNowPlayingText());
        assertTrue(service.isPlaying());
        send(service.getPreviousAction(), -1);
        assertEquals("One", service.getCurrentItem().getTitle());
        assertEquals(0, service.getPlaylist().getCurrentIndex());
        assertEquals("STATE_CHANGED:Playing", lastEvent());
    }

    @Test
    public void repeatOneTrackReplaysTheTrackOnCompletion() {
        bind(AudioService.class, "uri", "uri");
        service.setRepeatMode(RepeatMode.ONE_TRACK);
        send(service.getPlayAction(), 0);
        events.clear();
        // Ten seconds equals ONE's duration, so the track completes; with ONE_TRACK the same index
        // is prepared and played again, giving the same three events as the first play.
        idle(10000);
        assertEquals("[STATE_CHANGED:Preparing, NOW_PLAYING_TEXT_CHANGED:One, STATE_CHANGED:Playing]",
                events.toString());
        assertEquals(0, service.getPlaylist().getCurrentIndex());
    }

    @Test
    public void playerErrorEndsInErrorBroadcast() {
        bind(AudioService.class, "uri", "uri");
        send(service.getPlayAction(), 0);
        // Simulates a player error on the playing file track; only the last two events are
        // compared since the earlier ones come from starting playback.
        shadowOf(service.playerControls.player).invokeErrorListener(1, 0);
        idle(0);
        assertEquals("[STATE_CHANGED:Stopped, ERROR:Error accessing the audio file.]",
                events.subList(events.size() - 2, events.size()).toString());
        assertEquals(PlaybackState.Stopped, service.getState());
    }

    @Test
    public void soundboardRestartsAPlayingClipAndActsOnItsActions() {
        bind(SoundboardService.class, "uri", "uri");
        String action = PKG + "soundboard.action.";
        send(action + "PLAY", 0);
        idle(3000);
        // Three idled seconds at a zero start give position 3000; a second PLAY of the same clip
        // resets it to 0 and keeps playing.
        assertEquals(3000, service.getPosition());
        send(action + "PLAY", 0);
        assertEquals(0, service.getPosition());
        assertTrue(service.isPlaying());
        idle(1000);
        send(action + "PAUSE", -1);
        assertEquals(PlaybackState.Paused, service.getState());
        // REWIND on a paused clip puts the position back to 0, and SKIP then moves to the next
        // track and plays it.
        send(action + "REWIND", -1);
        assertEquals(0, service.getPosition());
        send(action + "SKIP", -1);
        assertEquals("Two", service.getNowPlayingText());
        assertTrue(service.isPlaying());
        send(action + "STOP", -1);
        assertEquals(PlaybackState.Stopped, service.getState());
    }

    @Test
    public void playsTheDownloadedCopyOfACachedTrack() {
        bind(AudioService.class, "uri", "uri");
        // Drains the main looper, where Robolectric delivers service connections, before the cache
        // entries are set.
        idle(0);
        String copy = app.getFilesDir() + "/two.mp3";
        // The downloaded copy gets its own MediaInfo, since the player will be handed its path
        // instead of TWO's URL.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(copy),
                new ShadowMediaPlayer.MediaInfo(10000, 0));
        // A READY entry with a path and the downloaded flag makes the service open the local file,
        // so isStreaming is false.
        cache.putItem(TWO, 1, CacheStatus.READY);
        cache.putPath(TWO, copy);
        cache.setDownloaded(TWO, true);
        send(service.getPlayAction(), 1);
        assertEquals(DataSource.toDataSource(copy),
                shadowOf(service.playerControls.player).getDataSource());
        assertTrue(service.isPlaying());
        assertFalse(service.isStreaming());
    }

    // Live streams, against the stand-in radio server.

    @Test
    public void liveStreamTitleFromTheServerIsBroadcastAndFollowed() throws Exception {
        // The third type marks LIVE as a stream, which turns on the title polls against the
        // server; the title it serves at start is "The Band - First Song".
        bind(AudioService.class, "uri", "uri", "stream");
        send(service.getPlayAction(), 2);
        await(() -> events.contains("NOW_PLAYING_TEXT_CHANGED:Live (The Band - First Song)"));
        server.setTitle("Other Band - Second Song");
        // Advancing by one poll interval triggers the next title read, which runs in the
        // background and is awaited.
        idle(AudioService.METADATA_POLL_INTERVAL);
        await(() -> lastEvent().equals("NOW_PLAYING_TEXT_CHANGED:Live (Other Band - Second Song)"));
        assertEquals("Live (Other Band - Second Song)", service.getNowPlayingText());
    }

    @Test
    public void streamOfAnOfflineServerEndsInStreamOffline() throws Exception {
        bind(AudioService.class, "uri", "uri", "stream");
        send(service.getPlayAction(), 2);
        // Taking the server offline before the error makes the service's status check see it down
        // and report "The stream is offline." instead of the file error.
        server.setOnline(false);
        shadowOf(service.playerControls.player).invokeErrorListener(1, 0);
        await(() -> events.contains("ERROR:The stream is offline."));
        assertEquals(PlaybackState.Stopped, service.getState());
    }

    @Test
    public void droppedStreamIsRestartedOnceThenReported() throws Exception {
        bind(AudioService.class, "uri", "uri", "stream");
        send(service.getPlayAction(), 2);
        events.clear();
        // The first error on a stream stops it and starts it again; a second error is then
        // reported as a plain access error and leaves it stopped.
        shadowOf(service.playerControls.player).invokeErrorListener(1, 0);
        await(() -> events.contains("STATE_CHANGED:Stopped"));
        idle(100);
        // the stream's title poll may broadcast the now-playing text in between
        events.removeIf(event -> event.startsWith("NOW_PLAYING_TEXT_CHANGED"));
        assertEquals("[STATE_CHANGED:Stopped, STATE_CHANGED:Preparing, STATE_CHANGED:Playing]",
                events.toString());
        assertTrue(service.isPlaying());
        shadowOf(service.playerControls.player).invokeErrorListener(1, 0);
        await(() -> events.contains("ERROR:Error accessing the audio file."));
        assertEquals(PlaybackState.Stopped, service.getState());
    }
}
