/*
 * Checks the gauge order read from Preferences: by default it has 16 gauges starting with coolant
 * temperature, and no oxygen sensor is set. A reordered list written back must read back equal.
 */
package com.jalretra.uci.android.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.jalretra.uci.android.JalreTraApplication;

import java.util.ArrayList;
import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Dashboard order and oxygen sensors are kept in Preferences through ObjectSerializer. */
@RunWith(RobolectricTestRunner.class)
@Config(application = JalreTraApplication.class)
public class GaugeOrderPreferencesTest {

	@Test
	public void reorderedGaugeListIsKeptAndDefaultsApplyWhenUnset() throws Exception {
		ArrayList<String> order = Preferences.getGaugeOrderList();
		assertEquals(16, order.size());
		assertEquals(Constants.COLLENT_TEMP, order.get(0));
		assertNull(Preferences.getOxyGenSensor());

		// as a drop in Settings > Dashboard moves a gauge to the top
		Collections.swap(order, 0, 3);
		Preferences.setGaugeOrderList(order);

		assertEquals(order, Preferences.getGaugeOrderList());
		// Swapping positions 0 and 3 brings ENGINE_RPM to the front, so it sits fourth in the
		// default order.
		assertEquals(Constants.ENGINE_RPM, Preferences.getGaugeOrderList().get(0));
	}
}
