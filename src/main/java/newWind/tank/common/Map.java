/*
 * A tile grid over one tileset bitmap. The constructor slices the image into tile origins numbered
 * from 1, leaving 0 for an empty cell, and setCell gives each cell its source position. Negative
 * tile ids name animated tiles whose frames come from AnimatedData entries, so setAnimatedData
 * must run before such ids are set. loadFromFile, assign and loadCellData fill the grid and then
 * rebuild the list of cells with tile id -1, which tick advances. Broken flags and tile ids
 * round-trip through a Bundle under keys shaped like name[row][col].
 */
package newWind.tank.common;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;

import java.io.InputStream;
import java.util.Arrays;

import newWind.tank.game.GameView;

public class Map {
	private int[] tileSetX;
	private int[] tileSetY;

	int cellWidth;
	int cellHeight;

	private Bitmap srcImg;

	private Cell[][] cells;

	private int columns;

	private int rows;

	private int nTiles;

	private AnimatedData[] animatedDatas;

	private int[] animatedCols = new int[SceneMain.TILE_NUM_X
			* SceneMain.TILE_NUM_Y];
	private int[] animatedRows = new int[SceneMain.TILE_NUM_X
			* SceneMain.TILE_NUM_Y];
	private int animatedNum = 0;

	public Map(Bitmap image, int columns, int rows, int tileWidth,
			int tileHeight) {
		if (columns < 1 || tileWidth < 1 || rows < 1 || tileHeight < 1)
			throw new IllegalArgumentException();
		if (        (image.getWidth() % tileWidth != 0)
				|| (image.getHeight() % tileHeight != 0))
			throw new IllegalArgumentException();

		this.columns = columns;
		this.rows = rows;
		this.srcImg = image;
		this.cells = new Cell[rows][columns];
		this.cellWidth = tileWidth;
		this.cellHeight = tileHeight;
		int imgW = image.getWidth();
		int imgH = image.getHeight();
		// Example: a 64x32 image with 16x16 tiles gives 8 tiles with ids 1 to 8, numbered left to
		// right and then top to bottom. Index 0 of tileSetX and tileSetY stays at 0,0.
		int nFrames = (imgW / tileWidth) * (imgH / tileHeight);
		this.nTiles = nFrames + 1;
		this.tileSetX = new int[nTiles];
		this.tileSetY = new int[nTiles];

		int curTileIdx = 1;
		for (int y = 0; y < imgH; y += tileHeight) {
			for (int x = 0; x < imgW; x += tileWidth) {
				tileSetX[curTileIdx] = x;
				tileSetY[curTileIdx] = y;
				++curTileIdx;
			}
		}
	}

	public void setCell(int col, int row, int tileId) {

		if (        col < 0 || col >= columns 
		         || row < 0 || row >= rows)	
			throw new IndexOutOfBoundsException();

		// Id 0 passes both checks and gets source origin 0,0. A negative id -k is accepted when at
		// least k animated entries exist.
		if (tileId > 0) {
			if (tileId >= nTiles)
				throw new IndexOutOfBoundsException();
		} else if (tileId < 0) {
			if (animatedDatas == null || (-tileId) > animatedDatas.length)
				throw new IndexOutOfBoundsException();
		}

		// Cells are created on first use and reused afterwards.
		if (cells[row][col] == null)
			cells[row][col] = new Cell(cellWidth, cellHeight,
					SceneMain.BROKEN_NUM_X, SceneMain.BROKEN_NUM_Y);

		cells[row][col].setBitmap(srcImg);

		cells[row][col].setPosition(cellWidth * col, cellHeight * row);

		// 设置DATA
		if (tileId < 0) {

			int i;

			// 查找对应序号的AnimatedDatas
			for (i = 0; i < animatedDatas.length; i++) {
				if (animatedDatas[i].tileId == tileId)
					break;
			}
			if (i == animatedDatas.length)
				throw new IllegalArgumentException();

			int num = animatedDatas[i].staticTileIds.length;
			int[] srcX = new int[num];
			int[] srcY = new int[num];

			for (int j = 0; j < num; j++) {
				srcX[j] = tileSetX[animatedDatas[i].staticTileIds[j]];
				srcY[j] = tileSetY[animatedDatas[i].staticTileIds[j]];
			}

			cells[row][col].setTileId(tileId, animatedDatas[i].staticTileIds,
					srcX, srcY);
		} else {
			cells[row][col].setTileId(tileId);
			cells[row][col].setSrcPos(tileSetX[tileId], tileSetY[tileId]);
		}
	}

