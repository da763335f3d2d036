/*
 * Map editor: a blinking tank cursor moves over the tile grid, and the A and B buttons choose and
 * place tiles. Pressing a direction sets faceDir and starts a DirPressRun worker thread that steps
 * the cursor one cell every 200 ms until the finger lifts. A and B cycle selIdx forward or back
 * through selTiles and write that tile at the cursor, and while A or B is held the worker also
 * paints every cell it passes. Start stops the worker and returns to the start menu. editorMap is
 * static so SceneBase save and load can persist it, and initGameData builds an empty map only the
 * first time, then adds every cell to layer 0 and the tank to layer 1.
 */
package newWind.tank.common;

import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;

import newWind.tank.game.GameView;
import newWind.tank.game.Main;
import newWind.tank.game.R;

public class SceneCreateMap extends SceneBase
{
	/**
	 * Tile values offered by A and B, in order. Entries 0 to 9 also get brokenVals[selIdx % 5] as
	 * their broken mask; for example, selIdx 7 places 2 with brokenVals[2]. Entries 10 to 13 get a
	 * mask of 0.
	 */
	private static int[] selTiles = {
		1,1,1,1,1,
		2,2,2,2,2,
		3,-1,8,0,
	};
	
	private static long[] brokenVals = 
	{ 
		0x3333, 0x00ff, 
		0xcccc, 0xff00,
		0
	};
	/**
	 * Index into selTiles. It wraps in both directions.
	 */
	private int selIdx = 0;
	private int counter = 0;
	/**
	 * The cursor's cell. The worker clamps it to 0..TILE_NUM_Y-1 and 0..TILE_NUM_X-1.
	 */
	private int row = 0;
	private int col = 0;
	
	public static Map editorMap;
	private Paint pntBack;
	private Sprite sTank;

	private Paint pntText = new Paint();
	
	/**
	 * true when the cursor has reached a new cell since the last A or B press. The next press
	 * there only places the current tile, without changing the selection.
	 */
	private boolean inNewPos = false;
	
	/**
	 * true while A or B is held, which makes the worker paint each cell it moves onto.
	 */
	private boolean pressed = false;
	
	public class DirPressRun implements Runnable
	{
		/**
		 * volatile because the touch handler writes these fields and the worker thread reads them.
		 */
		private volatile boolean run = false;
		private volatile Thread thread;
		
		public void run()
		{
			// The identity check lets an older thread stop once start has replaced thread with a
			// newer one.
			while (run && thread == Thread.currentThread()) 
			{
				if (faceDir == 0) 	// 上
				{
					// Moving past an edge is undone by the clamp, and inNewPos is then left
					// unchanged. For example, from row 0, Up keeps row 0.
					row--;
					if (row < 0) {
						row = 0;
					}
					else 
					{
						inNewPos = true;
					}
				}
				else if (faceDir == 1) 	// 右
				{
					col++;
					if (col >= SceneMain.TILE_NUM_X) {
						col = SceneMain.TILE_NUM_X-1;
					}
					else 
					{
						inNewPos = true;
					}
				}
				else if (faceDir == 2) 	// 下
				{
					row++;
					if (row >= SceneMain.TILE_NUM_Y) 
					{
						row = SceneMain.TILE_NUM_Y-1;
					}
					else 
					{
						inNewPos = true;
					}
				}
				else if (faceDir == 3) 	// 左
				{
					col--;
					if (col < 0) {
						col = 0;
					}
					else 
					{
						inNewPos = true;
					}
				}
				// Converts the cell to pixels; for example, col 3 gives x = 3*CELL_WIDTH.
				sTank.setPosition(col*SceneMain.CELL_WIDTH, row*SceneMain.CELL_HEIGHT);
				
				if (pressed) 
				{
					// Repeats the placement done by an A or B press, so a held button draws a line
					// of the selected tile.
					editorMap.setCell(col, row, selTiles[selIdx]);
					if (selIdx < 10) 
					{
						int idx = selIdx%5;
						editorMap.
						getCell(col, row).
						setBrokedValues(brokenVals[idx]);
					}
					else
					{
						editorMap.getCell(col, row).setBrokedValues(0);
					}
					
					// The changed cell is added to layer 0 so it is drawn.
					layerManager.addLayer(editorMap.getCell(col,row),0);
				}
				try 
				{
					// The first step happens as soon as the thread starts; later steps follow
					// every 200 ms.
					Thread.sleep(200);
				}
				catch (Exception e) 
				{
					e.printStackTrace();
				}
			}
		}
		
		/**
		 * Each call starts a new thread, and the one before it ends. stop only clears the flag, so
		 * the thread ends after its current 200 ms sleep.
		 */
		public void start()
		{
			this.run = true;
			thread = new Thread(this);
			thread.start();
		}
		
