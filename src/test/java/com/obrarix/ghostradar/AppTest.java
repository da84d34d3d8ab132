package com.obrarix.ghostradar;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.obrarix.ghostradar.db.EventDatabase;
import com.obrarix.ghostradar.sensor.MotionSensor;
import com.obrarix.ghostradar.settings.SensitivitySettings;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Timer;

/**
 * Shared host part of the tests: the application, the services the app starts, the main looper,
 * and the process-wide singletons, which outlive one test's application.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

	protected GhostRadarApp app;

	@Before
	public final void setUpApp() {
		app = (GhostRadarApp) RuntimeEnvironment.getApplication();
		// The launcher screen does this first in every run; onTerminate, which Robolectric calls
		// after each test, needs it.
		app.initTextToSpeech();
	}

	@After
	public final void resetSingletons() throws Exception {
		if (app.motionSensor != null) {
			((Timer) get(app.motionSensor, "timer")).cancel();
		}
		set(SensitivitySettings.class, null, "instance", null);
		set(EventDatabase.class, null, "instance", null);
	}

	protected static Object get(Object target, String name) throws Exception {
		Field f = target.getClass().getDeclaredField(name);
		f.setAccessible(true);
		return f.get(target);
	}

	protected static void set(Class<?> cls, Object target, String name, Object value) throws Exception {
		Field f = cls.getDeclaredField(name);
		f.setAccessible(true);
		f.set(target, value);
	}

	protected static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	protected static void idleFor(long ms) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	/** The launcher screen, created, started and resumed. */
	protected ActivityController<GhostRadarActivity> launch() {
		ActivityController<GhostRadarActivity> c = Robolectric.buildActivity(GhostRadarActivity.class).setup();
		idle();
		return c;
	}

	/** Creates and starts the service that the app last started, as the host would. */
	protected ServiceController<GhostRadarService> startService() {
		Intent intent = shadowOf(app).getNextStartedService();
		ServiceController<GhostRadarService> s = Robolectric.buildService(GhostRadarService.class, intent).create().startCommand(0, 1);
		idle();
		return s;
	}

	/** Stops the motion source's own sampling and sets its velocities and peaks. */
	protected MotionSensor holdMotion(float vx, float vy, float vz, float max) throws Exception {
		MotionSensor m = app.motionSensor;
		((Timer) get(m, "timer")).cancel();
		m.velocityX = vx;
		m.velocityY = vy;
		m.velocityZ = vz;
		m.maxVelocityX = max;
		m.maxVelocityY = max;
		m.maxVelocityZ = max;
		return m;
	}

	/** The word that the vocabulary holds for an id. */
	protected String word(int id) throws Exception {
		return app.getString(R.string.class.getDeclaredField("w" + id).getInt(null));
	}
}
