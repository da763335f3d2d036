/*
 * Abstract base for the game's screens: it draws a black background and an on-screen joystick
 * bitmap, turns touches on the joystick's button rectangles into a short vibration, and runs the
 * render loop for whichever scene is current. main calls start, then mainloop until
 * GameView.currentScene is no longer this scene, then terminate. The static paused flag and
 * layerManager are shared by every scene. save and load write and read the shared SceneMain
 * fields, plus the editor map when SceneMain.isCreateMap is set, so subclasses call super first
 * and then add their own state.
 */
package newWind.tank.common;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceHolder;

import newWind.tank.game.GameView;
import newWind.tank.game.Main;
import newWind.tank.game.R;

public abstract class SceneBase
{
	public abstract boolean onKeyDown(int key, KeyEvent keyEvent);
	public abstract boolean onKeyUp(int key, KeyEvent keyEvent);
	public abstract boolean onKeyMultiple(int key, int repeatCounter, KeyEvent keyEvent);
	
    /** 暂停Game数据 **/
    protected abstract void pauseGameData();
    /** 恢复Game数据 **/
    protected abstract void resumeGameData();
	
    /**
     * Shared by all scenes. pause sets it, resume clears it only after calling resumeGameData, and
     * load restores it from the Bundle.
     */
    public static boolean paused = false;
    /**
     * Every SceneBase constructor replaces this, so all scenes draw through the manager made by
     * the most recently constructed scene.
     */
    static LayerManager layerManager;
    
    private long begin = 0L;
    private long end = 0L;

    /** 方向键 **/
    Bitmap bitJoystick;
    Rect rStickA;
    Rect rStickB;
    Rect rStickSel;
    Rect rStickStart;
    Rect rStickUp;
    Rect rStickDn;
    Rect rStickL;
    Rect rStickR;
    
    
    public SceneBase()
    {
    	layerManager = new LayerManager();
    	
        bitJoystick = BitmapFactory.decodeResource(GameView.res, R.drawable.joystick2);
        
        // stickY is the top edge of the joystick bitmap, which is drawn flush with the bottom of
        // the screen. All hit rectangles are offsets from it; for example, with Main.sh = 800 and
        // a bitmap 200 pixels high, stickY = 600 and rStickUp covers y 600 to 688.
        int stickY = Main.sh - bitJoystick.getHeight();
        // The A and B buttons lie side by side below the Select and Start strip, which takes the
        // top 49 pixels of the bitmap.
        rStickB = new Rect(280, stickY + 50, 379, stickY + 194);
        rStickA = new Rect(380, stickY + 50, 479, stickY + 194);
        
        rStickSel = new Rect(280, stickY, 379, stickY + 49);
        rStickStart = new Rect(380, stickY , 479, stickY + 49);
        
        // Up and down share the middle column, and left and right sit on either side of the down
        // row, forming a cross.
        rStickUp = new Rect(90, stickY, 179, stickY + 89);
        rStickDn = new Rect(90, stickY + 90, 179, stickY + 179);
        
        rStickL = new Rect(0, stickY + 90, 89, stickY + 179);
        rStickR = new Rect(180, stickY + 90, 269, stickY + 179);
    }
    
    /***************************************************************************
     * 功能: 主函数 <BR>
     * 参数: surfaceHolder
     * 返回: void
     **************************************************************************/
    public void main(SurfaceHolder surfaceHolder)
    {
        start();
        mainloop(surfaceHolder);
        terminate();
    }
    
