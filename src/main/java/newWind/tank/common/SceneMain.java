/*
 * Runs the battle stage of a tank game. The constructor builds every sprite once into static pools
 * that other classes also read. initGameData resets them for a new stage, and load rebuilds them
 * from a Bundle written by save; both add the sprites to the layer manager and start the Timer.
 * paint draws the board and the status panel and ticks the player, while touch and key handlers
 * turn input into direction, movement, firing and pause. The Timer's background thread ticks about
 * every 16 ms. It spawns tanks, animates the map, runs item timers and music, and moves to the
 * score scene once the stage ends; terminate stops it before the next start.
 */
package newWind.tank.common;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;

import java.util.Random;

import newWind.tank.game.GameView;
import newWind.tank.game.Main;
import newWind.tank.game.R;

public class SceneMain extends SceneBase {

	/**
	 * Item type codes passed to sItem.setType; the test setup in initGameData uses ITEM_SHOVEL.
	 */
	public static final int ITEM_HELMET = 0;
	public static final int ITEM_BOMB = 1;
	public static final int ITEM_CLOCK = 2;
	public static final int ITEM_SHOVEL = 3;
	public static final int ITEM_TANK = 4;
	public static final int ITEM_GRADE = 5;
	/**
	 * Length of the blinking phase at the end of the shovel period. With a shovel period of
	 * SECOND10_FRAMES*2 = 1250 ticks, blinking starts at tick 1090.
	 */
	static final int ITEM_SHOVEL_LAST_SHINNING_FRAMES = 160;
	/**
	 * Target length of one Timer loop; run sleeps for whatever part of the 16 ms the loop's work
	 * did not use.
	 */
	public static final int MILLIS_PER_TICK = 16;

	static int TILE_NUM_Y, TILE_NUM_X;
	static int CELL_WIDTH, CELL_HEIGHT;
	static int BROKEN_NUM_Y, BROKEN_NUM_X;
	static int GAME_WIDTH, GAME_HEIGHT;
	
	static int BULLET_WIDTH,BULLET_HEIGHT;

	static int EXPLODE_WIDTH,EXPLODE_HEIGHT;
	
	/**
	 * The board is 13 by 13 cells of 36 px each, so GAME_WIDTH and GAME_HEIGHT are both 468 px.
	 */
	static
	{
		TILE_NUM_Y = 13;
		TILE_NUM_X = 13;
		CELL_WIDTH = 12*3;
		CELL_HEIGHT = 12*3;
		BROKEN_NUM_Y = 4;
		BROKEN_NUM_X = 4;
		GAME_WIDTH = CELL_WIDTH*TILE_NUM_X;
		GAME_HEIGHT = CELL_HEIGHT*TILE_NUM_Y;
		
		BULLET_WIDTH = 8;BULLET_HEIGHT = 8;
		
		EXPLODE_WIDTH = 64;EXPLODE_HEIGHT = 64;
	}
	
	/**
	 * Pool sizes: at most four enemies on screen and 20 per stage, and up to eight enemy
	 * prototypes indexed by type.
	 */
	static int MAX_ENEMY_APPEAR_PROTOTYPE_NUM,
				MAX_ITEM_NUM;
	static int MAX_SCREEN_ENEMY_NUM,MAX_ENEMY_NUM;
	
	public static int DEFAULT_PLAYER_NUM;
	
	static int MAX_PLAYER_BULLET_NUM,
				MAX_ENEMY_BULLET_NUM;
	
	static int BULLET_STAND_SPEED ,
				TANK_STAND_SPEED,
				PLAYER_STAND_SPEED;
	static int ENEMY_BORE_INTERVAL;
	static int PLAYER_FIRST_INTERVAL;
	
	static int MAX_STAGE_NUM;
	
	static int SECOND10_FRAMES;
	static int EXIT_GAME_KEEP_FRAMES;
	
	public static int GAME_FLAG_MENU,GAME_FLAG_STARTING,GAME_FLAG_DONE,GAME_FLAG_OVER;
	
	static 
	{
		MAX_ENEMY_APPEAR_PROTOTYPE_NUM = 8;
		MAX_ITEM_NUM = 6;		
		MAX_SCREEN_ENEMY_NUM = 4;
		MAX_ENEMY_NUM = 20;
		
		DEFAULT_PLAYER_NUM = 3;
		
		// Shots each owner may have in flight; the sBullets array is sized from these counts.
		MAX_PLAYER_BULLET_NUM = 2;
		MAX_ENEMY_BULLET_NUM = 1;
		
		BULLET_STAND_SPEED = 4;
		TANK_STAND_SPEED = 2;
		PLAYER_STAND_SPEED = TANK_STAND_SPEED+3;
		// Ticks between enemy spawns: 160 ticks of 16 ms is about 2.6 s.
		ENEMY_BORE_INTERVAL = 100+60;
		// Ticks manageBore waits at stage start before it considers spawning enemies.
		PLAYER_FIRST_INTERVAL = 40;
		
		MAX_STAGE_NUM = 35;
		
		// 625 ticks of 16 ms make 10 s. The clock lasts this long, the shovel twice as long, and
		// the stage-start helmet half (312 ticks).
		SECOND10_FRAMES = 625;
		// Ticks the Timer waits after the stage leaves the STARTING flag before it switches to the
		// score scene.
		EXIT_GAME_KEEP_FRAMES = 120;
		
		// Values of curGameFlag. Only STARTING runs gameplay in the Timer; any other value counts
		// down to leaving the scene.
		GAME_FLAG_MENU = 0;GAME_FLAG_STARTING = 1;GAME_FLAG_DONE = 2;GAME_FLAG_OVER = 3;
		
	}
	
	/**
	 * Depths passed to layerManager.addLayer. Grass cells get 100, well above tanks (2, 3) and
	 * bullets (5), while other cells get 1.
	 */
	static int Z_CELL = 1,
	Z_CELL_GRASS = 100,
	Z_ENEMY = 2,
	Z_PLAYER = 3,
	Z_BORE = 4,
	Z_BULLET = 5,
	Z_ITEM0 = 0,
	Z_ITEM1 = 101,
	Z_SMALLBLODE = 102,
	Z_BIGBLODE = 103,
	Z_SCORE = 104,
	Z_GAMEOVER = 105;
	
		/**
		 * Tile ids compared with cell.tileId and passed to setCenterGround and setAnimatedData.
		 */
		static int TILE_EARTH = 1,
 				TILE_IRON = 2,
 				TILE_GRASS = 3,
 				TILE_WATER0 = 4,
 				TILE_WATER1 = 5,
 				TILE_CENTER = 6,
 				TILE_CENTER_BROKED = 7,
 				TILE_SNOW = 8;
	
	/**
	 * Pointer coordinates from the move handler. mx1/my1 hold each pointer in turn, and mx0/my0
	 * hold the latest historical sample.
	 */
	private int mx0,my0,mx1,my1;
	/**
	 * Ticks since the last enemy spawn; it starts at the interval so the first spawn is not
	 * delayed twice.
	 */
	int enemy_bore_counter = 0;
	int player_first_counter = 0;
	
	/**
	 * Ticks since curGameFlag left STARTING; reaching EXIT_GAME_KEEP_FRAMES ends the scene.
	 */
	private int exitGameCounter = 0;

