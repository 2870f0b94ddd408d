/*
 * Callback receiving each new speed value as a float.
 */
package com.jalretra.uci.android.listener;

public interface SpeedChangeListener {

	public void onSpeedChanged(float value);
}