	public Cell getCell(int col, int row) {
		if (        col < 0 || col >= columns 
		         || row < 0 || row >= rows)	
			throw new IndexOutOfBoundsException();
		
	
		return cells[row][col];
	}

	public boolean getCellBroken(int col, int row, int bCol, int bRow) {
		if (        col < 0 || col >= columns 
		         || row < 0 || row >= rows)	
			throw new IndexOutOfBoundsException();
		return cells[row][col].getBroked(bCol, bRow);
	}

	public void setCellBroked(int col, int row, int bCol, int bRow,
			boolean broked) {
		if (        col < 0 || col >= columns 
		         || row < 0 || row >= rows)	
			throw new IndexOutOfBoundsException();
		cells[row][col].setBroked(bCol, bRow, broked);
	}

	public final int getRows() {
		return this.rows;
	}

	public final int getColumns() {
		return this.columns;
	}

	public void setAnimatedData(int tileId, int[] staticTileIds) {

		int i = 0;
		int num = 0;

		if (animatedDatas != null) {
			num = animatedDatas.length;
			for (; i < num; i++) {
				if (animatedDatas[i].tileId == tileId)
					break;
			}
		}

		// When no entry has this tileId, the array grows by one and the new entry goes at index
		// num, which equals i, so the line below fills it.
		if (i == num) {
			AnimatedData[] new_Datas = new AnimatedData[num + 1];
			if (num != 0)
				System.arraycopy(animatedDatas, 0, new_Datas, 0, num);
			this.animatedDatas = new_Datas;
			animatedDatas[num] = new AnimatedData(tileId);
		}

		animatedDatas[i].SetStaticTiles(staticTileIds);
	}

	public AnimatedData getAnimateData(int idx) {

		return animatedDatas[idx];

	}

	public int getAnimatedLen() {
		return animatedDatas == null ? 0 : animatedDatas.length;
	}

	public void tick() {

		// Only the cells collected by calcAnimateds are ticked.
		for (int i = 0; i < animatedNum; i++) {
			cells[animatedRows[i]][animatedCols[i]].tick();
		}
	}

