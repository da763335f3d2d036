/*
 * Declares one method, tick(), for objects driven by repeated calls.
 */
package newWind.tank.common;

public interface Actor {
	 void tick();
}
