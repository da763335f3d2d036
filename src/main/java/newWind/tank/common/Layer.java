package newWind.tank.common;

import android.graphics.Canvas;

/**
 * A rectangle on the game plane: position, size, visibility and paint order (z). Everything the
 * LayerManager paints and ticks is a Layer.
 */
public abstract class Layer implements Actor {
	protected int x;
	protected int y;
	protected int width;
	protected int height;
	protected boolean visible = true;
	private int z;

	public Layer(int width, int height) {
		this.width = width;
		this.height = height;
	}

	public abstract void paint(Canvas c);

	public int getX() {
		return x;
	}

	public int getY() {
		return y;
	}

	public int getWidth() {
		return width;
	}

	public int getHeight() {
		return height;
	}

	public void setPosition(int x, int y) {
		this.x = x;
		this.y = y;
	}

	public void offset(int dx, int dy) {
		x += dx;
		y += dy;
	}

	public void setVisible(boolean visible) {
		this.visible = visible;
	}

	public boolean isVisible() {
		return visible;
	}

	public int getZ() {
		return z;
	}

	public void setZ(int z) {
		this.z = z;
	}

	/** Puts this layer's centre on the centre of l. */
	public void AlignCenterWith(Layer l) {
		AlignXCenterWith(l);
		AlignYCenterWith(l);
	}

	/** Centres this layer horizontally on l; y stays. */
	public void AlignXCenterWith(Layer l) {
		x = l.x + (l.width - width) / 2;
	}

	/** Centres this layer vertically on l; x stays. */
	public void AlignYCenterWith(Layer l) {
		y = l.y + (l.height - height) / 2;
	}

	/** Puts this layer's centre on the point (cx, cy). */
	public void AlignCenterPostion(int cx, int cy) {
		x = cx - width / 2;
		y = cy - height / 2;
	}
}
