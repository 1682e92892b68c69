/*
 * Provides app-wide helpers built on the single activity DiabloLOL.instance: a network check, a
 * modal loading dialog that closes itself after 60 seconds, and a "network unavailable" toast. The
 * dialog and its countdown live on the one object returned by Instance(), so startLoad and
 * stopLoad only pair up when both go through it. OGWebView calls startLoad when a page starts and
 * stopLoad when it finishes, fails or times out.
 */
package com.JalroNex.Common;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.CountDownTimer;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.JalroNex.DiabloLOL.DiabloLOL;
import com.JalroNex.DiabloLOL.egame.R;

/**
 * 该类为公共类所有公用的方法都在里面
 * 
 */
public class OGPub {

	static public final boolean DEBUG = true;
	/**
	 * Only read by closeLoad, which shows its toast while this is null.
	 */
	public AlertDialog.Builder mBuilder;
	private static OGPub instance;
	private OGPub()	{}
	/**
	 * Creates the object on the first call and returns that same one afterwards, so the dialog and
	 * timer fields are shared by every caller.
	 */
	public static OGPub Instance(){

		if(instance == null){
			instance = new OGPub();
		}
		return instance;

	}
	/**
	 * Returns true only when an active network exists and reports connected; with no active
	 * network the info is null and the result is false.
	 */
	public static boolean  isNetworkAvailable(){
		ConnectivityManager conMan = (ConnectivityManager) DiabloLOL.instance.getSystemService(Context.CONNECTIVITY_SERVICE);

		NetworkInfo info = conMan.getActiveNetworkInfo(); // 获取网络的连接情况
		if (info != null && info.isConnected())
		{
		  return true;
		}
		else {
			return false;
		}      
	}

	
	Dialog aDialog;
	CountDownTimer mCountTime ;
	/**
	 * 启动loading框，等待页面加载
	 */
	public void startLoad() {
		 
		// Closes any dialog and cancels any countdown left from an earlier start, so two page
		// starts in a row leave one dialog on screen, not two.
		Instance().stopLoad();
		try {
			   LayoutInflater inflater=DiabloLOL.instance.getLayoutInflater(); 
		        View layout=inflater.inflate(R.layout.progress_dialog, DiabloLOL.instance.findViewById(R.id.progress_dialog_fl)); 
		        
		        aDialog = new Dialog(DiabloLOL.instance, R.style.MyDialog);
		        // The user cannot dismiss it with back; only stopLoad or the countdown below
		        // closes it.
		        aDialog.setCancelable(false);
		        aDialog.setContentView(layout,new LinearLayout.LayoutParams(
				        LinearLayout.LayoutParams.FILL_PARENT,
				        LinearLayout.LayoutParams.FILL_PARENT));
				aDialog.show();
				long ex_time = 60000;
		         // Interval and total are both 60000 ms, so onTick does nothing useful and
		         // onFinish closes the dialog after a minute if no stopLoad came first.
		         mCountTime = new CountDownTimer(ex_time, ex_time) {
		             public void onTick(long millisUntilFinished) {
		             }
		             public void onFinish() {
		            	 OGPub.Instance().stopLoad();
		             }
		         }.start();

		} catch (Exception e) {
			// A failure while inflating or showing is printed, and the call returns with no
			// countdown started.
			e.printStackTrace();
		}
	}

	/**
	 * 关闭loading框
	 */
	public void stopLoad() {
		try {  
			if ((aDialog != null) && aDialog.isShowing())  
				{  
					aDialog.cancel();  
				}  
				if(mCountTime !=null )
					{
						mCountTime.cancel();
						// The dialog reference is dropped together with the countdown, which
						// startLoad always sets whenever it shows a dialog.
						aDialog = null;
					}
			
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	
	
	/**
	 * 关闭页面提示不可用
	 */
	public void closeLoad() {
		// mBuilder is never set in this class, so on its own this shows the toast on every call.
		if(mBuilder == null)
		{
			Toast toast = Toast.makeText(DiabloLOL.instance, "网络不可用", Toast.LENGTH_LONG);
			toast.show();
		}
	}
}