	public void loadFromFile(String filename) {

		try {
			InputStream in = GameView.res.getAssets().open(filename);

			// available() is taken as the full file size, and the file is read in one call.
			int length = in.available();

			byte buffer[] = new byte[length];

			in.read(buffer);

			int readPos = 0;
			byte curTile;
			byte animatedId0;
			byte animatedId1;

			// 建立BROKED数据空间
			boolean[] brokenData = new boolean[16];

			for (int y = 0; y < SceneMain.TILE_NUM_Y; y++) {
				for (int x = 0; x < SceneMain.TILE_NUM_X; x++) {
					// Record layout per cell: one tile byte, and 0 ends the record. Otherwise
					// comes a broken flag byte, then 16 flag bytes if it is 1, then two frame tile
					// ids if the tile byte is -1.
					curTile = buffer[readPos++];

					if (curTile == 0) {
						setCell(x, y, 0);
					} else {

						boolean isBroken = buffer[readPos++] == 1;

						if (isBroken) {
							for (int i = 0; i < 16; i++)
								brokenData[i] = buffer[readPos++] == 1;
						} else {
							Arrays.fill(brokenData, false);
						}

						if (curTile == -1) {

							animatedId0 = buffer[readPos++];
							animatedId1 = buffer[readPos++];

							int animatedLen = getAnimatedLen();
							int i = 0;

							// 查找对应序号的AnimatedDatas
							for (; i < animatedLen; i++) {
								// Animated tiles are deduplicated by their two frame ids. A new
								// pair gets id -(count+1), which is the same as the -i-1 used
								// below because i equals the count. Example: with one entry
								// already stored, an unseen pair becomes id -2.
								if (        getAnimateData(i).staticTileIds.length == 2
									&& getAnimateData(i).staticTileIds[0] == animatedId0
									&& getAnimateData(i).staticTileIds[1] == animatedId1) {
									break;
								} //if

							} // for:animatedData

							if (i == animatedLen) {
								setAnimatedData(-animatedLen - 1, new int[] {
										animatedId0, animatedId1 });
							} // if:new animatedData

							setCell(x, y, (-i - 1));
						} else {
							setCell(x, y, curTile);
						}

						for (int i = 0; i < 16; i++) {
							// Flag i maps to sub-column i%4 and sub-row i/4, so flags 0 to 3 form
							// the first sub-row.
							setCellBroked(x, y, i % 4, i / 4, brokenData[i]);
						}
					}
				}
			}
			in.close();
			calcAnimateds();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void assign(Map src) {

		for (int j = 0; j < SceneMain.TILE_NUM_Y; j++) {
			for (int i = 0; i < SceneMain.TILE_NUM_X; i++) {

				setCell(i, j, src.getCell(i, j).getTileId());
				getCell(i, j).setBrokedValues(
						src.getCell(i, j).getBrokedValues());
			}
		}

		// After the copy, the cell at column 6, row 12 is set to TILE_CENTER, and each bore
		// position, given as pixel x,y pairs, is cleared to the empty tile.
		setCell(6, 12, SceneMain.TILE_CENTER);

		for (int i = 0; i < SceneMain.borePostion.length / 2; i++) {

			setCell(SceneMain.borePostion[i * 2] / SceneMain.CELL_WIDTH,
					SceneMain.borePostion[i * 2 + 1] / SceneMain.CELL_HEIGHT, 0);
		}

		calcAnimateds();
	}

	// 保存破坏值
	public void saveBrokenData(Bundle outState, String name) {
		long brokenval;

		for (int j = 0; j < SceneMain.TILE_NUM_Y; j++) {
			for (int i = 0; i < SceneMain.TILE_NUM_X; i++) {
				brokenval = getCell(i, j).getBrokedValues();

				// Keys follow name[row][col], the same form that loadBrokenData reads.
				outState.putLong(name + "[" + j + "][" + i + "]", brokenval);
			}
		}
	}

	// 读取副格破坏值
	public void loadBrokenData(Bundle savedState, String name) {

		for (int j = 0; j < SceneMain.TILE_NUM_Y; j++) {
			for (int i = 0; i < SceneMain.TILE_NUM_X; i++) {

				getCell(i, j).setBrokedValues(
						savedState.getLong(name + "[" + j + "][" + i + "]"));
			}
		}
	}

	// 保存格子值
	public void saveCellData(Bundle outState, String name) {
		Log.v("CREATE", "saveCellData");

		for (int j = 0; j < SceneMain.TILE_NUM_Y; j++) {
			for (int i = 0; i < SceneMain.TILE_NUM_X; i++) {

				outState.putInt(name + "[" + j + "][" + i + "]", getCell(i, j)
						.getTileId());
			}
		}
		Log.v("CREATE", "saveCellDat1");

	}

	// 读取格子值
	public void loadCellData(Bundle savedState, String name) {
		Log.v("CREATE", "loadCellData");
		// 设置动画格
		setAnimatedData(-1, new int[] { SceneMain.TILE_WATER0, SceneMain.TILE_WATER1 });

		for (int j = 0; j < SceneMain.TILE_NUM_Y; j++) {
			for (int i = 0; i < SceneMain.TILE_NUM_X; i++) {

				setCell(i, j, savedState.getInt(name + "[" + j + "][" + i + "]"));
			}
		}
		calcAnimateds();
		Log.v("CREATE", "loadCellData1");
	}

	public void setCenterGround(int tileId) {

		setCell(5, 12, tileId);
		// Each of the five cells around column 6, row 12 gets its own broken mask, which Cell
		// interprets.
		getCell(5, 12).setBrokedValues(0x3333);

		setCell(5, 11, tileId);
		getCell(5, 11).setBrokedValues(0x33FF);

		setCell(6, 11, tileId);
		getCell(6, 11).setBrokedValues(0xFF);

		setCell(7, 11, tileId);
		getCell(7, 11).setBrokedValues(0xCCFF);

		setCell(7, 12, tileId);
		getCell(7, 12).setBrokedValues(0xCCCC);
	}

	/**
	 * Rebuilds the list of cells whose tile id is -1. The arrays are sized to the full grid, so
	 * every cell can fit.
	 */
	private void calcAnimateds() {
		animatedNum = 0;
		for (int j = 0; j < SceneMain.TILE_NUM_Y; j++) {
			for (int i = 0; i < SceneMain.TILE_NUM_X; i++) {
				if (getCell(i, j).getTileId() == -1) {
					animatedRows[animatedNum] = j;
					animatedCols[animatedNum++] = i;
				}
			}
		}
	}

}
