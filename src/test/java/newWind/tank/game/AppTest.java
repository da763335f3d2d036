/*
 * Checks the activity around the game: the about dialog, the exit prompt on BACK, window focus
 * pausing the render thread, stop and destroy ending threads and sounds, and the music parts,
 * sound effects and vibration. Dialogs are taken from Robolectric's latest AlertDialog and driven
 * by clicking their buttons. The main looper is then idled so the click handlers run.
 */
package newWind.tank.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.media.MediaPlayer;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;

import newWind.tank.common.SceneBase;
import newWind.tank.common.SceneMain;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowScreen.class)
public class AppTest {
	Host host;

	@After
	public void finish() {
		host.finish();
	}

	static AlertDialog dialog() {
		return (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
	}

	static void click(AlertDialog dialog, int button) {
		dialog.getButton(button).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void aboutShowsItsText() {
		host = Host.start();
		// START, SELECT twice and START pick menu entry 2, which opens the about dialog.
		host.press("START");
		host.press("SELECT");
		host.press("SELECT");
		host.press("START");
		AlertDialog about = dialog();
		assertTrue(about.isShowing());
		assertEquals("关于游戏", shadowOf(about).getTitle());
		assertEquals(host.main.getString(R.string.app_name), ((TextView) about.findViewById(R.id.TextView06)).getText());
		assertTrue(((TextView) about.findViewById(R.id.TextView02)).getText().toString().contains("START"));
		assertEquals("确定", about.getButton(DialogInterface.BUTTON_POSITIVE).getText());
		click(about, DialogInterface.BUTTON_POSITIVE);
		assertFalse(about.isShowing());
	}

	void back() {
		// Only the key-down of BACK is sent, and the confirm dialog comes from it.
		host.main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
	}

	@Test
	public void backAsksBeforeLeaving() {
		host = Host.start();
		back();
		AlertDialog confirm = dialog();
		assertTrue(confirm.isShowing());
		click(confirm, DialogInterface.BUTTON_NEGATIVE);
		assertFalse(confirm.isShowing());
		assertFalse("cancel stays", host.main.isFinishing());
		back();
		click(dialog(), DialogInterface.BUTTON_POSITIVE);
		assertTrue("confirm leaves", host.main.isFinishing());
	}

	@Test
	public void focusPausesAndResumesOneRenderThread() {
		host = Host.start();
		Host.waitFrames(2);
		// Host.threads counts threads running GameView.run, and exactly one must exist both before
		// and after the focus changes.
		assertEquals(1, Host.threads("newWind.tank.game.GameView", "run"));
		// Three rounds of losing and regaining focus check that the pause flag and the view's run
		// flag follow each change.
		for (int i = 0; i < 3; i++) {
			host.controller.windowFocusChanged(false);
			assertTrue(SceneBase.paused);
			assertFalse(host.view().run);
			host.controller.windowFocusChanged(true);
			assertFalse(SceneBase.paused);
			assertTrue(host.view().run);
		}
		Host.waitFrames(5);
		assertEquals("one render thread", 1, Host.threads("newWind.tank.game.GameView", "run"));
	}

	@Test
	public void stopEndsTheSceneAndDestroyReleasesTheSounds() {
		host = Host.start();
		host.playStage(1);
		assertTrue(Host.waitFor(() -> SceneMain.sPlayer.isVisible(), 10000));
		// Scene threads, counted by their run methods in newWind.tank.common, exist while the
		// stage plays.
		assertTrue(Host.threads("newWind.tank.common", "run") > 0);
		MediaPlayer music = Host.bgm();
		// pause().stop() takes the activity through onPause and onStop, which must end those
		// threads and the music. destroy then clears the music player and the sound pool.
		host.controller.pause().stop();
		assertTrue("the scene's threads end", Host.waitFor(() -> Host.threads("newWind.tank.common", "run") == 0, 2000));
		assertFalse("the music stops", music.isPlaying());
		host.controller.destroy();
		assertNull(Host.bgm());
		assertNull(Host.soundField("soundPool"));
	}

	@Test
	public void musicPartsEffectsAndVibration() {
		host = Host.start();
		host.press("START");
		// Pressing START on the menu vibrates for 40 ms.
		assertEquals(40, shadowOf(Main.vibrator).getMilliseconds());
		host.playStage(1);
		assertSame(GameView.sceneMain, GameView.currentScene);
		MediaPlayer music = Host.bgm();
		// Idling the main looper lets the music start before its position is read.
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(music.isPlaying());
		assertEquals("the start part", 2000, music.getCurrentPosition());
		assertTrue(Host.waitFor(() -> SceneMain.sPlayer.isVisible(), 10000));

		// Advancing the looper clock by 3.1 s lets the start part end. The idle part is then
		// expected to play at a position between 1000 and 1900, and to stay below 1900 after 1.5 s
		// more.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3100));
		assertTrue("the idle part", Host.waitFor(() -> idle() && music.isPlaying()
				&& music.getCurrentPosition() >= 1000 && music.getCurrentPosition() < 1900, 3000));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
		assertTrue("held there", Host.waitFor(() -> idle() && music.getCurrentPosition() < 1900, 3000));

		host.touch(MotionEvent.ACTION_DOWN, "UP");
		// Holding UP switches to the moving part, at a position below 800.
		assertTrue("the moving part", Host.waitFor(() -> idle() && music.getCurrentPosition() < 800, 3000));
		host.touch(MotionEvent.ACTION_UP, "UP");

		host.press("A");
		assertTrue(Host.played(R.raw.firebullet));
		host.press("START");
		assertTrue(Host.played(R.raw.pause));
	}

	/**
	 * Runs pending main-looper work and returns true, so it can sit first in a waitFor condition.
	 */
	static boolean idle() {
		shadowOf(Looper.getMainLooper()).idle();
		return true;
	}
}
