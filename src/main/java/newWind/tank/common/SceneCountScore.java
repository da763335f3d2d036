/*
 * End-of-stage tally screen that animates the per-type kill counts one enemy type at a time and
 * then moves on. Each paint call draws the high score, total score, stage number and the rows
 * counted so far, then advances a frame-counted state machine. Each type waits BIG_DELAY frames,
 * then numIdx rises by one every SMALL_DELAY frames until it passes that type's kill count, and
 * typeIdx moves to the next type. Once typeIdx reaches 4, the summed kills are shown and, after
 * LAST_DELAY frames, the game switches to SceneGameOver or to the next stage. initGameData copies
 * the counts from the player, and save and load persist the animation state.
 */
package newWind.tank.common;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;

import newWind.tank.game.GameView;
import newWind.tank.game.Main;
import newWind.tank.game.R;

public class SceneCountScore extends SceneBase
{
	Paint pntBmp = null;
	Bitmap bitCountScore;
	
	static Typeface tf_arcadepix;
	static int testPos = 400;
	Paint pntText = null;

	/**
	 * Kills per enemy type, copied from SceneMain.sPlayer in initGameData. Each kill of the type
	 * at index i is worth (i+1)*100 points.
	 */
	private int[] destroyNums;
	
	/**
	 * Delays are counted in paint calls, that is frames, not milliseconds.
	 */
	private static int SMALL_DELAY = 10;
	private static int BIG_DELAY = 30;
	private static int LAST_DELAY = 100;
    /**
     * Frames elapsed in the current wait. The big wait, the per-number step and the final wait all
     * share this counter.
     */
    private int counter = 0;
	/**
	 * Type currently being counted. It runs from 0 to 3 for the rows, and 4 means every row is
	 * finished.
	 */
	private int typeIdx = 0;
	private int numIdx = 0;
	/**
	 * false while waiting BIG_DELAY before a type starts counting, true while its number is
	 * counting up.
	 */
	private boolean smallDelay = false;
	private boolean finished = false;
	
	/**
	 * 构造函数
	 */
	public SceneCountScore()
	{
		super();

		pntBmp = new Paint();
		pntBmp.setARGB(255, 0, 0, 0);
		
		pntText = new Paint(Paint.ANTI_ALIAS_FLAG);
		pntText.setARGB(0x90, 0xff, 0xff, 0xff);
		tf_arcadepix = Typeface.createFromAsset(Main.assetManager, "fonts/Arcadepix.TTF");
		pntText.setTypeface(tf_arcadepix);
		pntText.setTextSize(20);
		
		bitCountScore = BitmapFactory.decodeResource(GameView.res, R.drawable.countscore);
		
		this.destroyNums = new int[SceneMain.MAX_ENEMY_APPEAR_PROTOTYPE_NUM/2];
	}
	
