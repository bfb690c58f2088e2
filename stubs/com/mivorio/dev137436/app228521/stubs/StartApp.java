package com.mivorio.dev137436.app228521.stubs;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.mivorio.dev137436.app228521.AudioCacheService;
import com.mivorio.dev137436.app228521.AudioService;
import com.mivorio.dev137436.app228521.Dashboard;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.FileOutputStream;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app as its users would, with Robolectric as the Android host and the stand-in radio
 * server running: opens the launcher, prints what the screen shows and saves a screenshot of it in
 * target/. Given a station's title, it then picks that row and shows the station screen too,
 * doing the system's part for it: binding its services and delivering the intents it starts.
 * Run: mvn -q test-compile exec:exec@start [-Dpick="Radio 14383"]
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {
	public static void main(String[] args) {
		Result result = new JUnitCore().run(StartApp.class);
		for (Failure failure : result.getFailures()) {
			System.out.println(failure.getTrace());
		}
		System.exit(result.wasSuccessful() ? 0 : 1);
	}

	@Test
	public void start() throws Exception {
		RadioServer server = new RadioServer();
		server.start();
		Application app = RuntimeEnvironment.getApplication();
		AudioCacheService cache = Robolectric.buildService(AudioCacheService.class).create().get();
		shadowOf(app).setComponentNameAndServiceForBindService(
				new ComponentName(app, AudioCacheService.class), cache.onBind(null));
		AudioService player = Robolectric.buildService(AudioService.class).create().get();
		Intent bind = new Intent(app.getPackageName() + ".audio.action.START", null, app, AudioService.class);
		shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bind, bind.getComponent(),
				player.onBind(bind));
		try {
			Activity screen = Robolectric.buildActivity(Dashboard.class).setup().get();
			show(screen, "dashboard");
			String pick = System.getProperty("pick", "");
			if (!pick.isEmpty()) {
				ListView list = screen.findViewById(android.R.id.list);
				for (int i = 0; i < list.getCount(); i++) {
					View row = list.getChildAt(i);
					if (pick.equalsIgnoreCase(((TextView) row.findViewById(
							com.mivorio.dev137436.app228521.R.id.dashboard_title)).getText().toString())) {
						list.performItemClick(row, i, i);
					}
				}
				Intent started = shadowOf(screen).getNextStartedActivity();
				if (started == null) {
					System.out.println("No station is titled \"" + pick + "\".");
					return;
				}
				Class<? extends Activity> station = Class.forName(started.getComponent().getClassName())
						.asSubclass(Activity.class);
				Activity stationScreen = Robolectric.buildActivity(station, started).setup().get();
				for (int i = 0; i < 10; i++) {
					deliver(app, player);
				}
				show(stationScreen, station.getSimpleName());
			}
		} finally {
			server.stop();
		}
	}

	/** Hands the services that the app started their intents, as the system would. */
	private static void deliver(Application app, AudioService player) throws Exception {
		Intent intent;
		while ((intent = shadowOf(app).getNextStartedService()) != null) {
			// Robolectric lists the bindings among the started services; they carry no command.
			if (intent.getAction() == null || intent.getAction().endsWith(".action.START")) {
				continue;
			}
			Class<?> target = Class.forName(intent.getComponent().getClassName());
			if (target == AudioService.class) {
				player.onStartCommand(intent, 0, 1);
			} else {
				Robolectric.buildService(target.asSubclass(Service.class), intent).create().startCommand(0, 1);
			}
		}
		ShadowLooper.idleMainLooper();
		Thread.sleep(100);
	}

	/** Lets background loads finish, prints the screen's texts and images, and saves a screenshot. */
	private static void show(Activity activity, String name) throws Exception {
		for (int i = 0; i < 20; i++) {
			ShadowLooper.idleMainLooper();
			Thread.sleep(100);
		}
		View root = activity.getWindow().getDecorView();
		System.out.println("== " + activity.getTitle());
		print(root, "");
		try {
			Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
			root.draw(new Canvas(bitmap));
			String file = "target/" + name + ".png";
			try (FileOutputStream out = new FileOutputStream(file)) {
				bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
			}
			System.out.println("Screenshot: " + file);
		} catch (RuntimeException | LinkageError e) {
			System.out.println("No screenshot: " + e);
		}
	}

	private static void print(View view, String indent) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			System.out.println(indent + ((TextView) view).getText());
		} else if (view instanceof ImageView && ((ImageView) view).getDrawable() != null) {
			System.out.println(indent + "[image]");
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				print(group.getChildAt(i), view instanceof ListView ? indent + "  " : indent);
			}
		}
	}
}
