/*
 * Draws a grid of cells, each holding a tile number that indexes fixed-size tiles cut row by row
 * from one source bitmap. 0 means an empty cell and positive numbers pick a static tile. Negative
 * numbers pick an entry in a growable animated table whose value is itself a static tile number,
 * so changing one entry with setAnimatedTile changes every cell that uses it. paint resolves each
 * cell through these tables at draw time.
 */
package newWind.tank.common;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

public class TiledLayer extends Layer {
	private Bitmap srcImg;
	private int cellWidth;
	private int cellHeight;
	private int[][] cellMatrix;
	private int columns;
	private int rows;
	private int nTiles;
	private int[] tileSetX;
	private int[] tileSetY;
	private int[] animatedSet;
	private int nAnimateds;
	
	public TiledLayer(Bitmap image, int columns, int rows, int tileWidth, int tileHeight) {
		// Each dimension is passed to Layer as -1 when its count or tile size is below 1.
		super((columns < 1 || tileWidth < 1 ? -1 : (columns * tileWidth)), (rows < 1 || tileHeight < 1 ? -1 : (rows * tileHeight)));
		// Tiles must divide the bitmap exactly so that every cut tile is whole.
		if (image.getWidth() % tileWidth != 0 || image.getHeight() % tileHeight != 0)
			throw new IllegalArgumentException();
		this.columns = columns;
		this.rows = rows;
		cellMatrix = new int[rows][columns];
		cellWidth = tileWidth;
		cellHeight = tileHeight;
		srcImg = image;
		int imgWidth = srcImg.getWidth();
		int imgHeight = srcImg.getHeight();
		// Example: a 64x32 bitmap with 16x16 tiles yields 4*2 = 8 tiles, numbered 1 to 8 left to
		// right and top to bottom, so tile 5 starts at (0,16).
		int num = imgWidth / tileWidth * (imgHeight / tileHeight);
		// 下标0表示空格，图块从1开始编号
		nTiles = num + 1;
		tileSetX = new int[nTiles];
		tileSetY = new int[nTiles];
		int y = 0;
		int i = 1;
		while (y < imgHeight) {
			int x = 0;
			while (x < imgWidth) {
				tileSetX[i] = x;
				tileSetY[i] = y;
				i++;
				x += tileWidth;
			}
			y += tileHeight;
		}
	}

	@Override
	public void paint(Canvas g) {
		if (g == null) {
			throw new NullPointerException();
		}
		if (!visible) {
			return;
		}
		for (int i = 0; i < rows; i++) {
			for (int j = 0; j < columns; j++) {
				int t = cellMatrix[i][j];
				if (t == 0)
					continue;
				// An animated entry set to 0 also leaves the cell empty.
				if (t < 0) {
					t = getAnimatedTile(t);
					if (t == 0)
						continue;
				}
				Rect src = new Rect(tileSetX[t], tileSetY[t], tileSetX[t] + cellWidth, tileSetY[t] + cellHeight);
				// The destination is offset by the layer's own x and y, so moving the layer moves
				// the whole grid.
				Rect dst = new Rect(x + cellWidth * j, y + cellHeight * i, x + cellWidth * (j + 1), y + cellHeight * (i + 1));
				g.drawBitmap(srcImg, src, dst, new Paint());
			}
		}
	}

	@Override
	public void tick() {
	}
	
	public void setCell(int col, int row, int tileIndex) {
		if (col < 0 || col >= columns || row < 0 || row >= rows) {
			throw new IndexOutOfBoundsException();
		}
		// Positive indices must exist in the tile set, and negative ones must name an existing
		// animated entry, so -1 is valid only after one createAnimated call.
		if (tileIndex > 0) {
			if (tileIndex >= nTiles) {
				throw new IndexOutOfBoundsException();
			}
		} else if (tileIndex < 0) {
			if (animatedSet == null || -tileIndex > nAnimateds) {
				throw new IndexOutOfBoundsException();
			}
		}
		cellMatrix[row][col] = tileIndex;
	}
	
	public int getCell(int col, int row) {
		if (col < 0 || col >= columns || row < 0 || row >= rows) {
			throw new IndexOutOfBoundsException();
		}
		return cellMatrix[row][col];
	}
	
	public final int getCellWidth() {
		return cellWidth;
	}
	
	public final int getCellHeight() {
		return cellHeight;
	}

	public int createAnimated(int staticTileIndex) {
		if (animatedSet == null) {
			// The table starts with room for 4 entries and doubles when full; for example, the
			// fifth call grows it to 8.
			animatedSet = new int[4];
			nAnimateds = 0;
		} else {
			if (nAnimateds == animatedSet.length) {
				int[] a = new int[animatedSet.length * 2];
				System.arraycopy(animatedSet, 0, a, 0, animatedSet.length);
				animatedSet = a;
			}
		}
		animatedSet[nAnimateds++] = staticTileIndex;
		// Returns the new entry count k; the other methods address this entry as -k.
		return nAnimateds;
	}
	
	public void setAnimatedTile(int animatedTileIndex, int staticTileIndex) {
		// Static index 0 is accepted here and makes cells that use the entry draw nothing.
		if (staticTileIndex < 0 || staticTileIndex >= nTiles) {
			throw new IndexOutOfBoundsException();
		}
		int index = -animatedTileIndex;
		if (animatedSet == null || (index < 0 || index > nAnimateds)) {
			throw new IndexOutOfBoundsException();
		}
		animatedSet[index - 1] = staticTileIndex;
	}
	
	public int getAnimatedTile(int animatedTileIndex) {
		int index = -animatedTileIndex;
		if (animatedSet == null || (index < 0 || index > nAnimateds)) {
			throw new IndexOutOfBoundsException();
		}
		return animatedSet[index - 1];
	}
}
