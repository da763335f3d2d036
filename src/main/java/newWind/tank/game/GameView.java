/*
 * Hosts the game on a SurfaceView and runs a loop that repeatedly hands the surface holder to the
 * current scene's main method. One instance of each scene lives in a static field. setCurrentScene
 * switches scenes and runs initGameData, while ResumeScene switches without it for a restored
 * scene. Key and touch events go to the current scene, and resume and pause start and stop the
 * render thread through the volatile run flag. The high score is read from and written to the
 * "data" preferences.
 */
package newWind.tank.game;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import newWind.tank.common.SceneBase;
import newWind.tank.common.SceneCountScore;
import newWind.tank.common.SceneCreateMap;
import newWind.tank.common.SceneGameOver;
import newWind.tank.common.SceneHiscore;
import newWind.tank.common.SceneMain;
import newWind.tank.common.SceneStage;
import newWind.tank.common.SceneStartMenu;

public class GameView extends SurfaceView implements SurfaceHolder.Callback, Runnable {

	/**
	 * Scene ids; Main.load reads one from the saved state under "SceneID" and maps it back to its
	 * scene.
	 */
	public static final int SCENE_STARTMENU_CLASSID = 0;
	public static final int SCENE_STAGE_CLASSID = 1;
	public static final int SCENE_MAIN_CLASSID = 2;
	public static final int SCENE_COUNTSCORE_CLASSID = 3;
	public static final int SCENE_GAMEOVER_CLASSID = 4;
	public static final int SCENE_HISCORE_CLASSID = 5;
	public static final int SCENE_CREATEMAP_CLASSID = 6;
	public static final String tag = "WRS";

	/**
	 * Read by the render loop on each pass; Main.onDestroy sets it to null so the loop breaks.
	 */
	public static SceneBase currentScene = null;
	SurfaceHolder surfaceHolder;
	public static Context context;
	public static Thread mainThread;
	public static Resources res;

	public static SceneStartMenu sceneStartMenu = null;
	public static SceneStage sceneStage = null;
	public static SceneMain sceneMain = null;
	public static SceneCountScore sceneCountScore = null;
	public static SceneGameOver sceneGameOver = null;
	public static SceneHiscore sceneHiscore = null;
	public static SceneCreateMap sceneCreateMap = null;
	

	/**
	 * Volatile so the render thread sees a change made on the UI thread by pause or
	 * surfaceDestroyed and leaves its loop.
	 */
	volatile boolean run;
	private Thread renderThread;

	/**
	 * for :构造函数
	 *
	 * @param context
	 */
	public GameView(Context context) {
		super(context);
		GameView.context = context;
		surfaceHolder = this.getHolder();
		surfaceHolder.addCallback(this);
		surfaceHolder.setKeepScreenOn(true);
		res = context.getResources();
		// The scenes are built before readHiscore and the defaults below, and the start menu is
		// selected last, so its initGameData runs after those values are set.
		sceneStartMenu = new SceneStartMenu();
		sceneStage = new SceneStage();
		sceneMain = new SceneMain();
		sceneCountScore = new SceneCountScore();
		sceneGameOver = new SceneGameOver();
		sceneHiscore = new SceneHiscore();
		sceneCreateMap = new SceneCreateMap();

		readHiscore();

		// default value
		SceneMain.curPlayerNum = SceneMain.DEFAULT_PLAYER_NUM;
		SceneMain.isCreateMap = false;

		setCurrentScene(sceneStartMenu);

		this.setFocusable(true);
	}

	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
		Main.LogF();
	}

	public void surfaceCreated(SurfaceHolder holder) {
		Main.LogF();
	}

	public void surfaceDestroyed(SurfaceHolder holder) {
		run = false;
		Main.LogF();
	}

	public void run() {
		// Each main call draws through surfaceHolder; run and currentScene are re-checked only
		// when it returns, and a null scene ends the thread.
		while (run) {
			if (currentScene != null) {
				currentScene.main(surfaceHolder);
			} else
				break;
		}
	}

	/**
	 * for 场景切换
	 *
	 * @param scene
	 */
	public static void setCurrentScene(SceneBase scene) {
		// initGameData runs on every switch, so the scene starts fresh; scene must not be null.
		currentScene = scene;
		currentScene.initGameData();
	}

	/**
	 * for 场景切换
	 *
	 * @param scene
	 */
	public static void ResumeScene(SceneBase scene) {
		// Unlike setCurrentScene, this skips initGameData and leaves the scene's state for its
		// load method to restore.
		currentScene = scene;
	}

	public void resume() {
		if (currentScene != null) {
			currentScene.resume();
		}
		run = true;
		// One render thread per view: the one that pause left in the scene's loop goes on, and a
		// new one starts only when it has ended.
		if (renderThread == null || !renderThread.isAlive()) {
			renderThread = new Thread(this);
			renderThread.setPriority(Thread.MAX_PRIORITY);
			renderThread.start();
		}
		// Main.onDestroy joins this thread to wait for the loop to end.
		mainThread = renderThread;
	}

	public void pause() {
		if (currentScene != null) {
			currentScene.pause();
		}
		run = false;
	}

	public void stop() {
		if (currentScene != null) {
			currentScene.terminate();
		}
	}

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (currentScene != null) {
			return currentScene.onKeyDown(keyCode, event);
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	public boolean onKeyMultiple(int keyCode, int repeatCount, KeyEvent event) {
		if (currentScene != null) {
			// The scene's result is dropped here and in onKeyUp, and the view's default result is
			// returned instead, whereas onKeyDown and onTouchEvent return the scene's own answer.
			currentScene.onKeyMultiple(keyCode, repeatCount, event);
		}
		return super.onKeyMultiple(keyCode, repeatCount, event);
	}

	public boolean onKeyLongPress(int keyCode, KeyEvent event) {
		return super.onKeyLongPress(keyCode, event);
	}

	public boolean onKeyUp(int keyCode, KeyEvent event) {
		if (currentScene != null) {
			currentScene.onKeyUp(keyCode, event);
		}
		return super.onKeyUp(keyCode, event);
	}

	public boolean onTouchEvent(MotionEvent e) {
		if (currentScene != null) {
			return currentScene.onTouchEvent(e);
		} else {
			return super.onTouchEvent(e);
		}
	}

	/**
	 * Static so scenes can store a new high score without a view reference; it relies on context
	 * having been set by the constructor.
	 */
	public static void writeHiscore() {
		// The "highScore" key must match readHiscore.
		SharedPreferences sharedata = GameView.context.getSharedPreferences("data", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sharedata.edit();
		try {
			editor.putInt("highScore", SceneMain.highScore);
            editor.commit();
        } catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * <p>Title: readHiscore </p>
	 * <p>Description: 从SharedPreferences读取最高分，默认20000 </p>
	 */
	private void readHiscore() {
		SharedPreferences sharedata = context.getSharedPreferences("data", Context.MODE_PRIVATE);
		SceneMain.highScore = sharedata.getInt("highScore", 20000);
	}
}