	public static int highScore,
					totalScore;
	
	public static int curStage;
	public static boolean isBGMEnd;
	
	public static Map map;
	public static Bore[] sBores = new Bore[4];
	public static Helmet sHelmet;
	public static PlayerTank sPlayer;
	/**
	 * Lives left. A finished stage adds one, and game over resets it to DEFAULT_PLAYER_NUM.
	 */
	public static int curPlayerNum = DEFAULT_PLAYER_NUM;
	/**
	 * Six slots: 4*1 enemy bullets first, where enemy slot i owns index i*MAX_ENEMY_BULLET_NUM+j,
	 * then the player's two at indices 4 and 5.
	 */
	public static Bullet[] sBullets = new Bullet[MAX_SCREEN_ENEMY_NUM*MAX_ENEMY_BULLET_NUM+MAX_PLAYER_BULLET_NUM];
	public static EnemyTank[] sEnemyProtoTypes = new EnemyTank[MAX_ENEMY_APPEAR_PROTOTYPE_NUM];
	public static EnemyTank[] sEnemys = new EnemyTank[MAX_SCREEN_ENEMY_NUM];	
	/**
	 * Score and big-explosion slots 0 to 3 pair with enemy slots. manageBore treats big-explosion
	 * slot 4 as the player's, and a slot is reused only once both have finished.
	 */
	public static Score[] sScores = new Score[MAX_SCREEN_ENEMY_NUM+1];
	public static BigExplode[] sBigExplodes = new BigExplode[MAX_SCREEN_ENEMY_NUM+2];
	/**
	 * One small explosion per bullet slot, six in all.
	 */
	public static SmallExplode[] sSmallExplodes = new SmallExplode[MAX_PLAYER_BULLET_NUM+MAX_SCREEN_ENEMY_NUM*MAX_ENEMY_BULLET_NUM];
	public static Item sItem;
	public static GameOver sGameOver;
	public static GamePause sGamePause;
	/**
	 * Item effects counted down by the Timer; each flag is cleared when its counter reaches its
	 * limit.
	 */
	public static boolean shovelEated,shovelEated_LastShinning;
	public static boolean clockEated;
	public static int clockEated_counter;
	public static int shovelEated_counter;
	/**
	 * backEnemyNum is the number of enemies still to spawn, drawn as flags and checked by
	 * manageBore. curEnemyNum is the number still alive; at 0 the music pauses.
	 */
	public static int backEnemyNum,
						curEnemyNum;
	public static boolean isExistEnemy;
	
	/**
	 * Margin that centres the board horizontally, also used as a vertical offset. A 480 px screen
	 * gives (480-468)/2 = 6.
	 */
	public static int GAME_AREA_OFFSET = (Main.sw - GAME_WIDTH) / 2;
	
	/**
	 * Enemy spawn point in use; it cycles 0, 1, 2, so spawn point 3 serves only the player.
	 */
	public static int curBoreIndex;
	/**
	 * x,y pairs for the four bores: (216,0) top middle, (432,0) top right, (0,0) top left, and
	 * (144,432) for the player at column 4, row 12.
	 */
	public static int[] borePostion = new int[]{
			(SceneMain.GAME_WIDTH-SceneMain.CELL_WIDTH) / 2 , 0 , 
			SceneMain.GAME_WIDTH-SceneMain.CELL_WIDTH , 0 ,
			0 , 0 ,
			4 * SceneMain.CELL_WIDTH , 12 * SceneMain.CELL_HEIGHT};
	/**
	 * 35 rows, one per stage as in MAX_STAGE_NUM, each holding 20 entries as in MAX_ENEMY_NUM,
	 * with values from 0 to 3.
	 */
	public static final byte[][] EnemyDatas= 
	{
			{
				0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,1,1
			}, 
			{
				3,3,1,1,1,1,0,0,0,0,0,0,0,0,0,0,0,0,0,0
			}, 
			{
				0,0,0,0,0,0,0,0,0,0,0,0,0,0,1,1,1,1,3,3
			}, 
			{
				2,2,2,2,2,2,2,2,2,2,1,1,1,1,1,0,0,3,3,3
			}, 
			{
				2,2,2,2,2,3,3,0,0,0,0,0,0,0,0,1,1,1,1,1
			}, 
			{
				2,2,2,2,2,2,2,2,1,1,0,0,0,0,0,0,0,0,3,3
			}, 
			{
				0,0,0,1,1,1,1,2,2,2,2,2,2,0,0,0,0,0,0,0
			}, 
			{
				2,2,2,2,2,2,2,3,3,1,1,1,1,0,0,0,0,0,0,0
			}, 
			{
				0,0,0,0,0,0,1,1,1,1,1,2,2,2,2,2,2,3,3,3
			}, 
			{
				0,0,0,0,0,0,0,0,0,0,0,0,1,1,2,2,2,2,3,3
			}, 
			{
				1,1,1,1,1,3,3,3,3,3,3,2,2,2,2,1,1,1,1,1
			},
			{
				2,2,2,2,2,2,2,2,1,1,1,1,1,1,3,3,3,3,3,3
			}, 
			{
				2,2,2,2,2,2,2,2,1,1,1,1,1,1,1,1,3,3,3,3
			}, 
			{
				2,2,2,2,2,2,2,2,2,2,1,1,1,1,3,3,3,3,3,3
			}, 
			{
				0,0,1,1,1,1,1,1,1,1,1,1,3,3,3,3,3,3,3,3
			}, 
			{
				0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,1,1,3,3
			}, 
			{
				3,3,1,1,2,2,2,2,2,2,2,2,0,0,0,0,0,0,0,0
			}, 
			{
				3,3,3,3,0,0,2,2,2,2,2,2,1,1,1,1,1,1,1,1
			}, 
			{
				1,1,1,1,3,3,3,3,3,3,3,3,0,0,0,0,2,2,2,2
			}, 
			{
				1,1,1,1,1,1,1,1,0,0,2,2,3,3,3,3,3,3,3,3
			}, 
			{
				2,2,2,2,2,2,2,2,1,1,0,0,0,0,0,0,3,3,3,3
			},
			{
				1,1,1,1,1,1,1,1,0,0,0,0,0,0,2,2,3,3,3,3
			},  
			{
				3,3,3,3,3,3,2,2,2,2,1,1,1,1,1,1,1,1,1,1
			}, 
			{
				2,2,2,2,3,3,1,1,1,1,0,0,0,0,0,0,0,0,0,0
			}, 
			{
				2,2,1,1,1,1,1,1,1,1,3,3,3,3,3,3,3,3,3,3
			}, 
			{
				1,1,1,1,1,1,3,3,3,3,3,3,0,0,0,0,2,2,2,2
			}, 
			{
				2,2,3,3,3,3,3,3,3,3,1,1,1,1,1,1,1,1,0,0
			}, 
			{
				1,1,3,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,2,2
			},
			{
				2,2,2,2,2,2,2,2,2,2,1,1,1,1,3,3,3,3,3,3
			}, 
			{
				0,0,0,0,1,1,1,1,1,1,1,1,2,2,2,2,3,3,3,3
			}, 
			{
				2,2,2,1,1,1,1,1,1,1,1,3,3,3,3,3,3,2,2,2
			},
			{
				3,3,3,3,3,3,3,3,0,0,0,0,2,2,2,2,1,1,1,1
			}, 
			{
				1,1,1,1,3,3,3,3,3,3,3,3,2,2,2,2,1,1,1,1 
			}, 
			{
				2,2,2,2,1,1,1,1,1,1,1,1,1,1,1,3,3,3,3,3 
			}, 
			{
				2,2,2,2,1,1,1,1,1,1,3,3,3,3,3,3,3,3,3,3 
			}
		};
	
	
	/**
	 * When set, loadMap copies the editor's map instead of reading a file; the Timer clears it
	 * when the scene is left.
	 */
	public static boolean isCreateMap = false;
	public static boolean isTest = false;
	
