/*
 * Declares two no-argument callbacks that an implementing class receives from its caller.
 */
package com.lanrovio.highway.interfaces;

public interface OnHighwayServiceListener {
	public void OnRestaurantListener();
	public void OnGasListener();
}
