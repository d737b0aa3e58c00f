/*
 * Callback that receives one redemption-code result: the serial number, a numeric result code, and
 * a value string.
 */
package com.garvivik;

public interface Wedo1RedemptionCodeListener {
	boolean OnResult(String serialNum, int resCode, String resVal);
}