	/**
	 * map.tick runs on every 16th Timer tick, about every 256 ms.
	 */
	private static int MAPTICK_INTERVAL = 16;
	public static boolean gamePaused = false;

	public static final Random random = new Random();
	
	/**
	 * Decodes every bitmap and builds each pool once. Bullets must exist before the player is set
	 * up, because the player's bullets are taken from the tail of sBullets.
	 */
	public SceneMain()
	{
		map = new Map(BitmapFactory.decodeResource(GameView.res, R.drawable.tile), 
				TILE_NUM_X, TILE_NUM_Y, CELL_WIDTH, CELL_HEIGHT);
		
		Bitmap bitBore = BitmapFactory.decodeResource(GameView.res, R.drawable.bore);
		int i;
		for(i = 0;i < sBores.length;i++)
		{
			sBores[i] = new Bore(bitBore,CELL_WIDTH,CELL_HEIGHT);
			sBores[i].setPosition(borePostion[i*2], borePostion[i*2+1]);
		}
		sHelmet = new Helmet(BitmapFactory.decodeResource(GameView.res, R.drawable.hat),CELL_WIDTH,CELL_HEIGHT);
		
		sPlayer = new PlayerTank(BitmapFactory.decodeResource(GameView.res,R.drawable.player1),
				CELL_WIDTH,CELL_HEIGHT);
		sPlayer.setHelmet(sHelmet);

		for(i = 0;i < sBullets.length;i++)
		{
			sBullets[i] = new Bullet(BitmapFactory.decodeResource(GameView.res, R.drawable.bullet),BULLET_WIDTH, BULLET_HEIGHT);
		}
		// the player's bullets follow the enemies' bullets
		Bullet playerBullets[] = new Bullet[MAX_PLAYER_BULLET_NUM];
		for(i = 0;i < playerBullets.length;i++)
			playerBullets[i] = sBullets[MAX_SCREEN_ENEMY_NUM*MAX_ENEMY_BULLET_NUM+i];
		sPlayer.setBullets(playerBullets);
		
		// Prototypes are indexed by enemy type and kept hidden; load copies them by saved type to
		// rebuild live enemies.
		for(i = 0;i < MAX_ENEMY_APPEAR_PROTOTYPE_NUM;i++)
		{
			sEnemyProtoTypes[i] = new EnemyTank(BitmapFactory.decodeResource(GameView.res,R.drawable.enemy),
					CELL_WIDTH,CELL_HEIGHT,i);
			sEnemyProtoTypes[i].setVisible(false);
		}
			
		for(i = 0;i < sScores.length;i++)
		{
			sScores[i] = new Score(BitmapFactory.decodeResource(GameView.res,R.drawable.scorenum));
		}
		for(i = 0;i < sBigExplodes.length;i++)
		{
			sBigExplodes[i] = new BigExplode(BitmapFactory.decodeResource(GameView.res,R.drawable.explode),
					EXPLODE_WIDTH,EXPLODE_HEIGHT);
		}
		
		for(i = 0;i < sSmallExplodes.length;i++)
		{
			sSmallExplodes[i] = new SmallExplode(BitmapFactory.decodeResource(GameView.res,R.drawable.explode),
					EXPLODE_WIDTH,EXPLODE_HEIGHT);
		}
		sItem = new Item(BitmapFactory.decodeResource(GameView.res,R.drawable.item),CELL_WIDTH,CELL_HEIGHT);
		
		sGameOver = new GameOver(BitmapFactory.decodeResource(GameView.res,R.drawable.gameover));
		
		sGamePause = new GamePause(BitmapFactory.decodeResource(GameView.res,R.drawable.pause));        
        // Centres the pause sprite in board coordinates.
        sGamePause.setPosition(GAME_WIDTH/2 - sGamePause.getWidth()/2,GAME_HEIGHT/2 - sGamePause.getHeight()/2);
        
		// Only created here; initGameData and load start it.
		timer = new Timer();
		
		pntBack.setAntiAlias(true);
		
        pntText.setARGB(255, 155, 155, 155);
        pntText.setTextSize(20);
        pntText.setAntiAlias(true);
        pntText.setTypeface(SceneStartMenu.tf_arcadepix);

        bit1PText = BitmapFactory.decodeResource(GameView.res, R.drawable.p1text);
        bitEnemyFlag = BitmapFactory.decodeResource(GameView.res, R.drawable.enemyflag);
        bitPlayerFlag = BitmapFactory.decodeResource(GameView.res, R.drawable.player1flag);
        bitStageFlag = BitmapFactory.decodeResource(GameView.res, R.drawable.stageflag);
	}
	
	/**
	 * While gShowY is non-zero the board is revealed from the middle. The window starts at y=216
	 * with height 36, and each frame moves up 18 px and grows 36 px, so after 12 frames it covers
	 * 0 to 468. Then the else branch draws the full board.
	 */
	public void paint(Canvas c)
	{
		super.paint(c);
		
		pntText.setARGB(255, 127, 127, 127);
        // Grey fill over the whole screen between the top offset and the stick area; pntText is
        // changed to black further down for the text.
        c.drawRect(0, Main.YOUMI_HEIGHT ,Main.sw,Main.sh - getStickHeight(), pntText);
		if(gShowY != 0)
		{
			c.drawRect(GAME_AREA_OFFSET, Main.YOUMI_HEIGHT + GAME_AREA_OFFSET + gShowY,
					GAME_AREA_OFFSET+GAME_WIDTH, Main.YOUMI_HEIGHT + GAME_AREA_OFFSET + gShowY+gShowH, pntBack);
			layerManager.setViewWindow(0, gShowY, GAME_WIDTH, gShowH);
			layerManager.useClipRect(true);
			layerManager.paint(c, GAME_AREA_OFFSET, GAME_AREA_OFFSET + gShowY);
			// The Timer waits for gShowY to reach 0 before running game logic, so these steps also
			// set the length of the start delay.
			gShowY = gShowY-CELL_HEIGHT/2;
			gShowH = gShowH+CELL_HEIGHT;
		}
		else
		{
			layerManager.setViewWindow(0, 0, GAME_WIDTH, GAME_HEIGHT);
			layerManager.useClipRect(false);
			c.drawRect(GAME_AREA_OFFSET, Main.YOUMI_HEIGHT + GAME_AREA_OFFSET,
					GAME_AREA_OFFSET+GAME_WIDTH, Main.YOUMI_HEIGHT + GAME_AREA_OFFSET+GAME_HEIGHT, pntBack);
			layerManager.paint(c, GAME_AREA_OFFSET, GAME_AREA_OFFSET);
			// Status panel under the board: remaining enemies as flags, lives, and the stage
			// number shown one-based.
			ShowBackEnemyNum(c,pntText);

            c.drawBitmap(bit1PText,314,Main.YOUMI_HEIGHT+ GAME_WIDTH + 16,pntText);
            c.drawBitmap(bitPlayerFlag,314,Main.YOUMI_HEIGHT+GAME_WIDTH + 32,pntText);
            pntText.setARGB(255, 0, 0, 0);
            c.drawText("" + curPlayerNum,314 + bitPlayerFlag.getWidth() + 2,Main.YOUMI_HEIGHT +GAME_WIDTH +32 + 14,pntText);
            c.drawBitmap(bitStageFlag,314 + 80,Main.YOUMI_HEIGHT+GAME_WIDTH + 14,pntText);
			c.drawText("" + (curStage + 1),314 + 80 + 18,Main.YOUMI_HEIGHT+GAME_WIDTH + 32 + bitPlayerFlag.getHeight(),pntText);

			// The player is ticked on the drawing thread, not by the Timer, and only while not
			// paused.
			if(!gamePaused)
				sPlayer.tick();
		}
	}
	
