/*
 * Callback pair told when a chart popup is shown and dismissed.
 */
package com.jalretra.uci.android.listener;

public abstract class ChartPopupListener {

	public abstract void onPopupShow();
	public abstract void onPopupDismiss();
}
