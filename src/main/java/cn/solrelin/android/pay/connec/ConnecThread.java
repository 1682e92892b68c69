/*
 * Reports one payment result to the game server on its own thread. The constructor formats every
 * value into a GET URL, and run sends it once and logs either the HTTP status code or the
 * exception.
 */
package cn.solrelin.android.pay.connec;

import android.content.Context;

import cn.solrelin.android.pay.util.PayLog;

import java.net.URLEncoder;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

/**
 * 把支付结果上报给游戏服务器
 */
public class ConnecThread extends Thread {

	private static final String URL_PAY_REPORT = "http://api.game-host.example/stickman/api/v1/report/pay"
			+ "?company=%d&proid=%d&univalent=%d&count=%d&result=%d&tongjimsg=%s";

	private final String sURL;

	/**
	 * @param company
	 *            计费公司ID
	 * @param proid
	 *            计费项ID
	 * @param univalent
	 *            商品价格
	 * @param count
	 *            数量
	 * @param result
	 *            1 成功, 0 失败, 2 取消
	 * @param tongjimsg
	 *            统计用的唯一标识
	 */
	public ConnecThread(Context context, int company, int proid, int univalent, int count, int result,
			String tongjimsg) {
		// A null tongjimsg is reported as an empty value. The text is URL-encoded so spaces and
		// symbols stay inside the parameter, e.g. "o 1" becomes "o+1".
		sURL = String.format(URL_PAY_REPORT, company, proid, univalent, count, result,
				URLEncoder.encode(tongjimsg == null ? "" : tongjimsg));
	}

	@Override
	public void run() {
		HttpGet get = new HttpGet(sURL);
		try {
			HttpResponse response = new DefaultHttpClient().execute(get);
			PayLog.e("pay report " + response.getStatusLine().getStatusCode());
		} catch (Exception e) {
			PayLog.e("pay report failed " + e);
		} finally {
			// abort runs after both success and failure, so the request is never left open.
			get.abort();
		}
	}
}