	public void resumeGameData()
	{	
	}
	public void pauseGameData()
	{
	}
	
	/**
	 * Resets per-stage state. loadMap adds the cell layers first, then every pooled sprite is
	 * hidden, restarted and added at its depth.
	 */
	public void initGameData()
	{
		super.initGameData();
		
		gamePaused = false;
		SoundUtil.playBGM(SoundUtil.PLAYSEL_START);
		isBGMEnd = false;
		curGameFlag = GAME_FLAG_STARTING;
		// Starts the reveal animation at row 6 with a one-cell high window.
		gShowY = CELL_HEIGHT*6;
		gShowH = CELL_HEIGHT;
		clockEated = false;shovelEated = false;
		clockEated_counter = 0;shovelEated_counter = 0;
		shovelEated_LastShinning = false;
		exitGameCounter = 0;
		
		SceneMain.loadMap();
		
		backEnemyNum = curEnemyNum = MAX_ENEMY_NUM;
		
		curBoreIndex = 0;
		stage_begining = true;
		player_first_counter = 0;
		enemy_bore_counter = ENEMY_BORE_INTERVAL;
		int i;
		for(i = 0;i < sBores.length;i++)		
		{
			sBores[i].setVisible(false);
			sBores[i].start();
			layerManager.addLayer(sBores[i],Z_BORE);
		}
		
		sHelmet.setVisible(false);
		// 625/2 gives 312 ticks of helmet protection at the stage start.
		sHelmet.setKeepFrames(SECOND10_FRAMES/2);
		sHelmet.start();
		layerManager.addLayer(sHelmet,Z_PLAYER+1);
		
		sPlayer.clearNums();
		sPlayer.setVisible(false);
		layerManager.addLayer(sPlayer,Z_PLAYER);
		
		for(i = 0;i < sBullets.length;i++)
		{
			sBullets[i].setVisible(false);
			sBullets[i].speed = BULLET_STAND_SPEED;
			sBullets[i].start();
			layerManager.addLayer(sBullets[i],Z_BULLET);
		}
		
		for(i = 0;i < sScores.length;i++)
		{
			sScores[i].setVisible(false);
			layerManager.addLayer(sScores[i],Z_SCORE);
		}
		

		for(i = 0;i < sBigExplodes.length;i++)
		{
			sBigExplodes[i].setVisible(false);
			layerManager.addLayer(sBigExplodes[i],Z_BIGBLODE);
		}
		

		for(i = 0;i < sSmallExplodes.length;i++)
		{
			sSmallExplodes[i].setVisible(false);
			sSmallExplodes[i].start();
			layerManager.addLayer(sSmallExplodes[i],Z_SMALLBLODE);
		}

		sItem.setVisible(false);
		sItem.start();
		layerManager.addLayer(sItem,Z_ITEM1);
		
		sGameOver.setVisible(false);
		layerManager.addLayer(sGameOver,Z_GAMEOVER);
		
		sGamePause.setVisible(false);
		layerManager.addLayer(sGamePause,Z_GAMEOVER);
		// Each start spawns a new thread, so terminate must run before the next initGameData or
		// load.
		timer.start();
		
		// Test mode drops a shovel item near the base at column 4, row 11.
		if(isTest)
		{
			sItem.setPosition(4*CELL_WIDTH, 11*CELL_HEIGHT);
			sItem.setType(ITEM_SHOVEL);
			sItem.setVisible(true);
		}
		
	}
	
