package fr.sylatro.utils;

import android.content.Context;
import android.util.TypedValue;

public class PIUtils
{
	/**
	 * Converts a value in dp to pixels for the screen's density.
	 */
	public static int getValueInDP(Context context, int value)
	{
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, context.getResources().getDisplayMetrics());
	}
}
