/*
 * Reads the configuration's locale once in the constructor and uses it for every pie value, so
 * this instance does not see a language change made after that.
 */
package com.dalvanix.extentions.views;

import android.content.Context;

import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.formatter.IValueFormatter;
import com.github.mikephil.charting.utils.ViewPortHandler;

import java.util.Locale;

/**
 * Writes a pie slice's value as a percent with one decimal, in the app's language, the same way
 * the dashboard writes its centre text.
 */
public class ChartValueFormatter implements IValueFormatter {

	/**
	 * Locale of the app's current language
	 */
	private Locale locale;

	public ChartValueFormatter(Context context) {
		locale = context.getResources().getConfiguration().locale;
	}

	@Override
	public String getFormattedValue(float value, Entry entry, int dataSetIndex, ViewPortHandler viewPortHandler) {
		// Rounds to one decimal, so 33.333 gives "33.3%"; the locale picks the decimal mark and
		// the digits.
		return String.format(locale, "%.1f", value) + "%";
	}
}
