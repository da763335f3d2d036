/*
 * Sets up a full-screen window with an ad banner over the game, sound, the vibrator and a
 * GameView, then ties the view to the activity lifecycle. Window focus starts and stops the render
 * thread. onStop ends the scene unless the activity is being recreated, and onDestroy clears the
 * current scene and waits for the render thread before releasing sound. Scene state crosses
 * recreation through the Bundle: onSaveInstanceState asks the current scene to save, and load
 * picks the scene by its id and lets it restore. The back key asks for confirmation before
 * finishing.
 */
package newWind.tank.game;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.AlertDialog.Builder;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;
import android.content.res.AssetManager;
import android.os.Bundle;
import android.os.PowerManager;
import android.os.Vibrator;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;

import net.youmi.android.AdManager;
import net.youmi.android.AdView;

import newWind.tank.common.SceneCountScore;
import newWind.tank.common.SceneCreateMap;
import newWind.tank.common.SceneGameOver;
import newWind.tank.common.SceneHiscore;
import newWind.tank.common.SceneMain;
import newWind.tank.common.SceneStage;
import newWind.tank.common.SceneStartMenu;
import newWind.tank.common.SoundUtil;

public class Main extends Activity {
	public static Vibrator vibrator;

	GameView gameView;
	/**
	 * Static reference to the running activity for code outside it; it is replaced on each
	 * onCreate.
	 */
	public static Main thisAct;
	public static AssetManager assetManager;
	static boolean IsTest = false;
	/** 屏幕尺寸 */
	public static int sw = 0;	//wide width
	/**
	 * Both values are refreshed each time onCreate runs.
	 */
	public static int sh = 0;	//wide height

	public static int YOUMI_HEIGHT = 75;
	private PowerManager.WakeLock wakeLock = null;

	/* (non-Javadoc)
	 * @see android.app.Activity#onCreate(android.os.Bundle)
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AdManager.init(this, "YOUR_APP_ID", "YOUR_APP_SECRET", 30, false);
		thisAct = this;
		SoundUtil.initSound();
		assetManager = this.getAssets();
		
		// setup fullscreen
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		// get screen size
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		sw = dm.widthPixels;
		sh = dm.heightPixels;


		// The GameView constructor builds every scene and selects the start menu, so load below
		// can only override that choice afterwards.
		gameView = new GameView(this);
		setContentView(gameView);
		AdView adView = new AdView(this);
			FrameLayout.LayoutParams parms = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.FILL_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
			parms.gravity = Gravity.LEFT | Gravity.TOP;
			// addContentView lays the banner over the game view at the top left instead of
			// replacing it.
			addContentView(adView, parms);
		// Runs after the game view exists because, when a Bundle is present, it replaces the start
		// menu with the saved scene.
		load(savedInstanceState);

		// 摇动的初始

		vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
		
	}
	/* (non-Javadoc)
	 * @see android.app.Activity#onDestroy()
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Clears run and leaves the scene, so that the render loop ends the scene and exits before
		// a new activity sets up its scenes.
		gameView.pause();
		GameView.currentScene = null;
		try {
			// The UI thread blocks here until the scene's loop returns; any exception is printed
			// rather than rethrown.
			GameView.mainThread.join();
		} catch (Exception e) {
			e.printStackTrace();
		}
		gameView = null;
		// Released after the join, when the render loop is no longer running.
		SoundUtil.releaseSound();
		LogF();
	}

	/* (non-Javadoc)
	 * @see android.app.Activity#onPause()
	 */

	@Override
	protected void onPause() {
		super.onPause();
		// Stops the render loop on every onPause; it restarts only when onWindowFocusChanged sees
		// focus again.
		gameView.pause();
		if (wakeLock!= null && wakeLock.isHeld()  ){
			wakeLock.release();
		}
		LogF();
	}

	/* (non-Javadoc)
	 * @see android.app.Activity#onRestart()
	 */
	@Override
	protected void onRestart() {
		super.onRestart();
		LogF();
	}

	/* (non-Javadoc)
	 * @see android.app.Activity#onResume()
	 */
	
	@Override
	protected void onResume() {
		super.onResume();
		if (!IsTest && wakeLock != null && !wakeLock.isHeld()) {
			wakeLock.acquire();
		}
		LogF();
	}

	/* (non-Javadoc)
	 * @see android.app.Activity#onStart()
	 */
	@Override
	protected void onStart() {
		super.onStart();
		LogF();
	}

	/* (non-Javadoc)
	 * @see android.app.Activity#onStop()
	 */

	@Override
	protected void onStop() {
		super.onStop();
		// Stops any vibration still running when the activity leaves the screen.
		vibrator.cancel();
		// When Android recreates the activity it saves the state after onStop: the scene ends in
		// onDestroy then.
		if (!isChangingConfigurations())
			gameView.stop();
		Log.v("STOP", "stop");
	}