    public void start()
    {
    }
    public void mainloop(SurfaceHolder surfaceHolder)
    {
        // Another scene becoming current ends the loop at the next check, after which main calls
        // terminate.
        while (GameView.currentScene == this)
        {
            begin = System.currentTimeMillis();

            Canvas canvas = null;
            // Locking the holder keeps this frame's drawing apart from other code that
            // synchronizes on the same holder.
            synchronized (surfaceHolder)
            {
                canvas = surfaceHolder.lockCanvas(); // 获取Canvas的控制权
                // lockCanvas can return null, for example while the surface is not ready. The
                // frame is then skipped, but the frame-time sleep below still runs.
                if (canvas != null)
                    paint(canvas); // 绘制画布
            }
            if (canvas != null)
                surfaceHolder.unlockCanvasAndPost(canvas); // 解锁画布并提交改变,将图形显示
            end = System.currentTimeMillis();
            // 每帧至少16毫秒
            if (end - begin < 16L)
            {
                try
                {
                    // Pads the frame to 16 ms. A frame that took 5 ms sleeps 11 ms, and one that
                    // took 16 ms or longer does not sleep.
                    Thread.sleep(16L - end + begin);
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
            }
        }
    }
    public void terminate()
    {
        Log.v("STOP", "terminate");
    }
    
    public void paint(Canvas canvas)
    {
        // Subclasses call this first and draw over it, so each frame starts black with the
        // joystick at the bottom.
        canvas.drawRGB(0, 0, 0);
        
        // 方向键
        canvas.drawBitmap(bitJoystick, 0, Main.sh - bitJoystick.getHeight(),
        	new Paint());
    }
    
    
    public boolean onTouchEvent(MotionEvent event)
    {
        // 多点触摸
        int action = event.getAction();
        // Masking removes the pointer-index bits, so a second finger's POINTER_DOWN is recognised
        // whatever its index.
        action &= MotionEvent.ACTION_MASK;

        if (action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_POINTER_DOWN)
        {
            int x, y;
            if (action == MotionEvent.ACTION_DOWN)
            {
                x = (int) event.getX();
                y = (int) event.getY();
            }
            else
            {
                // For an extra finger, the coordinates must come from the pointer that caused the
                // event, not from pointer 0.
                int index = event.getActionIndex();
                x = (int) event.getX(index);
                y = (int) event.getY(index);
            }

            if (rStickA.contains(x, y) || rStickB.contains(x, y)
            		|| rStickUp.contains(x, y) || rStickR.contains(x, y)
            		|| rStickDn.contains(x, y) || rStickL.contains(x, y)
            		|| rStickSel.contains(x, y) || rStickStart.contains(x, y))
            {
                Main.vibrator.vibrate(40);
            }
        }
        // The event is always reported as handled, whether or not a button was hit.
        return true;
    }
    
    public void resume()
    {
    	// The check makes a second resume without an intervening pause do nothing.
    	if (paused)
			{
				resumeGameData();
				paused = false;
			}
    }
    
    public void pause()
    {
    	pauseGameData();
		paused = true;
    }
    
    public void save(Bundle outState)
    {
    	int classID;
    	// This number is stored under "SceneID". Any scene other than the six named ones is saved
    	// as SCENE_CREATEMAP_CLASSID.
    	if (this == GameView.sceneStartMenu)    	// 开始界面
        {
            classID = GameView.SCENE_STARTMENU_CLASSID;
        }
        else if (this == GameView.sceneStage)   // 每State前界面
        {
        	classID = GameView.SCENE_STAGE_CLASSID;
        }
        else if (this == GameView.sceneMain)   // 游戏界面
        {
        	classID = GameView.SCENE_MAIN_CLASSID;
        }
        else if (this == GameView.sceneCountScore)  // 统计界面
        {
        	classID = GameView.SCENE_COUNTSCORE_CLASSID;
        }
        else if (this == GameView.sceneGameOver)  // 游戏结束界面
        {
        	classID = GameView.SCENE_GAMEOVER_CLASSID;
        }
        else if (this == GameView.sceneHiscore)  // 最高分界面
        {
        	classID = GameView.SCENE_HISCORE_CLASSID;
        }
        else    // 地图创建界面
        {
        	classID = GameView.SCENE_CREATEMAP_CLASSID;
        }
    	outState.putInt("SceneID", classID);
    	
    	outState.putBoolean("Paused", paused);
    	// These SceneMain statics are written whatever scene is current, so any scene can restore
    	// the whole game state.
    	outState.putInt("curStage", SceneMain.curStage);
    	outState.putInt("curGameFlag", SceneMain.curGameFlag);
    	outState.putInt("highScore", SceneMain.highScore);
    	outState.putInt("totalScore", SceneMain.totalScore);
    	outState.putBoolean("isCreateMap", SceneMain.isCreateMap);
    	if (SceneMain.isCreateMap)
    	{
    		SceneCreateMap.editorMap.saveCellData(outState, "editorCell");
    		SceneCreateMap.editorMap.saveBrokenData(outState, "editorBroken");
    	}
    	
    	Log.v("NEW","classID="+classID);
    }
    
    public void load(Bundle savedState)
    {
    	// A null Bundle means a fresh start, so nothing is restored and the layers are left as
    	// they are.
    	if (savedState != null)
    	{
    		Log.v("CREATE","BASE0");
        	paused = savedState.getBoolean("Paused");
        	SceneMain.curStage = savedState.getInt("curStage");
        	SceneMain.curGameFlag = savedState.getInt("curGameFlag");
        	SceneMain.highScore = savedState.getInt("highScore");
        	SceneMain.totalScore = savedState.getInt("totalScore");
        	Log.v("CREATE","BASE1");
        	SceneMain.isCreateMap = savedState.getBoolean("isCreateMap");
        	if (SceneMain.isCreateMap)
        	{
        		Log.v("CREATE","BASE2");
        		SceneCreateMap.editorMap.loadCellData(savedState, "editorCell");
        		SceneCreateMap.editorMap.loadBrokenData(savedState, "editorBroken");
        		Log.v("CREATE","BASE3");
        	}
        	// Layers are cleared after restoring so that subclass load methods can add their own
        	// layers again, as SceneCreateMap does.
        	layerManager.clear();
        	layerManager.useClipRect(false);
    	}
    }
    
    public int getStickHeight()
    {
    	// Subclasses use this to find where the play area above the joystick ends.
    	return bitJoystick.getHeight();
    }
    
    public void initGameData()
    {
    	// Subclasses call this first and then add their layers to the cleared manager.
    	layerManager.clear();
    	layerManager.useClipRect(false);
    }
}
