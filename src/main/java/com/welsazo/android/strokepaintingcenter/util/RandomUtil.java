/*
 * Decides at random whether to show an ad: with seed 5, nextInt(4) gives 0 one time in four.
 */
package com.welsazo.android.strokepaintingcenter.util;

import java.util.Random;

public class RandomUtil {
	public  static int defaultSeed = 5;
	public static boolean shouldShowAd() {
		return generateBool(defaultSeed);
	}
	
	private static boolean generateBool(int seed) {
		int ran = new Random().nextInt(seed - 1);
		return ran == 0;
	}
}