	/**
	 * Only visible objects write their details, and load reads the same keys in the same shape, so
	 * any key change must be made in both. The item type is stored under "sItem_grade".
	 */
	public void save(Bundle outState)
	{
		super.save(outState);

		outState.putBoolean("isBGMEnd", isBGMEnd);
		outState.putBoolean("gamePaused", gamePaused);

		outState.putInt("curGameFlag", curGameFlag);
		outState.putInt("gShowY", gShowY);
		outState.putInt("gShowH", gShowH);
		outState.putBoolean("clockEated", clockEated);
		outState.putBoolean("shovelEated", shovelEated);
		outState.putInt("clockEated_counter", clockEated_counter);
		outState.putInt("shovelEated_counter", shovelEated_counter);
		outState.putBoolean("shovelEated_LastShinning", shovelEated_LastShinning);
		outState.putInt("exitGameCounter", exitGameCounter);
		map.saveBrokenData(outState, "mapBroken");
		
		outState.putInt("backEnemyNum", backEnemyNum);
		outState.putInt("curEnemyNum", curEnemyNum);
		outState.putInt("curPlayerNum", curPlayerNum);
		
		
		outState.putInt("curBoreIndex", curBoreIndex);
		outState.putBoolean("stage_begining", stage_begining);
		outState.putInt("player_first_counter", player_first_counter);
		outState.putInt("enemy_bore_counter", enemy_bore_counter);

		int i;
		for(i = 0;i < sBores.length;i++)
		{
			outState.putBoolean("sBores"+i+"_visible", sBores[i].visible);
			if(sBores[i].visible)
			{
				outState.putInt("sBores"+i+"_curFrame", sBores[i].getFrame());
			}
		}
		
		outState.putBoolean("sHelmet_visible", sHelmet.visible);
		if(sHelmet.visible)
		{
			outState.putInt("sHelmet_keepFrames", sHelmet.getKeepFrames());
			outState.putInt("sHelmet_counter", sHelmet.getCounter());
		}
		
		outState.putBoolean("sPlayer_visible", sPlayer.visible);
		if(sPlayer.visible)
		{
			outState.putInt("sPlayer_x", sPlayer.getX());
			outState.putInt("sPlayer_y", sPlayer.getY());
			outState.putInt("sPlayer_grade", sPlayer.grade);
			outState.putInt("sPlayer_dir", sPlayer.getDir());
			outState.putBoolean("sPlayer_collidesWhenBore", sPlayer.collidesWhenBore);
		}
		
		for(i = 0;i < sEnemys.length;i++)
		{
			// Enemy slots store a null flag instead of visibility, because empty slots hold null.
			outState.putBoolean("sEnemys"+i+"_null", sEnemys[i] == null);
			if(sEnemys[i] != null)
			{
				outState.putInt("sEnemys"+i+"_x", sEnemys[i].getX());
				outState.putInt("sEnemys"+i+"_y", sEnemys[i].getY());
				outState.putInt("sEnemys"+i+"_type", sEnemys[i].getType());
				outState.putInt("sEnemys"+i+"_dir", sEnemys[i].getDir());
				outState.putBoolean("sEnemys"+i+"_collidesWhenBore", sEnemys[i].collidesWhenBore);
			}
		}
		
		for(i = 0;i < sBullets.length;i++)
		{
			outState.putBoolean("sBullets"+i+"_visible", sBullets[i].visible);
			if(sBullets[i].isVisible())
			{
				outState.putInt("sBullets"+i+"_x", sBullets[i].getX());
				outState.putInt("sBullets"+i+"_y", sBullets[i].getY());
				outState.putInt("sBullets"+i+"_dir", sBullets[i].getDir());
			}
		}
		
		for(i = 0;i < sScores.length;i++)
		{
			outState.putBoolean("sScores"+i+"_visible", sScores[i].visible);
			if(sScores[i].isVisible())
			{
				outState.putInt("sScores"+i+"_x", sScores[i].getX());
				outState.putInt("sScores"+i+"_y", sScores[i].getY());
				outState.putInt("sScores"+i+"_counter", sScores[i].getCounter());
			}
		}
		
		for(i = 0;i < sBigExplodes.length;i++)
		{
			outState.putBoolean("sBigExplodes"+i+"_visible", sBigExplodes[i].visible);
			if(sBigExplodes[i].isVisible())
			{
				outState.putInt("sBigExplodes"+i+"_x", sBigExplodes[i].getX());
				outState.putInt("sBigExplodes"+i+"_y", sBigExplodes[i].getY());
				outState.putInt("sBigExplodes"+i+"_ownerType", sBigExplodes[i].getOwnerType());
				outState.putInt("sBigExplodes"+i+"_curFrame", sBigExplodes[i].getFrame());
			}
		}
		
		for(i = 0;i < sSmallExplodes.length;i++)
		{
			outState.putBoolean("sSmallExplodes"+i+"_visible", sSmallExplodes[i].visible);
			if(sSmallExplodes[i].isVisible())
			{
				outState.putInt("sSmallExplodes"+i+"_x", sSmallExplodes[i].getX());
				outState.putInt("sSmallExplodes"+i+"_y", sSmallExplodes[i].getY());
				outState.putInt("sSmallExplodes"+i+"_curFrame", sSmallExplodes[i].getFrame());
			}
		}
		outState.putBoolean("sItem_visible", sItem.visible);
		if(sItem.visible)
		{
			outState.putInt("sItem_x", sItem.getX());
			outState.putInt("sItem_y", sItem.getY());
			outState.putInt("sItem_grade", sItem.getType());
		}
		outState.putBoolean("sGameOver_visible", sGameOver.visible);
		if(sGameOver.visible)
		{
			outState.putInt("sGameOver_y", sGameOver.getY());
		}
		Log.v("MAIN", "OVER");
	}
	
