/*
 * Holds a static helper that caps an EditText's length and reports overflow.
 */
package com.lanrovio.highway.util;

import android.text.InputFilter;
import android.text.Spanned;
import android.view.View;
import android.widget.EditText;

/**
 * Small helpers for views.
 */
public class CMAndroidViewUtil {

	/**
	 * Caps the text of editText at maxLength characters. Input that would go past the cap is cut
	 * to what still fits, and onOverflow (may be null) is called with the edit text each time that
	 * happens.
	 */
	public static void editTextSetMaxLength(final EditText editText, int maxLength,
			final View.OnClickListener onOverflow) {
		// setFilters replaces any filters already on the field, so a filter set earlier is
		// dropped.
		editText.setFilters(new InputFilter[] { new InputFilter.LengthFilter(maxLength) {
			@Override
			public CharSequence filter(CharSequence source, int start, int end, Spanned dest,
					int dstart, int dend) {
				// The length filter answers null when the whole input fits.
				CharSequence result = super.filter(source, start, end, dest, dstart, dend);
				// A non-null result means the input was cut. For example, with maxLength 5 and 4
				// characters present, typing "ab" keeps only "a" and calls onOverflow.
				if (result != null && onOverflow != null) {
					onOverflow.onClick(editText);
				}
				return result;
			}
		} });
	}
}
