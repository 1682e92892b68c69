/*
 * Checks that Constants puts the given value third in its pipe-joined callback info and inside its
 * notify URL.
 */
package com.JalroNex.DiabloLOL.pay;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class ConstantsTest {

	@Test
	public void payStrings() {
		assertEquals("0|263|42|||", Constants.getCallBackInfo("42"));
		assertEquals("http://access.paygate.example/charge_open_api/validate_x.hl", Constants.getNotifyUrl("x"));
	}
}
