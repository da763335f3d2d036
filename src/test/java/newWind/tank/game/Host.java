package newWind.tank.game;

import android.media.MediaPlayer;
import android.media.SoundPool;
import android.os.SystemClock;
import android.view.MotionEvent;

import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.lang.reflect.Field;
import java.util.ConcurrentModificationException;
import java.util.function.BooleanSupplier;

import newWind.tank.common.SceneMain;
import newWind.tank.common.SoundUtil;

/**
 * Starts Main as Android would, with what this machine lacks given to the host (the screen and the
 * music's media info), and presses the pad's buttons as a player does.
 */
public class Host {
	/** Button centres on the 480x800 screen, from SceneBase's rectangles (pad top at y 606). */
	static final int PAD = 800 - 194;

	public ActivityController<Main> controller;
	public Main main;

	public static Host start() {
		ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(5000, 0));
		Host host = new Host();
		host.controller = Robolectric.buildActivity(Main.class).setup();
		host.main = host.controller.get();
		host.controller.windowFocusChanged(true);
		return host;
	}

	public GameView view() {
		return main.gameView;
	}

	/** From the start menu to the given stage (1-based), as a player gets there. */
	public void playStage(int stage) {
		press("START");
		press("START");
		waitFrames(20);
		SceneMain.curStage = stage - 1;
		press("START");
	}

	public static int[] button(String name) {
		switch (name) {
		case "UP": return new int[] { 135, PAD + 45 };
		case "DOWN": return new int[] { 135, PAD + 135 };
		case "LEFT": return new int[] { 45, PAD + 135 };
		case "RIGHT": return new int[] { 225, PAD + 135 };
		case "SELECT": return new int[] { 330, PAD + 25 };
		case "START": return new int[] { 430, PAD + 25 };
		case "B": return new int[] { 330, PAD + 122 };
		case "A": return new int[] { 430, PAD + 122 };
		}
		throw new IllegalArgumentException(name);
	}

	public void touch(int action, String name) {
		int[] p = button(name);
		long now = SystemClock.uptimeMillis();
		MotionEvent e = MotionEvent.obtain(now, now, action, p[0], p[1], 0);
		view().dispatchTouchEvent(e);
		e.recycle();
	}

	/** One event of two fingers, the first on one button and the second on another. */
	public void touch(int action, String first, String second) {
		String[] names = { first, second };
		MotionEvent.PointerProperties[] fingers = new MotionEvent.PointerProperties[2];
		MotionEvent.PointerCoords[] at = new MotionEvent.PointerCoords[2];
		for (int i = 0; i < 2; i++) {
			fingers[i] = new MotionEvent.PointerProperties();
			fingers[i].id = i;
			at[i] = new MotionEvent.PointerCoords();
			at[i].x = button(names[i])[0];
			at[i].y = button(names[i])[1];
		}
		long now = SystemClock.uptimeMillis();
		MotionEvent e = MotionEvent.obtain(now, now, action, 2, fingers, at, 0, 0, 1, 1, 0, 0, 0, 0);
		view().dispatchTouchEvent(e);
		e.recycle();
	}

	/** A touch down and up on the named button. */
	public void press(String name) {
		touch(MotionEvent.ACTION_DOWN, name);
		touch(MotionEvent.ACTION_UP, name);
	}

	public static boolean waitFor(BooleanSupplier done, long millis) {
		long end = System.currentTimeMillis() + millis;
		while (!done.getAsBoolean()) {
			if (System.currentTimeMillis() > end)
				return false;
			sleep(10);
		}
		return true;
	}

	/** Waits until the game has painted n more frames. */
	public static boolean waitFrames(int n) {
		int target = ShadowScreen.frames + n;
		return waitFor(() -> ShadowScreen.frames >= target, 20000);
	}

	public static void sleep(long millis) {
		try {
			Thread.sleep(millis);
		} catch (InterruptedException e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * Live threads of the given kind: the render loop, or a game part's own loop. Threads left
	 * waiting for a pause to end by earlier tests' activities are not counted.
	 */
	public static long threads(String className, String method) {
		return Thread.getAllStackTraces().entrySet().stream()
				.filter(e -> e.getValue().length == 0 || !e.getValue()[0].getMethodName().startsWith("wait"))
				.filter(e -> java.util.Arrays.stream(e.getValue())
						.anyMatch(f -> f.getClassName().startsWith(className) && f.getMethodName().equals(method)))
				.count();
	}

	static Object soundField(String name) {
		try {
			Field f = SoundUtil.class.getDeclaredField(name);
			f.setAccessible(true);
			return f.get(null);
		} catch (ReflectiveOperationException e) {
			throw new RuntimeException(e);
		}
	}

	/** Whether the game's SoundPool played the sound effect. */
	public static boolean played(int rawId) {
		while (true) {
			try {
				return Shadows.shadowOf((SoundPool) soundField("soundPool")).wasResourcePlayed(rawId);
			} catch (ConcurrentModificationException e) {
				// the game's threads played a sound while the list was read: read it again
			}
		}
	}

	/** The background music's player. */
	public static MediaPlayer bgm() {
		return (MediaPlayer) soundField("mp");
	}

	/** Android recreates the activity, saving and restoring its state. */
	public void recreate() {
		controller.recreate();
		main = controller.get();
	}

	/** Ends the activity, and with it the scene's threads, so that the next test starts clean. */
	public void finish() {
		if (main.gameView != null)
			controller.pause().stop().destroy();
	}
}
