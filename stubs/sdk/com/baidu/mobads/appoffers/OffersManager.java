/*
 * STAND-IN for the ad offer wall's SDK (com.baidu.mobads.appoffers), which can't be had here.
 * Only the calls the app makes: it keeps the points it is given, and its offer wall is a toast.
 */
package com.baidu.mobads.appoffers;

import android.content.Context;
import android.widget.Toast;

public class OffersManager {

	private static int points = 0;

	public static int getPoints(Context context) {
		return points;
	}

	public static void addPoints(Context context, int count) {
		points += count;
	}

	public static void showOffers(Context context) {
		Toast.makeText(context, "offer wall (stand-in)", Toast.LENGTH_SHORT).show();
	}
}