	/**
	 * Restores what save wrote. A null bundle leaves everything as super.load left it.
	 */
	public void load(Bundle savedState)
	{
		super.load(savedState);

		if(savedState == null) return;
		isBGMEnd = savedState.getBoolean("isBGMEnd");
		gamePaused = savedState.getBoolean("gamePaused");
		curGameFlag = savedState.getInt("curGameFlag");
		gShowY = savedState.getInt("gShowY");
		gShowH = savedState.getInt("gShowH");
		clockEated = savedState.getBoolean("clockEated");
		shovelEated = savedState.getBoolean("shovelEated");
		clockEated_counter = savedState.getInt("clockEated_counter");
		shovelEated_counter = savedState.getInt("shovelEated_counter");
		shovelEated_LastShinning = savedState.getBoolean("shovelEated_LastShinning");
		exitGameCounter = savedState.getInt("exitGameCounter");
		
		// The stage file is read again and only the broken-wall data is applied on top, so it fits
		// only if curStage matches the saved stage.
		loadMap();
		map.loadBrokenData(savedState, "mapBroken");
		Log.v("MAIN", "debug0");
		backEnemyNum = savedState.getInt("backEnemyNum");
		Log.v("MAIN", "debug1");
		curEnemyNum = savedState.getInt("curEnemyNum");
		Log.v("MAIN", "debug2");
		curPlayerNum = savedState.getInt("curPlayerNum");
		Log.v("MAIN", "debug3");
		Log.v("MAIN", "debug4");
		curBoreIndex = savedState.getInt("curBoreIndex");
		Log.v("MAIN", "debug5");
		stage_begining = savedState.getBoolean("stage_begining");
		Log.v("MAIN", "debug6");
		player_first_counter = savedState.getInt("player_first_counter");
		Log.v("MAIN", "debug7");
		enemy_bore_counter = savedState.getInt("enemy_bore_counter");
		Log.v("MAIN", "debug8");
		
		int i,j;
		// Bullets are restored before enemies because each restored enemy takes its bullet slots
		// from sBullets.
		for(i = 0;i < sBullets.length;i++)
		{
			sBullets[i].setVisible(savedState.getBoolean("sBullets"+i+"_visible"));
			if(sBullets[i].isVisible())
			{
				sBullets[i].setPosition(savedState.getInt("sBullets"+i+"_x"), savedState.getInt("sBullets"+i+"_y"));
				sBullets[i].setDir(savedState.getInt("sBullets"+i+"_dir"));
			}
			sBullets[i].speed = BULLET_STAND_SPEED;
			sBullets[i].start();
			layerManager.addLayer(sBullets[i],Z_BULLET);
		}
		Log.v("MAIN", "debug11");
		
		sPlayer.setVisible(savedState.getBoolean("sPlayer_visible"));
		if(sPlayer.visible)
		{
			sPlayer.setPosition(savedState.getInt("sPlayer_x"), savedState.getInt("sPlayer_y"));
			// The helmet is moved to the player's restored position before its own state is
			// restored.
			sPlayer.updateHelmetPos();
			sPlayer.setGrade(savedState.getInt("sPlayer_grade"));		
			sPlayer.setDir(savedState.getInt("sPlayer_dir"));
			sPlayer.collidesWhenBore = savedState.getBoolean("sPlayer_collidesWhenBore");
		}
		layerManager.addLayer(sPlayer,Z_PLAYER);
		Log.v("MAIN", "debug12");
		
		sHelmet.setVisible(savedState.getBoolean("sHelmet_visible"));
		if(sHelmet.visible)
		{
			sHelmet.setKeepFrames(savedState.getInt("sHelmet_keepFrames"));
			sHelmet.setCounter(savedState.getInt("sHelmet_counter"));
		}
		sHelmet.start();
		layerManager.addLayer(sHelmet,Z_PLAYER+1);

		Log.v("MAIN", "debug10");
		for(i = 0;i < sEnemys.length;i++)
		{
			if(!savedState.getBoolean("sEnemys"+i+"_null"))
			{
				int type = savedState.getInt("sEnemys"+i+"_type");
				// Live enemies are copies of the prototype of the saved type, so the type must be
				// below MAX_ENEMY_APPEAR_PROTOTYPE_NUM.
				sEnemys[i] = new EnemyTank(sEnemyProtoTypes[type]);
				sEnemys[i].setPosition(savedState.getInt("sEnemys"+i+"_x"), savedState.getInt("sEnemys"+i+"_y"));
				sEnemys[i].setDir(savedState.getInt("sEnemys"+i+"_dir"));
				sEnemys[i].collidesWhenBore = savedState.getBoolean("sEnemys"+i+"_collidesWhenBore");
				// Enemy slot i gets sBullets[i*MAX_ENEMY_BULLET_NUM+j], the same layout the
				// constructor uses.
				Bullet enemyBullet[] = new Bullet[SceneMain.MAX_ENEMY_BULLET_NUM];
				for(j = 0;j < enemyBullet.length;j++)
					enemyBullet[j] = sBullets[i*SceneMain.MAX_ENEMY_BULLET_NUM+j];
				sEnemys[i].setBullets(enemyBullet);
				sEnemys[i].setVisible(true);
				sEnemys[i].start();
				layerManager.addLayer(sEnemys[i],Z_ENEMY);
			}
		}
		
		for(i = 0;i < sScores.length;i++)
		{
			sScores[i].setVisible(savedState.getBoolean("sScores"+i+"_visible"));
			if(sScores[i].isVisible())
			{
				sScores[i].setPosition(savedState.getInt("sScores"+i+"_x"), savedState.getInt("sScores"+i+"_y"));
				sScores[i].setCounter(savedState.getInt("sScores"+i+"_counter"));
			}
			layerManager.addLayer(sScores[i],Z_SCORE);
		}
		
		Log.v("MAIN", "debug13");
		for(i = 0;i < sBigExplodes.length;i++)
		{
			sBigExplodes[i].setVisible(savedState.getBoolean("sBigExplodes"+i+"_visible"));
			if(sBigExplodes[i].isVisible())
			{
				sBigExplodes[i].setPosition(savedState.getInt("sBigExplodes"+i+"_x"), savedState.getInt("sBigExplodes"+i+"_y"));
				sBigExplodes[i].setOwnerType(savedState.getInt("sBigExplodes"+i+"_ownerType"));
				sBigExplodes[i].setFrame(savedState.getInt("sBigExplodes"+i+"_curFrame"));
			}
			layerManager.addLayer(sBigExplodes[i],Z_BIGBLODE);
		}
		Log.v("MAIN", "debug14");
		for(i = 0;i < sSmallExplodes.length;i++)
		{
			sSmallExplodes[i].setVisible(savedState.getBoolean("sSmallExplodes"+i+"_visible"));
			if(sSmallExplodes[i].isVisible())
			{
				sSmallExplodes[i].setPosition(savedState.getInt("sSmallExplodes"+i+"_x"), savedState.getInt("sSmallExplodes"+i+"_y"));
				sSmallExplodes[i].setFrame(savedState.getInt("sSmallExplodes"+i+"_curFrame"));
			}
			sSmallExplodes[i].start();
			layerManager.addLayer(sSmallExplodes[i],Z_SMALLBLODE);
		}
		Log.v("MAIN", "debug15");
		for(i = 0;i < sBores.length;i++)
		{
			sBores[i].setVisible(savedState.getBoolean("sBores"+i+"_visible"));
			if(sBores[i].visible)
			{
				sBores[i].setFrame(savedState.getInt("sBores"+i+"_curFrame"));
			}
			sBores[i].start();
			layerManager.addLayer(sBores[i],Z_BORE);
		}
		Log.v("MAIN", "debug9");
		sItem.setVisible(savedState.getBoolean("sItem_visible"));
		if(sItem.visible)
		{
			sItem.setPosition(savedState.getInt("sItem_x"), savedState.getInt("sItem_y"));
			sItem.setType(savedState.getInt("sItem_grade"));
		}
		sItem.start();
		layerManager.addLayer(sItem,Z_ITEM1);
		Log.v("MAIN", "debug16");
		sGameOver.setVisible(savedState.getBoolean("sGameOver_visible"));
		if(sGameOver.visible)
		{
			// Only y was saved; x is centred again from the sprite width.
			sGameOver.setPosition(GAME_WIDTH/2 - sGameOver.getWidth()/2, savedState.getInt("sGameOver_y"));
		}
		layerManager.addLayer(sGameOver,Z_GAMEOVER);
		
		// The pause overlay follows the restored pause flag.
		sGamePause.setVisible(gamePaused);
		layerManager.addLayer(sGamePause,Z_GAMEOVER);
		timer.start();
		Log.v("MAIN", "debug17");
		Log.v("MAIN", "debug18");
	}
	