		public void stop()
		{
			this.run = false;
		}
	}
	
	/**
	 * 0 up, 1 right, 2 down, 3 left. At -1, before any direction press, the worker moves nothing
	 * but still repositions and paints.
	 */
	private int faceDir = -1;
	private DirPressRun dirPressRun;
	/**
	 * Used only as the monitor for the timed wait at the end of onTouchEvent.
	 */
	private Object obj = new Object();
	
	public SceneCreateMap()
	{
		super();
		
		pntText.setARGB(0xff, 0x7f, 0x7f, 0x7f);
		pntBack = new Paint();
		pntBack.setARGB(0xff, 0x00, 0x00, 0x00);
		
		// 初始化地图
		editorMap = new Map(
				BitmapFactory.decodeResource(GameView.res, R.drawable.tile),
				SceneMain.TILE_NUM_X,
				SceneMain.TILE_NUM_Y,
				SceneMain.CELL_WIDTH,
				SceneMain.CELL_HEIGHT);
		sTank = new Sprite(
				BitmapFactory.decodeResource(GameView.res, R.drawable.player1),
				SceneMain.CELL_WIDTH,
				SceneMain.CELL_HEIGHT);

		dirPressRun = new DirPressRun();
	}

	@Override
	public boolean onKeyDown(int key, KeyEvent keyEvent)
	{
		return false;
	}

	@Override
	public boolean onKeyUp(int key, KeyEvent keyEvent)
	{
		return false;
	}

	@Override
	public boolean onKeyMultiple(int key, int repeatCounter, KeyEvent keyEvent)
	{
		return false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event)
	{
		super.onTouchEvent(event);

		// 多点触摸
		int action = event.getAction();
		action &= MotionEvent.ACTION_MASK;

		if(action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_POINTER_DOWN
				|| action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_POINTER_UP)
		{
			int x, y;
			// ACTION_UP reads pointer 0's position, while POINTER_UP reads the pointer at the
			// action index.
			if(action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_UP)
			{
				x = (int)event.getX();
				y = (int)event.getY();
			}
			else
			{
				int idx = event.getActionIndex();
				x = (int)event.getX(idx);
				y = (int)event.getY(idx);
			}

			if(rStickA.contains(x, y) || rStickB.contains(x, y))
			{
				if(action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_POINTER_DOWN)
				{
					// The first A or B press after moving only clears inNewPos and stamps the
					// current tile. Later presses change the selection before stamping.
					if (!this.inNewPos) 
					{
						if (rStickA.contains(x, y)) 	// 选择地形增加
						{
							// Wraps forward; for example, selIdx 13 becomes (13+1)%14 = 0. B wraps
							// backward from 0 to 13.
							selIdx = (selIdx+1)%selTiles.length;
						}
						else 	// 选择地形减少
						{
							if ((--selIdx) < 0)
							{
								selIdx = selTiles.length-1;
							}
						}
					}
					else
					{
						this.inNewPos = false;
					}
					
					editorMap.setCell(col, row, selTiles[selIdx]);
					if (selIdx < 10) 
					{
						int idx = selIdx%5;
						editorMap.
						getCell(col, row).
						setBrokedValues(brokenVals[idx]);
					}
					else
					{
						editorMap.getCell(col, row).setBrokedValues(0);
					}
					layerManager.addLayer(editorMap.getCell(col,row),0);
					
					this.pressed = true;
				}
				else
				{
					// Any up event on A or B ends painting while moving.
					this.pressed = false;
				}
			}
			else if((action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_POINTER_DOWN)
					&& rStickStart.contains(x, y))
			{
				// 返回开始菜单
				dirPressRun.stop();
				// The worker is stopped first so it does not keep moving the cursor after the
				// scene changes.
				GameView.setCurrentScene(GameView.sceneStartMenu);
			}
			else if(rStickUp.contains(x, y) || rStickR.contains(x, y)
					|| rStickDn.contains(x, y) || rStickL.contains(x, y))
			{
				if(action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_POINTER_DOWN)
				{
					if(rStickUp.contains(x, y))    // 上
					{
						faceDir = 0;
					}
					else if(rStickR.contains(x, y))    // 右
					{
						faceDir = 1;
					}
					else if(rStickDn.contains(x, y))   // 下
					{
						faceDir = 2;
					}
					else if(rStickL.contains(x, y))    // 左
					{
						faceDir = 3;
					}
					
					// A press on a second direction starts a fresh worker with the new faceDir.
					dirPressRun.start();
				}
				else    // 抬起
				{
					dirPressRun.stop();
				}
			}
			
			// 等待16毫秒
			synchronized(obj)
			{
				try
				{
					// Holds the touch-handling thread for up to 16 ms after each down or up event
					// that is handled here.
					obj.wait(16);
				}
				catch(Exception e)
				{
					e.printStackTrace();
				}
			}
		}
		return true;
	}

