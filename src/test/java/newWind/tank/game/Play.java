package newWind.tank.game;

import android.graphics.Bitmap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

/**
 * The game's start on this machine: launches Main, waits for the menu to scroll in, presses the
 * buttons named in -Dpress (comma separated, a second apart) and writes the last frame to
 * target/screen.png. Run: mvn -B -q test -Dtest=Play -Dpress=SELECT,SELECT
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowScreen.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Play {
	@Test
	public void play() throws Exception {
		Host host = Host.start();
		Host.sleep(3000);
		for (String name : System.getProperty("press", "").split(",")) {
			if (name.trim().isEmpty())
				continue;
			host.press(name.trim().toUpperCase());
			Host.sleep(1000);
		}
		Host.sleep(1000);
		Bitmap frame = ShadowScreen.lastFrame(host.view().getHolder());
		try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
			frame.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("screen: target/screen.png, scene " + GameView.currentScene.getClass().getSimpleName());
	}
}
