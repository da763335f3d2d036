/*
 * Stand-in for the banner ad SDK's AdView (an ad service, not part of this game): an empty view as
 * tall as the band the game leaves free at the top of the screen. It shows no ads.
 */
package net.youmi.android;

import android.content.Context;
import android.view.View;

import newWind.tank.game.Main;

public class AdView extends View {
	public AdView(Context context) {
		super(context);
		setMinimumHeight(Main.YOUMI_HEIGHT);
	}
}