	@Override
	protected void resumeGameData()
	{
		
	}

	@Override
	protected void pauseGameData()
	{
		
	}

	@Override
	public void paint(Canvas canvas)
	{
		super.paint(canvas);
		
		// Gray fill from the top offset down to the top of the joystick, with the black game area
		// drawn over it.
		canvas.drawRect(0, Main.YOUMI_HEIGHT, Main.sw, Main.sh - getStickHeight(), pntText);
		
		// 绘制游戏区
		canvas.drawRect(
			SceneMain.GAME_AREA_OFFSET, 			// left
			Main.YOUMI_HEIGHT+SceneMain.GAME_AREA_OFFSET,	    // top
			SceneMain.GAME_AREA_OFFSET+SceneMain.GAME_WIDTH,   // right
			Main.YOUMI_HEIGHT+SceneMain.GAME_AREA_OFFSET+SceneMain.GAME_HEIGHT,	// bottom
			pntBack);
		
		// 设置视图窗口
		layerManager.setViewWindow(0, 0, SceneMain.GAME_WIDTH, SceneMain.GAME_HEIGHT);
		
		// 绘制
		if ((counter++)%8 == 0) 
		{
			sTank.setVisible(!sTank.isVisible());
		}
		layerManager.paint(canvas, SceneMain.GAME_AREA_OFFSET, 
				SceneMain.GAME_AREA_OFFSET);
	}
	
    @Override
	public void save(Bundle outState)
    {
    	super.save(outState);
    	
    	outState.putBoolean("inNewPos", this.inNewPos);
		outState.putInt("selIdx", this.selIdx);
		outState.putInt("counter", this.counter);
		outState.putInt("row", this.row);
		outState.putInt("col", this.col);
    }

    @Override
	public void load(Bundle savedState)
    {
    	// The base load has already restored editorMap and cleared the layers, so every cell and
    	// the tank are added again here.
    	super.load(savedState);
    	
    	if(savedState != null)
    	{
    		for (int j = 0; j < SceneMain.TILE_NUM_Y; j++)
			{
				for (int i = 0; i < SceneMain.TILE_NUM_X; i++)
				{
					layerManager.addLayer(editorMap.getCell(i, j),0);
				}
			}
    		
    		this.inNewPos = savedState.getBoolean("inNewPos");
    		this.selIdx = savedState.getInt("selIdx");
    		this.counter = savedState.getInt("counter");
    		this.row = savedState.getInt("row");
    		this.col = savedState.getInt("col");

    		this.sTank.setPosition(
    				this.col*SceneMain.CELL_WIDTH, 
    				this.row*SceneMain.CELL_HEIGHT);

    		layerManager.addLayer(sTank, 1);
    	}
    }
    
    @Override
	public void initGameData()
    {
    	super.initGameData();
    	
		// The map is reset only when no edit is in progress, so re-entering the editor keeps the
		// earlier map. Setting isCreateMap makes SceneBase.save store it.
		if (!SceneMain.isCreateMap)
    	{
			// 设置地图数据
			editorMap.setAnimatedData(-1,new int[]{SceneMain.TILE_WATER0,SceneMain.TILE_WATER1});

			// 地图全初始化为空
			for (int j = 0; j < SceneMain.TILE_NUM_Y; j++)
			{
				for (int i = 0; i < SceneMain.TILE_NUM_X; i++)
				{
					editorMap.setCell(i, j, 0);
				}
			}
			
			// 大本营周围设为土地
			editorMap.setCenterGround(SceneMain.TILE_EARTH);
			
			// 创建大本营
			editorMap.setCell(6,
					12,
					SceneMain.TILE_CENTER);
			SceneMain.isCreateMap = true;
    	}
		
		// Runs in both cases, because super.initGameData has just cleared the layers.
		for (int j = 0; j < SceneMain.TILE_NUM_Y; j++)
		{
			for (int i = 0; i < SceneMain.TILE_NUM_X; i++)
			{
				layerManager.addLayer(editorMap.getCell(i, j),0);
			}
		}
		
		// Starting with inNewPos true makes the first A or B press place selTiles[0] without
		// advancing the selection.
		this.inNewPos = true;
		this.selIdx = 0;
		this.counter = 0;
		this.row = 0;
		this.col = 0;
		this.sTank.setPosition(this.col*SceneMain.CELL_WIDTH, this.row*SceneMain.CELL_HEIGHT);
		layerManager.addLayer(this.sTank, 1);
    }
}