	public void paint(Canvas canvas)
	{
		super.paint(canvas);
		
		String str;
		
		// 绘制屏幕
		canvas.drawBitmap(bitCountScore, 0, Main.YOUMI_HEIGHT, pntBmp);
		
		
				
		// 最高分
		pntText.setARGB(0xff, 0xff, 0xa0, 0x00);
		str = SceneStartMenu.getFormatStr(SceneMain.highScore, false, 6);
		canvas.drawText(str, 290, Main.YOUMI_HEIGHT+48, pntText);
		
		// 总分
		str = SceneStartMenu.getFormatStr(SceneMain.totalScore, false, 6);
		canvas.drawText(str, 86, Main.YOUMI_HEIGHT+147, pntText);
		
		pntText.setARGB(0xff, 0xff, 0xff, 0xff);
		// 关卡号
		str = ""+(SceneMain.curStage+1);
		canvas.drawText(str, 306, Main.YOUMI_HEIGHT+83, pntText);
		
		
		// 敌人类别得分，个数
		for (int i=0; i<=typeIdx; i++) 
		{
			// typeIdx reaches 4 after the last row, so without this break the loop would read a
			// fifth entry.
			if (i == 4)
			{
				break;
			}
			// A type with no kills shows zeros at once. Rows already finished show their full
			// count and score, and the row in progress shows numIdx and stays blank until numIdx
			// becomes 1.
			if (destroyNums[i] == 0) 
			{
				str = SceneStartMenu.getFormatStr(0, false, 2);
				canvas.drawText(str, 194, Main.YOUMI_HEIGHT+195+i*59, pntText);
				
				str = SceneStartMenu.getFormatStr(0, false, 6);
				canvas.drawText(str, 22, Main.YOUMI_HEIGHT+195+i*59, pntText);
			}
			else if (i < typeIdx)
			{
				str = SceneStartMenu.getFormatStr(destroyNums[i], false, 2);
				canvas.drawText(str, 194, Main.YOUMI_HEIGHT+195+i*59, pntText);
				
				// For example, 3 kills of the type at index 2 score 3*3*100 = 900.
				int score = destroyNums[i]*(i+1)*100;
				str = SceneStartMenu.getFormatStr(score, false, 6);
				canvas.drawText(str, 22, Main.YOUMI_HEIGHT+195+i*59, pntText);
			}
			else if (numIdx != 0)
			{
				str = SceneStartMenu.getFormatStr(numIdx, false, 2);
				canvas.drawText(str, 194, Main.YOUMI_HEIGHT+195+i*59, pntText);
				
				int score = numIdx*(i+1)*100;
				str = SceneStartMenu.getFormatStr(score, false, 6);
				canvas.drawText(str, 22, Main.YOUMI_HEIGHT+195+i*59, pntText);
			}
		}
		
		// 总数
		if (typeIdx >= 4)
		{
			// 敌军总数
			int num = 0;
			// Sums the four counted types for the total-kills line.
			for (int i = 0; i<4; i++) 
			{
				num += destroyNums[i];
			}
			str = SceneStartMenu.getFormatStr(num, false, 2);
			canvas.drawText(str, 194, Main.YOUMI_HEIGHT+420, pntText);
			
			// Counts frames while the total is shown. After LAST_DELAY frames the scene changes
			// and the method returns, so no more drawing is done this frame.
			if (++counter >= LAST_DELAY) 
			{
				counter = 0;
				// 判断是否游戏结束
                if (SceneMain.curGameFlag == SceneMain.GAME_FLAG_OVER) 
                {
                	if (GameView.sceneGameOver == null)
                	{
                		GameView.sceneGameOver = new SceneGameOver();
                	}
                	GameView.setCurrentScene(GameView.sceneGameOver);
                }
                // 加载下一关
                else 
                {
                	// The stage number advances before switching, so the stage scene opens on the
                	// next stage.
                	SceneMain.curStage++;
                	GameView.setCurrentScene(GameView.sceneStage);
				}
				return;
			}
		}
		else
		{
			if (smallDelay) 
			{
				if (++counter >= SMALL_DELAY)
				{
					counter = 0;
					// Trace with destroyNums[typeIdx] = 2: after the big wait, numIdx becomes 1
					// (sound), 10 frames later 2 (sound), and 10 frames after that 3, which
					// exceeds 2, so the row ends silently. A type with 0 kills ends on its first
					// step with no sound.
					if (++numIdx > destroyNums[typeIdx])
					{
						numIdx = 0;
						++typeIdx;
						smallDelay = false;
					}
					else 	// 播放分数音效
					{
						SoundUtil.playSE(R.raw.countscore);
						SoundUtil.playSE(R.raw.countscore2);
					}
				}
			}
			else
			{
				if (++counter >= BIG_DELAY)
				{
					// Starting the counter at SMALL_DELAY makes the first count step fire on the
					// very next frame instead of after another SMALL_DELAY frames.
					counter = SMALL_DELAY;
					smallDelay = true;
				}
			}
		}
	}
	
    public void terminate()
    {
    	super.terminate();
    	// Stops the count sounds so they do not carry into the next scene.
    	SoundUtil.stopSE(R.raw.countscore);
    	SoundUtil.stopSE(R.raw.countscore2);
    }

	@Override
	public boolean onTouchEvent(MotionEvent event)
	{
		// The base handler still vibrates on joystick buttons, but this scene reports the touch as
		// not handled.
		super.onTouchEvent(event);
		
		return false;
	}
	
	@Override
	public boolean onKeyDown(int key, KeyEvent keyEvent)
	{
		return true;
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
	public void resumeGameData()
	{
		
	}

	@Override
	public void pauseGameData()
	{
		
	}
	
	public void initGameData()
	{
		super.initGameData();
		
		this.counter = 0;
		this.numIdx = 0;
		this.typeIdx = 0;
		this.smallDelay = false;
		this.finished = false;
	    // Only destroyNums.length entries are copied, so the player's array must be at least that
	    // long.
	    for (int i = 0; i < this.destroyNums.length; i++) 
	    {
			this.destroyNums[i] = SceneMain.sPlayer.getDestroyEnemyNums()[i];
		}
	}
	
	@Override
	public void save(Bundle outState)
    {
    	super.save(outState);
    	
    	outState.putInt("counter", this.counter);
    	outState.putInt("numIdx", this.numIdx);
    	outState.putInt("typeIdx", this.typeIdx);
    	outState.putBoolean("smallDelay", this.smallDelay);
    	outState.putBoolean("finished", this.finished);
    	for (int i = 0; i < this.destroyNums.length; i++) 
	    {
    		Log.v("Count", "save:destroyNums"+i+"="+this.destroyNums[i]);
    		// Each count is stored under its own key, destroyNums0, destroyNums1 and so on,
    		// matching the loop in load.
    		outState.putInt("destroyNums"+i, this.destroyNums[i]);
		}
    }

    @Override
	public void load(Bundle savedState)
    {
    	super.load(savedState);
    	
    	if (savedState != null)
    	{
	    	this.counter = savedState.getInt("counter");
	    	this.numIdx = savedState.getInt("numIdx");
	    	this.typeIdx = savedState.getInt("typeIdx");
	    	this.smallDelay = savedState.getBoolean("smallDelay");
	    	this.finished = savedState.getBoolean("finished");
	    	for (int i = 0; i < this.destroyNums.length; i++) 
		    {
		    	this.destroyNums[i] = savedState.getInt("destroyNums"+i);
		    	Log.v("Count", "load:destroyNums"+i+"="+this.destroyNums[i]);
			}
    	}
    }
}
