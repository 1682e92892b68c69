package cn.solrelin.android.pay.common;

/**
 * 订购完成监听器: 1 成功, 0 失败, 2 取消
 */
public interface OnPayFinishListener {
	/**
	 * The result codes match the ones ConnecThread reports to the server: 1 success, 0 failure, 2
	 * cancel.
	 */
	public void onPayFinish(int result);
}
