/*
 * Turns byte counts into a megabyte figure or a short size string ending in one of the unit
 * letters.
 */
package net.calretor.android.framework.util;

import java.math.BigDecimal;

/**
 * NumberUtil
 *
 */
public class NumberUtil {
	private static String[] units = { "B", "K", "M", "G", "T" };

	/**
	 * ConvertToMegaByte
	 *
	 * @param byteValue long
	 * @return double
	 */
	public static double ConvertToMegaByte(long byteValue) {
    	BigDecimal result = new BigDecimal((double) byteValue / 1024 / 1024);
    	// Rounding up means any nonzero count shows at least 0.001 MB.
    	result = result.setScale(3, BigDecimal.ROUND_CEILING);
    	return result.doubleValue();
	}

	public static String convertToFileSize(long size) {
		int unit_count = 0;
		int i = 0;
		// Integer division with a strict test: 1536 gives "1K", while exactly 1024 stays "1024B".
		while (size > 1024) {
			size = size / 1024;
			unit_count++;
			i++;
		}
		int convertedSize = Math.round(size * 100) / 100;
		return Integer.toString(convertedSize) + units[unit_count];
	}
}
