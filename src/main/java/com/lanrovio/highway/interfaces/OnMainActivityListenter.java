/*
 * Declares one callback that passes a single boolean flag to its implementer.
 */
package com.lanrovio.highway.interfaces;

public interface OnMainActivityListenter {
	public void onUserFagment(boolean sign);
}
