/*
 * Robolectric tests of AudioCacheService against a local RadioServer. Each test sends an action
 * intent, runs the services it starts in turn on the test thread, and checks the cached file, the
 * recorded state and the broadcast actions. One service instance is kept across sends, so its
 * in-memory map persists until the service is destroyed and rebuilt.
 */
package com.mivorio.dev137436.app228521;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.mivorio.dev137436.app228521.stubs.RadioServer;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowPausedAsyncTask;

@RunWith(RobolectricTestRunner.class)
public class AudioCacheServiceTest {
	/**
	 * Prefix shared by the intent action and extra names the service reads.
	 */
	private static final String P = "com.mivorio.dev137436.app228521.";
	/**
	 * A track URL on the local server; its download must be as long as the bundled jingle asset.
	 */
	private static final String TRACK = RadioServer.BASE_URL + "/radio14383/track1.mp3";

	private RadioServer server;
	private Application app;
	private ServiceController<AudioCacheService> controller;
	private AudioCacheService cache;

	@Before
	public void setUp() throws Exception {
		server = new RadioServer();
		server.start();
		app = RuntimeEnvironment.getApplication();
		start();
	}

	@After
	public void tearDown() {
		server.stop();
	}

	/**
	 * Builds and creates a fresh AudioCacheService; tests that simulate a restart call it again.
	 */
	private void start() {
		controller = Robolectric.buildService(AudioCacheService.class);
		cache = controller.create().get();
	}

	/** Runs the services that were started, one after the other, and delivers their broadcasts. */
	private void runStartedServices() {
		Intent intent;
		// Drains Robolectric's queue of started-service intents. AudioCacheService intents go to
		// the kept instance's onStartCommand, while each intent service is built anew and its
		// onHandleIntent runs directly. Idling the main looper after each intent delivers
		// broadcasts and posted work, which may queue further services.
		while ((intent = shadowOf(app).getNextStartedService()) != null) {
			String name = intent.getComponent().getClassName();
			if (name.equals(AudioCacheService.class.getName()))
				cache.onStartCommand(intent, 0, 1);
			else if (name.equals(FileDownloader.class.getName()))
				Robolectric.buildService(FileDownloader.class, intent).create().get().onHandleIntent(intent);
			else if (name.equals(AudioCacheLoader.class.getName()))
				Robolectric.buildService(AudioCacheLoader.class, intent).create().get().onHandleIntent(intent);
			else if (name.equals(AudioCacheSaver.class.getName()))
				Robolectric.buildService(AudioCacheSaver.class, intent).create().get().onHandleIntent(intent);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	private void send(String action, String uri) {
		// The action is built from the prefix, e.g. "DOWNLOAD" becomes P plus
		// "AudioCache.action.DOWNLOAD", and the URI goes in the FROM_URI extra.
		app.startService(new Intent(P + "AudioCache.action." + action, null, app, AudioCacheService.class)
				.putExtra(P + "extra.FROM_URI", uri));
		runStartedServices();
	}

	private List<String> broadcasts() {
		List<String> actions = new ArrayList<String>();
		for (Intent i : shadowOf(app).getBroadcastIntents())
			actions.add(i.getAction());
		return actions;
	}

	@Test
	public void downloadRunsFileDownloaderIntoTheCacheDirectory() {
		send("DOWNLOAD", TRACK);
		File file = new File(cache.getPath(TRACK));
		assertEquals(new File("src/main/assets/radio14383_jingle.mp3").length(), file.length());
		assertEquals(new File(cache.getCacheDirectory()), file.getParentFile());
		assertTrue(cache.isDownloaded(TRACK));
		assertEquals(CacheStatus.DOWNLOADED, cache.getState(TRACK));
		assertTrue(broadcasts().contains(P + "AudioCache.broadcast.DOWNLOADED"));
	}

	@Test
	public void secondDownloadIsAlreadyInCache() {
		send("DOWNLOAD", TRACK);
		send("DOWNLOAD", TRACK);
		assertTrue(broadcasts().contains(P + "AudioCache.broadcast.ALREADY_IN_CACHE"));
	}

	@Test
	public void deleteRemovesTheFile() {
		// Runs AsyncTasks inline, so any background work the delete starts ends before the
		// assertions.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		send("DOWNLOAD", TRACK);
		File file = new File(cache.getPath(TRACK));
		send("DELETE", TRACK);
		assertFalse(file.exists());
		assertFalse(cache.isDownloaded(TRACK));
		assertTrue(broadcasts().contains(P + "AudioCache.broadcast.DELETED"));
	}

	@Test
	public void unreachableUrlEndsInError() {
		// Nothing is expected to listen on port 1, so the connection fails and the item must end
		// in ERROR.
		send("DOWNLOAD", "http://localhost:1/radio14383/track1.mp3");
		assertEquals(CacheStatus.ERROR, cache.getState("http://localhost:1/radio14383/track1.mp3"));
		assertTrue(broadcasts().contains(P + "AudioCache.broadcast.ERROR"));
	}

	@Test
	public void switchCacheSavesTheMapAndLoadsTheOtherFile() {
		cache.switchCache("Radio14383_cache.dat");
		runStartedServices();
		// Version 3 is set in the map for the first file. The second switch must save that file
		// before loading the other one, where the track is unknown.
		cache.setVersion(TRACK, 3);
		cache.switchCache("Radio55521_cache.dat");
		runStartedServices();
		assertTrue(app.getFileStreamPath("Radio14383_cache.dat").exists());
		assertEquals("Radio55521_cache.dat", cache.loadedFileName);
		assertFalse(cache.isCached(TRACK));
	}

	@Test
	public void savedMapSurvivesARestart() {
		cache.switchCache("Radio14383_cache.dat");
		runStartedServices();
		cache.setVersion(TRACK, 3);
		// The map must be saved once destruction and the services it starts have run. The fresh
		// instance then reloads the same file, and version 3 must come back.
		controller.destroy();
		runStartedServices();
		start();
		cache.switchCache("Radio14383_cache.dat");
		runStartedServices();
		assertEquals(3, cache.getItem(TRACK).version);
	}
}
