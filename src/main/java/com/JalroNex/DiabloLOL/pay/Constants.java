/*
 * Builds pay-callback strings and notify URLs from a fixed channel id and gateway address.
 */
package com.JalroNex.DiabloLOL.pay;

public class Constants {
	public static final String TAG = "MicroMsg.SDKSample.WXPayEntryActivity";

	private static final int channelId = 263;
	private static final String accessDomain = "http://access.paygate.example";
	private static final String chargeOpenApiUrl = accessDomain + "/charge_open_api";

	/**
	 * Joins the fields with bars, so uid "42" gives "0|263|42|||", with three empty trailing
	 * fields.
	 */
	public static String getCallBackInfo(String uid) {
		return "0" + '|' +
				channelId + '|' +  //半角竖线
				uid + "|||"; //半角竖线
	}

	/**
	 * Channel "abc" yields chargeOpenApiUrl plus "/validate_abc.hl".
	 */
	public static String getNotifyUrl(String channel) {
		return chargeOpenApiUrl + String.format("/validate_%s.hl", channel);
	}
}
