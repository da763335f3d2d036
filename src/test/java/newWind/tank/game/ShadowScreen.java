package newWind.tank.game;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowLegacyBitmap;
import org.robolectric.shadows.ShadowSurfaceView;

/**
 * Host stand-in for the device's screen: the SurfaceView's holder hands GameView a canvas over a
 * 480x800 bitmap, and counts the frames posted.
 */
@Implements(SurfaceView.class)
public class ShadowScreen extends ShadowSurfaceView {
	public static volatile int frames;
	static Bitmap screen;

	private final FakeSurfaceHolder holder = new FakeSurfaceHolder() {
		@Override
		public Canvas lockCanvas() {
			if (screen == null)
				screen = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
			// The legacy host adds a line to the bitmap's description for each draw, so a frame
			// would cost more with every frame before it: each frame starts the description anew.
			if (Shadow.extract(screen) instanceof ShadowLegacyBitmap legacy)
				legacy.setDescription("");
			return new Canvas(screen);
		}

		@Override
		public void unlockCanvasAndPost(Canvas canvas) {
			frames++;
		}
	};

	@Implementation
	protected SurfaceHolder getHolder() {
		return holder;
	}

	/** A copy of the last frame painted whole. */
	public static Bitmap lastFrame(SurfaceHolder holder) {
		synchronized (holder) {
			return screen.copy(Bitmap.Config.ARGB_8888, false);
		}
	}
}