	/* (non-Javadoc)
	 * @see android.app.Activity#onWindowFocusChanged(boolean)
	 */
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		// The render thread follows window focus rather than onResume or onPause; focus gain starts
		// one only when none is running.
		if (hasWindowFocus()) {
			gameView.resume();
		} else {
			gameView.pause();
		}
		LogF();
	}

	/* (non-Javadoc)
	 * @see android.app.Activity#onSaveInstanceState(android.os.Bundle)
	 */
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// load later reads a "SceneID" int from this bundle to pick the scene, so the scene's save
		// must supply it.
		if (GameView.currentScene != null) {
			GameView.currentScene.save(outState);
		}
		LogF();
	}

	public static void LogF() {
		// Index 3 of the current stack trace is taken as the method that called LogF, and its
		// class and method names are logged under GameView.tag.
		Log.v(GameView.tag, Thread.currentThread().getStackTrace()[3].getClassName() + ": " + Thread.currentThread().getStackTrace()[3].getMethodName());
	}

	private void load(Bundle savedInstanceState) {
		if (savedInstanceState == null)
			return;
		
		// getInt returns 0 when the key is absent, which selects the start menu; an id outside the
		// cases leaves the current scene unchanged.
		int classId = savedInstanceState.getInt("SceneID");
		Log.v("STAGE", "classId=" + classId);
		switch (classId) {
		case GameView.SCENE_STARTMENU_CLASSID:
			if (GameView.sceneStartMenu == null) {
				GameView.sceneStartMenu = new SceneStartMenu();
			}
			// The null checks rebuild a scene only if its static field was cleared, and
			// ResumeScene skips initGameData so the state comes from load below instead of a
			// reset.
			GameView.ResumeScene(GameView.sceneStartMenu);
			break;
		case GameView.SCENE_STAGE_CLASSID:
			if (GameView.sceneStage == null) {
				GameView.sceneStage = new SceneStage();
			}
			GameView.ResumeScene(GameView.sceneStage);
			break;
		case GameView.SCENE_MAIN_CLASSID:
			if (GameView.sceneMain == null) {
				GameView.sceneMain = new SceneMain();
			}
			GameView.ResumeScene(GameView.sceneMain);
			break;
		case GameView.SCENE_COUNTSCORE_CLASSID:
			if (GameView.sceneCountScore == null) {
				GameView.sceneCountScore = new SceneCountScore();
			}
			GameView.ResumeScene(GameView.sceneCountScore);
			break;
		case GameView.SCENE_GAMEOVER_CLASSID:
			if (GameView.sceneGameOver == null) {
				GameView.sceneGameOver = new SceneGameOver();
			}
			GameView.ResumeScene(GameView.sceneGameOver);
			break;
		case GameView.SCENE_HISCORE_CLASSID:
			if (GameView.sceneHiscore == null) {
				GameView.sceneHiscore = new SceneHiscore();
			}
			GameView.ResumeScene(GameView.sceneHiscore);
			break;
		case GameView.SCENE_CREATEMAP_CLASSID:
			if (GameView.sceneCreateMap == null) {
				GameView.sceneCreateMap = new SceneCreateMap();
			}
			GameView.ResumeScene(GameView.sceneCreateMap);
			break;
		}
		// currentScene is never null here, because either a case set it or the constructor's start
		// menu remains, so the chosen scene restores its fields from the bundle that
		// onSaveInstanceState filled.
		GameView.currentScene.load(savedInstanceState);
	}
	/**
	 * for :return 退出按钮效果
	 *
	 */
	protected void dialog() {
		Builder builder = new AlertDialog.Builder(this);
		builder.setMessage("确认要退出游戏吗？");
		builder.setTitle("提示");
		builder.setPositiveButton("确认", new OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				// finish leads through onPause, onStop and onDestroy, which end the scene and join
				// the render thread.
				finish();
			}
		});
		builder.setNegativeButton("取消", new OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		builder.create().show();
	}
	public void aboutDialog() {
		LayoutInflater inflater = getLayoutInflater();
		View layout = inflater.inflate(R.layout.about, (ViewGroup) findViewById(R.id.aboutdlg));
		new AlertDialog.Builder(this).setTitle("关于游戏").setView(layout).setPositiveButton("确定", null).show();
	}

	/* (non-Javadoc)
	 * @see android.app.Activity#onKeyDown(int, android.view.KeyEvent)
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Reached only for keys the focused GameView's scene did not consume. super is never
		// called, so the back key only opens the dialog, and the repeat-count check keeps a held
		// key from opening it again.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {

			dialog();
		}
		return false;
	}
}
