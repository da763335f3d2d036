/*
 * Keeps layers in an array sorted by ascending z and paints and ticks the visible ones in that
 * order, so a higher z draws on top. The view window shifts the canvas during paint and can also
 * clip it. Mutating methods, paint and tick are synchronized on the manager, so the array is not
 * reshuffled mid-draw.
 */
package newWind.tank.common;

import android.graphics.Canvas;

import newWind.tank.game.Main;

public class LayerManager implements Actor {
	private Layer[] layers;

	private int viewWidth;

	private int viewX;

	private int viewY;

	private int viewHeight;

	private int layerNums;

	private boolean useClipRect;

	public LayerManager() {
		super();
		layers = new Layer[4];
		useClipRect = false;
		setViewWindow(0, 0, Integer.MAX_VALUE, Integer.MAX_VALUE);

	}

	public synchronized void paint(Canvas c, int x, int y) {
		// Every draw is pushed down by Main.YOUMI_HEIGHT before the view offset is applied.
		y += Main.YOUMI_HEIGHT;		
		if (useClipRect)
			c.save(Canvas.CLIP_SAVE_FLAG);
		
		c.translate(x - viewX, y - viewY);
		if (useClipRect)
			c.clipRect(viewX, viewY, viewX + viewWidth, viewY + viewHeight);
		for (int i = 0; i < layerNums; i++) {

			if (layers[i].visible)
				layers[i].paint(c);
		}
		// Undoes the translate by hand, since the save above only covers the clip.
		c.translate(-x + viewX, -y + viewY);
		if (useClipRect)
			c.restore();

	}

	public void setViewWindow(int x, int y, int width, int height) {
		if (x < 0 || y < 0)
			throw new IllegalArgumentException();
		this.viewX = x;
		this.viewY = y;
		this.viewWidth = width;
		this.viewHeight = height;
	}

	public synchronized void addLayer(Layer l) {
		// Removing first means that re-adding a layer moves it to its new z instead of listing it
		// twice.
		removeLayer(l);
		addLayerImpl(l, l.getZ());
	}

	public synchronized void addLayer(Layer l, int z) {
		removeLayer(l);
		addLayerImpl(l, z);
	}

	public int getCount() {
		return layerNums;
	}

	public Layer getLayer(int idx) {
		if (idx < 0 || idx >= layerNums)
			throw new IllegalArgumentException();
		return layers[idx];
	}

	private void addLayerImpl(Layer l, int z) {
		l.setZ(z);
		if (layerNums == layers.length) {
			Layer[] new_layers = new Layer[layerNums + 4];
			System.arraycopy(layers, 0, new_layers, 0, layerNums);
			layers = new_layers;
		}

		int i;
		// The new layer goes before the first layer whose z is greater or equal, so it lands below
		// existing layers of the same z. Example: with z values 1 and 3, adding z 3 gives 1, the
		// new layer, then the old 3. The array was grown first, so the tail shift drops only a
		// null slot.
		for (i = 0; i < layers.length; i++) {

			if (layers[i] == null)
				break;

			if (layers[i].getZ() >= z) {
				System.arraycopy(layers, i, layers, i + 1, layers.length - i
						- 1);
				break;
			}
		}

		layers[i] = l;
		layerNums++;
	}

	public synchronized void removeLayer(Layer l) {
		if (l == null)
			throw new NullPointerException();

		for (int i = 0; i < layerNums; i++) {
			if (layers[i] == l) {
				remove(i);
				break;
			}
		}
	}

	private void remove(int idx) {
		System.arraycopy(layers, idx + 1, layers, idx, layerNums - idx - 1);
		layerNums--;
		layers[layerNums] = null;
	}

	public synchronized void clear() {
		for (int i = 0; i < layerNums; i++) {
			layers[i] = null;
		}
		layerNums = 0;
	}

	public void useClipRect(boolean useClipRect) {
		this.useClipRect = useClipRect;
	}

	public synchronized void tick() {
		for (int i = 0; i < layerNums; i++) {
			if (layers[i].visible)
				layers[i].tick();
		}
	}
}