	/**
	 * Always consumes the event. Input is ignored while the player is hidden or the game-over
	 * sprite shows.
	 */
	public boolean onTouchEvent(MotionEvent event)
	{
		super.onTouchEvent(event);
		
		if(!sPlayer.isVisible() || sGameOver.isVisible()) return true;
		
		// This branch runs while the tank is driving. If no pointer is on any of the four
		// direction pads, movement stops.
		if(!gamePaused && sPlayer.active && event.getAction() == MotionEvent.ACTION_MOVE)
		{
			int size = event.getHistorySize();
			// Sliding every finger off all four direction pads stops the tank.
			boolean onPad = false;
			for(int p = 0;p < event.getPointerCount();p++)
			{
				mx1 = (int)event.getX(p);my1 = (int)event.getY(p);
				if(rStickUp.contains(mx1,my1) || rStickR.contains(mx1,my1) ||
					rStickDn.contains(mx1,my1) || rStickL.contains(mx1,my1))
					onPad = true;
			}
			if(!onPad)
				sPlayer.active = false;
			// Waits 5 ms on a lock that this class never notifies, which paces the handling of
			// each event.
			synchronized(obj)
			{
			try {
				obj.wait(5);
			} catch (Exception e) {
				e.printStackTrace();
			}
			}
			
			if(size > 0)
			{
				mx0 = (int)event.getHistoricalX(size-1);my0 = (int)event.getHistoricalY(size-1);
			}
		}
		else
		{
		// Masking out the pointer index lets secondary-finger down and up events match as well.
		int act = event.getAction() & MotionEvent.ACTION_MASK;
		if(act == MotionEvent.ACTION_DOWN || act == MotionEvent.ACTION_UP || 
				act == MotionEvent.ACTION_POINTER_DOWN || act == MotionEvent.ACTION_POINTER_UP )
		{
			
			int x,y;
			if(act == MotionEvent.ACTION_DOWN || act == MotionEvent.ACTION_UP)
			{
				x = (int)event.getX();y = (int)event.getY();
			}
			else
			{
				// For secondary-pointer events, the pointer index of the finger that changed
				// selects the coordinates.
				int pid = event.getActionIndex();
				x = (int)event.getX(pid);y=(int)event.getY(pid);
			}
			if(!gamePaused && (rStickA.contains(x, y) || rStickB.contains(x, y)))
			{
				if(act == MotionEvent.ACTION_DOWN || act == MotionEvent.ACTION_POINTER_DOWN)
				{
					if(rStickB.contains(x, y) || rStickA.contains(x, y))
					{
						// The fire sound plays only when fireBullet reports that a shot left.
						if(sPlayer.fireBullet())
							SoundUtil.playSE(R.raw.firebullet);
					}
					else if(isTest)
					{
						for(int j = 0;j < TILE_NUM_Y;j++)
						{
							for(int i = 0;i < TILE_NUM_X;i++)
							{
								long t = map.getCell(i, j).getBrokedValues();
								Log.v("MAIN", "save1:j="+j+"i="+i+",broked="+t);
							}
						}
					}
				}
			}
			else if(act == MotionEvent.ACTION_DOWN && rStickStart.contains(x, y))
			{
				// Start toggles pause on a press. Pausing is refused once the game-over sprite
				// shows.
				if(!gamePaused)
				{
					if(!sGameOver.isVisible())
					{
					SoundUtil.pauseBGM();
					SoundUtil.playSE(R.raw.pause);
					gamePaused = true;
					sGamePause.setVisible(true);
					sGamePause.start();
					}
				}
				else
				{
					// The start tune is replayed on resume only if it had not finished. notifyAll
					// then wakes threads waiting on GameView.mainThread.
					if(!isBGMEnd)
						SoundUtil.playBGM(SoundUtil.PLAYSEL_START);
					gamePaused = false;
					sGamePause.setVisible(false);
					sGamePause.stop();
					synchronized(GameView.mainThread)
					{
						GameView.mainThread.notifyAll();
					}
				}
			}
			else if(!gamePaused)
			{
				
				int oldDir = sPlayer.getDir();
				int newDir = -1;
				// Directions are 0 up, 1 right, 2 down, 3 left.
				if(rStickUp.contains(x, y)) newDir = 0;
				else if(rStickR.contains(x, y)) newDir = 1;
				else if(rStickDn.contains(x, y)) newDir = 2;
				else if(rStickL.contains(x, y)) newDir = 3;
				
				if(newDir != -1)
				{
					if(act == MotionEvent.ACTION_DOWN || act == MotionEvent.ACTION_POINTER_DOWN)
					{
						if(sPlayer.inIce) SoundUtil.playSE(R.raw.snow);
						// Odd directions are horizontal and even ones vertical, so differing low
						// bits mean the tank changes axis. Example: up (0) to right (1) calls
						// XYTurn with the old direction before the new one is set.
						if((oldDir&0x01) != (newDir&0x01)) sPlayer.XYTurn(oldDir);
						sPlayer.setDir(newDir);
						if(!sPlayer.active) sPlayer.active = true;
					}
					else
					{
						// Lifting a finger from a pad stops the tank.
						if(sPlayer.active) sPlayer.active = false;
					}							
				}
			}
			synchronized(obj)
			{
			try {
				obj.wait(5);
			} catch (Exception e) {
				e.printStackTrace();
			}
			}
		}
		}
		return true;
	}
	
	/**
	 * Keyboard equivalent of the pads. Space fires without the sound the touch path plays, and any
	 * key is consumed.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		if(sPlayer.isVisible() && !gamePaused)
		{
			if(keyCode == KeyEvent.KEYCODE_SPACE)
			{
				sPlayer.fireBullet();
			}
			else
			{
				int oldDir = sPlayer.getDir();
				int newDir = -1;
				switch(keyCode)
				{
				case KeyEvent.KEYCODE_DPAD_UP : newDir = 0;break;
				case KeyEvent.KEYCODE_DPAD_RIGHT : newDir = 1;break;
				case KeyEvent.KEYCODE_DPAD_DOWN : newDir = 2;break;
				case KeyEvent.KEYCODE_DPAD_LEFT : newDir = 3;break;
				}
				if(newDir != -1)
				{
					if((oldDir&0x01) != (newDir&0x01)) sPlayer.XYTurn(oldDir);
					sPlayer.setDir(newDir);
					sPlayer.active = true;
				}				
			}			
		}
		return true;
	}
	
	/**
	 * Releasing any key stops the tank. Returning false leaves the event unconsumed.
	 */
	public boolean onKeyUp(int keyCode, KeyEvent event)
	{
			if(sPlayer.isVisible())
				sPlayer.active = false;
		return false;
	}
	
	public boolean onKeyMultiple(int keyCode, int repeatCount, KeyEvent event)
	{
	
		return true;
	}
	
	/**
	 * Draws one flag per enemy still to spawn in two rows, with a new column every two flags.
	 * Example: i=5 goes to column 2, row 1; 20 flags fill 10 columns.
	 */
	private void ShowBackEnemyNum(Canvas c,Paint pnt)
	{
		if (bitEnemyFlag == null)
		{
			throw new NullPointerException();
		}
		int w = bitEnemyFlag.getWidth() + 2;
		int h = bitEnemyFlag.getHeight() + 2;

		for(int i = 0;i<backEnemyNum;i++)
		{
			c.drawBitmap(bitEnemyFlag, i/2*w + 10, Main.YOUMI_HEIGHT+ GAME_HEIGHT + 18 + i%2*h,pnt);
		}
	}
	
	/**
	 * True from stage start until manageBore has waited PLAYER_FIRST_INTERVAL ticks.
	 */
	static boolean stage_begining;
    /**
     * Runs once per Timer tick. It first respawns the player, then spawns an enemy at most once
     * per ENEMY_BORE_INTERVAL.
     */
    private void manageBore()
    {
    	
    	// The player's bore (slot 3) appears once lives remain, the player is hidden, the player's
    	// explosion (slot MAX_SCREEN_ENEMY_NUM) has finished and no bore is already running.
    	if(curPlayerNum>0 && 
    	   !sPlayer.isVisible() &&
    	    !sBigExplodes[MAX_SCREEN_ENEMY_NUM].isVisible() &&
    	    !sBores[3].isVisible())
    	{
    		sBores[3].setVisible(true);
    	}
    	if(stage_begining)
    	{
    		// Only enemy spawning waits during the start delay; the player check above has already
    		// run.
    		if(++player_first_counter < PLAYER_FIRST_INTERVAL) return;
    		stage_begining = false;
    		player_first_counter = 0;
    	}
    	
    	if(backEnemyNum > 0)
    	{
    		// The counter keeps growing while every slot is busy, so a bore appears on the first
    		// tick a slot frees.
    		if(++enemy_bore_counter >= ENEMY_BORE_INTERVAL)
    		{
    			int i ;
    			for(i = 0;i < sEnemys.length;i++)
    			{
    				// A slot counts as free only when it has no enemy and its explosion and score
    				// have finished.
    				if(sEnemys[i] != null || sBigExplodes[i].isVisible() || sScores[i].isVisible()) continue;
    				break;
    			}
    			if(i < sEnemys.length)
    			{
    				sBores[curBoreIndex].setVisible(true);
    				enemy_bore_counter = 0;
	    			// Modulo 3 keeps enemies off the player's bore at index 3.
	    			curBoreIndex = (curBoreIndex+1) % 3;
    			}
    		}
    	}
	}

