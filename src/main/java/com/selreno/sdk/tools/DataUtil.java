/*
 * Tests one bit of an int, counting from its highest set bit.
 */
package com.selreno.sdk.tools;

public class DataUtil {
    public static boolean isValid(int value, int index) {
		String binaryStr = Integer.toBinaryString(value);
		// Example: 4 is "100", so index 0 is true and index 2 false; negative values give 32
		// characters.
		if (binaryStr.length() > index && binaryStr.charAt(index) == '1') {
			return true;
		}
		return false;
	}

}
