package newWind.tank.game;

/** 
 * <p>Description: evaluate for debug flag</p>
 */
public final class BuildConfig {
	public static final boolean DEBUG = true;
}