	/**
	 * Stops the Timer, which ends after its current loop, and every sprite. It clears enemy slots
	 * so the next stage starts empty, then resets music and stops every effect sound.
	 */
	public void terminate()
	{
		super.terminate();
		
		timer.stop();
		int i;
		for(i = 0;i < sBores.length;i++)
			sBores[i].stop();
		for(i = 0;i < sBullets.length;i++)
			sBullets[i].stop();
		for(i = 0;i < sScores.length;i++)
			sScores[i].stop();
		for(i = 0;i < sBigExplodes.length;i++)
			sBigExplodes[i].stop();
		for(i = 0;i < sSmallExplodes.length;i++)
			sSmallExplodes[i].stop();
		sItem.stop();	
		for(i = 0;i < sEnemys.length;i++)
		{
			if(sEnemys[i] != null)
			{
				sEnemys[i].stop();
				sEnemys[i] = null;
			}
		}
		sHelmet.stop();
		
		sGameOver.stop();
		sGamePause.stop();
		SoundUtil.stopBGM();
		SoundUtil.initBGM(R.raw.bgm);
		SoundUtil.stopSE(R.raw.pause);
		SoundUtil.stopSE(R.raw.firebullet);
		SoundUtil.stopSE(R.raw.hitboarder);
		SoundUtil.stopSE(R.raw.hitearth);
		SoundUtil.stopSE(R.raw.hitheavy);
		SoundUtil.stopSE(R.raw.explodeenemy);
		SoundUtil.stopSE(R.raw.explodeplayer);
		SoundUtil.stopSE(R.raw.itemeat);
		SoundUtil.stopSE(R.raw.itemgen);
		SoundUtil.stopSE(R.raw.snow);
	}	
	/**
	 * Read by the Timer on every tick; initGameData sets STARTING.
	 */
	public static int curGameFlag;
	/**
	 * Reads the stage file, or copies the editor's map, and registers every cell with the layer
	 * manager.
	 */
	private static void loadMap()
	{
		String fileName;
    	if(!isCreateMap)
    	{
    		if(isTest) fileName = "map/t.mapa";
    		else fileName = String.format("map/%d.mapa", curStage % MAX_STAGE_NUM + 1);
    		map.loadFromFile(fileName);
    	}
    	else
    	{
    		// The two water tiles are set up to alternate before the editor's map is copied in.
    		map.setAnimatedData(-1,new int[]{TILE_WATER0,TILE_WATER1});
			map.assign(SceneCreateMap.editorMap);
    	}
    	
		int i,j;
		Cell cell;
		for(j = 0;j < TILE_NUM_Y;j++)
			for(i = 0;i < TILE_NUM_X;i++)
			{
				cell = map.getCell(i, j);
				// Grass cells go on the high depth so they are above tanks and bullets.
				if(cell.tileId == TILE_GRASS)
					layerManager.addLayer(cell,Z_CELL_GRASS);
				else
					layerManager.addLayer(cell,Z_CELL);
			}
	}
	
	private Bitmap bit1PText;
	private Bitmap bitEnemyFlag;
    private Bitmap bitPlayerFlag;
    private Bitmap bitStageFlag;
	
    /**
     * Top and height of the reveal window while the stage opens; gShowY = 0 means the reveal has
     * finished.
     */
    private int gShowY,gShowH;
    /**
     * Counts gameplay ticks for map animation; it is not reset between stages.
     */
    private int mapTick_counter = 0;
    
	Paint pntBack = new Paint();
	Paint pntText = new Paint();
	/**
	 * Lock used only for the 5 ms waits in onTouchEvent.
	 */
	private Object obj = new Object();
	/**
	 * Background loop that runs game logic while the stage plays, then counts down and switches to
	 * the score scene once the flag leaves STARTING.
	 */
	public class Timer implements Runnable
	{
		private volatile boolean run = false;
		private long begin,end;
		public void run()
		{
			while(run)
			{
				begin = System.currentTimeMillis();

				if(curGameFlag == GAME_FLAG_STARTING)
				{					
					// Gameplay waits for the reveal to finish and stops while paused.
					if(gShowY == 0 && !gamePaused)
					{
						// Polls until the start tune ends, then picks the track: moving, idle, or
						// paused when no enemies remain or the last life is gone.
						if(!isBGMEnd)
							isBGMEnd = SoundUtil.isBGMEnd();
						if(isBGMEnd)
						{
						if(sPlayer.active) SoundUtil.playBGM(SoundUtil.PLAYSEL_MOVE);
						else if(curEnemyNum == 0 ||
								(curPlayerNum == 0 && !sPlayer.isVisible())) SoundUtil.pauseBGM();
						else SoundUtil.playBGM(SoundUtil.PLAYSEL_NOMOVE);
						}
						manageBore();
						mapTick_counter++;
						if(mapTick_counter%MAPTICK_INTERVAL == 0) map.tick();
						// The clock effect lasts 625 ticks.
						if(clockEated && ++clockEated_counter >= SECOND10_FRAMES) clockEated = false;
						if(shovelEated)
						{
							shovelEated_counter++;
							// near the end of the shovel time the base wall blinks between earth and iron
							int index = shovelEated_counter-(SECOND10_FRAMES*2 - ITEM_SHOVEL_LAST_SHINNING_FRAMES);
							int indexLast = index-1;
							if(index >= 0 && index/16 != indexLast/16)
							{
								if((index/16)%2 == 0) map.setCenterGround(TILE_EARTH);
								else map.setCenterGround(TILE_IRON);
							}
							if(shovelEated_counter >= SECOND10_FRAMES*2) shovelEated = false;
						}
					}
				}
				else
				{
					// After the stage ends the idle track plays on game over or while the tank is
					// still moving; otherwise music pauses.
					if(curGameFlag == GAME_FLAG_OVER) SoundUtil.playBGM(SoundUtil.PLAYSEL_NOMOVE);
					else if(sPlayer.active) SoundUtil.playBGM(SoundUtil.PLAYSEL_NOMOVE);
					else SoundUtil.pauseBGM();
					
					if(++exitGameCounter >= EXIT_GAME_KEEP_FRAMES)
					{
						exitGameCounter = 0;
						sPlayer.setVisible(false);
						sPlayer.active = false;
						SoundUtil.pauseBGM();
						// A finished stage grants an extra life; any other ending resets lives to
						// the default.
						if(curGameFlag == GAME_FLAG_DONE)
						{
							curPlayerNum++;
						}
						else
						{
							curPlayerNum = DEFAULT_PLAYER_NUM;
						}
						
						// The score scene is created on first use and reused after that.
						if(GameView.sceneCountScore == null)
							GameView.sceneCountScore = new SceneCountScore();
						isCreateMap = false;
						GameView.setCurrentScene(GameView.sceneCountScore);
					}
				}
				end = System.currentTimeMillis();
				
				// Sleeps off the rest of the 16 ms. Example: 5 ms of work sleeps 11 ms; work of 16
				// ms or more skips the sleep.
				if(end-begin < MILLIS_PER_TICK)
				{
					try {
						Thread.sleep(MILLIS_PER_TICK - (end-begin));
					} catch (Exception e) {
						e.printStackTrace();
					}
				}			
			}
		}
		
		/**
		 * Each call starts a fresh thread running this loop.
		 */
		public void start()
		{
			run = true;
			Thread thread = new Thread(this);
			thread.start();
		}
		
		/**
		 * Only clears the flag, so the loop finishes its current pass and sleep before it exits.
		 */
		public void stop()
		{
			run = false;
		}
	}
	
	/**
	 * Created once in the constructor and restarted on every stage start or load.
	 */
	private Timer timer;
}
