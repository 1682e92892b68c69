/*
 * Builds a share panel with one button for each sharing app that is installed from TWITTER_PKG,
 * WEIBO_PKG and FACEBOOK_PKG. A tap sends an ACTION_SEND intent aimed directly at that app's
 * matching activity. isNeedShow must run before any button works: it reveals and wires each
 * installed app's button, asks the host DiabloLOL activity's handler for a screenshot, and sets
 * the static picture path that the buttons and recycleSnapshot read. Every share tap and the
 * cancel button end in closeMySelf, which only notifies the registered OnShareOperListener;
 * actually hiding the panel is up to that listener or hide().
 */
package com.JalroNex.DiabloLOL;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.JalroNex.DiabloLOL.egame.R;

import java.io.File;
import java.util.List;

public class ShareLayout extends RelativeLayout {
	/**
	 * Package names passed to Commons.isHasPackage and used to pick the target activity;
	 * WEIXIN_PKG is used only by shareToTimeLine.
	 */
	public static final String WEIXIN_PKG = "com.tencent.mm";
    public static final String FACEBOOK_PKG = "com.facebook.katana";
    public static final String WEIBO_PKG = "com.sina.weibo";
    public static final String TWITTER_PKG = "com.twitter.android";
	/**
	 * Container that startInAnim animates; initView looks it up, so it stays null until
	 * share_layout has been inflated.
	 */
	private LinearLayout mAnimLayout;

	/**
	 * The panel asks its owner to close through this callback, after a share tap or cancel.
	 */
	public static interface OnShareOperListener {
		public void onClose();// 关闭分享页面
	}

	private OnShareOperListener mOnOperListener = null;
	/**
	 * Static, so every ShareLayout instance and recycleSnapshot share it; isNeedShow sets it only
	 * when at least one app is found.
	 */
	private static String mPicPath = "";
	/**
	 * Text to share; when it is empty, the share buttons fall back to the main_share_content
	 * string.
	 */
	private String mSpecialContent = "";

	public void setSpecialContent(String content) {
		mSpecialContent = content;
	}

	/**
	 * Checks the three packages in turn and, for each one installed, shows its button and attaches
	 * a handler that shares and then closes. It returns true if any package was found, and only in
	 * that case requests the screenshot and sets mPicPath. The click handlers read mPicPath and
	 * mSpecialContent when tapped, not when attached, so later changes still apply. Calling it
	 * again replaces the listeners and sends another screenshot request.
	 */
	public boolean isNeedShow(View snapView) {
		Context ctx = mContext;
		boolean needShow = false;
		if (Commons.isHasPackage(ctx, TWITTER_PKG)) {
		    needShow = true;
			ImageView twitterView = findViewById(R.id.btn_twitter);
			twitterView.setVisibility(View.VISIBLE);
			twitterView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					invokeShareApp(mContext, TWITTER_PKG, mContext.getString(R.string.share_title), TextUtils.isEmpty(mSpecialContent) ? mContext.getString(R.string.main_share_content) : mSpecialContent, mPicPath);
					closeMySelf();
				}
			});
		}
		if (Commons.isHasPackage(ctx, WEIBO_PKG)) {
		    needShow = true;
			View weiboView = findViewById(R.id.btn_weibo);
			weiboView.setVisibility(View.VISIBLE);
			weiboView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					shareAppJustForSina(mContext, mContext.getString(R.string.share_title), TextUtils.isEmpty(mSpecialContent) ? mContext.getString(R.string.main_share_content) : mSpecialContent, Uri.parse("file://" + mPicPath));
					closeMySelf();
				}
			});
		}
		if (Commons.isHasPackage(ctx, FACEBOOK_PKG)) {
			needShow = true;
			View facebookView = findViewById(R.id.btn_facebook);
			facebookView.setVisibility(View.VISIBLE);
			facebookView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					invokeShareApp(mContext, FACEBOOK_PKG, mContext.getString(R.string.share_title), TextUtils.isEmpty(mSpecialContent) ? mContext.getString(R.string.main_share_content) : mSpecialContent, mPicPath);
					closeMySelf();
				}
			});
		}
		if (needShow) {
			// ask the game to take the screenshot that gets shared
			((DiabloLOL)mContext).aHandler.sendEmptyMessage(450);
			mPicPath = "/sdcard/diabloLOLshare.png";
		}
		return needShow;
	}

	private static String getSnapPath() {
		return CameraUtils.getShareSnapPath(1001);
	}
	
	/**
	 * Static, so it can be called after the panel is gone; it deletes whatever file the last
	 * isNeedShow call pointed mPicPath at.
	 */
	public static void recycleSnapshot() {
		File file = new File(mPicPath);
		if (file.exists()) {
			file.delete();
		}
	}

	/**
	 * Only the one-argument constructor calls this, so a panel inflated from XML appears without
	 * the slide-in animation.
	 */
	private void startInAnim() {
		Animation animation = AnimationUtils.loadAnimation(mContext, R.anim.share_menu_in);
		mAnimLayout.startAnimation(animation);
	}

	/**
	 * Must run after inflation because it looks up children of share_layout; cancel does nothing
	 * beyond notifying the listener.
	 */
	private void initView() {
		mAnimLayout = findViewById(R.id.share_content_layout);

		findViewById(R.id.tv_cancel).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				closeMySelf();
			}
		});
	}

	/**
	 * With no listener set, this is a no-op and the panel stays on screen.
	 */
	private void closeMySelf() {
		if (mOnOperListener != null) {
			mOnOperListener.onClose();
		}
	}

	public void setOnOperListener(OnShareOperListener l) {
		this.mOnOperListener = l;
	}

	private Context mContext;

	/**
	 * Inflates share_layout into this view before initView, since initView and startInAnim need
	 * the inflated children.
	 */
	public ShareLayout(Context context) {
		super(context, null);
		mContext = context;
		LayoutInflater.from(mContext).inflate(R.layout.share_layout, this);
		initView();
		startInAnim();
	}

	public ShareLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		LayoutInflater.from(mContext).inflate(R.layout.share_layout, this);
		initView();
	}

	/**
	 * Uses AbsListView.LayoutParams, which suits a parent that is a list such as a list header; if
	 * the panel is already visible, the params are not reset.
	 */
	public void show() {
		if (getVisibility() != View.VISIBLE) {
			setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT));
			setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Collapses the height to 1 pixel as well as setting the panel to GONE; if it is already GONE,
	 * it does nothing.
	 */
	public void hide() {
		if (getVisibility() != View.GONE) {
			setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, 1));
			setVisibility(View.GONE);
		}
	}

	public static boolean shareAppJustForSina(Context mContext, String shareTitle, String shareContent, Uri imgUri) {
		boolean status = false;
		if (null == mContext) {
			return status;
		}
		boolean hasUri = false;
		if (imgUri != null) {
			if (!TextUtils.isEmpty(imgUri.toString())) {
				hasUri = true;
			}
		}
		try {
		    PackageManager pm = mContext.getPackageManager();
		    // The launch intent itself is never started; it only serves as a check that the
		    // package is installed.
		    Intent ai = pm.getLaunchIntentForPackage(WEIBO_PKG);
			if (ai != null) {
				Intent share_intent = new Intent(Intent.ACTION_SEND);// 设置分享行为
				if (hasUri) {
					share_intent.setType("image/*"); // 设置分享内容的类型
				} else {
					share_intent.setType("text/plain");
				}
				List<ResolveInfo> resInfo = pm.queryIntentActivities(share_intent, PackageManager.MATCH_DEFAULT_ONLY);
				ResolveInfo info = null;
				// Takes the first resolved activity belonging to the package, comparing package
				// names without regard to case.
				for (ResolveInfo tmp : resInfo) {
					if (tmp.activityInfo.packageName.equalsIgnoreCase(WEIBO_PKG)) {
						info = tmp;
						break;
					}
				}
				if (info != null) {
					ComponentName comp = new ComponentName(info.activityInfo.packageName, info.activityInfo.name);
					share_intent.setComponent(comp);
					share_intent.putExtra(Intent.EXTRA_SUBJECT, shareTitle);// 添加分享标题
					share_intent.putExtra(Intent.EXTRA_TEXT, shareContent);// 添加分享内容
					// FLAG_ACTIVITY_NEW_TASK lets the start succeed even when the context is not
					// an Activity.
					share_intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
					if (hasUri) {
						share_intent.putExtra(Intent.EXTRA_STREAM, imgUri);
					}
					Commons.startActivity(mContext, share_intent);
					status = true;
					return status;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return status;
	}

	/**
	 * Sends the picture straight to a fixed activity inside WEIXIN_PKG without resolving it first,
	 * and does nothing when Commons.checkFile returns null for picPath.
	 */
	public static void shareToTimeLine(Context ctx, String picPath, String content) {
		File tmpf = Commons.checkFile(picPath);
		if (tmpf != null) {
			Intent intent = new Intent();
			ComponentName comp = new ComponentName(WEIXIN_PKG,"com.tencent.mm.ui.tools.ShareToTimeLineUI");
			intent.setComponent(comp);
			intent.setAction(Intent.ACTION_SEND);
			intent.setType("image/*");
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
					| Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
			intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(tmpf));
			intent.putExtra(Intent.EXTRA_TEXT, content);
			Commons.startActivity(ctx, intent);
		}

	}

	/**
	 * Follows the same flow as shareAppJustForSina for any package, except that the image is
	 * attached only when Commons.checkFile returns a File. For example, FACEBOOK_PKG with a
	 * missing picture resolves text/plain send activities and picks the first one from that
	 * package, sending only the title and text.
	 */
	public static boolean invokeShareApp(Context context, String pkgName, String shareTitle, String shareContent, String picPath) {
		boolean status = false;
		boolean hasPic = false;
		if (null == context || null == pkgName) {
			return status;
		}
		File tmpf = Commons.checkFile(picPath);
		try {
			if (tmpf != null) {
				hasPic = true;
			}
			PackageManager pm = context.getPackageManager();
			Intent ai = pm.getLaunchIntentForPackage(pkgName);
			if (ai != null) {
				Intent share_intent = new Intent(Intent.ACTION_SEND);// 设置分享行为
				if (hasPic) {
					share_intent.setType("image/*");// 设置分享内容的类型
				} else {
					share_intent.setType("text/plain");
				}
				List<ResolveInfo> resInfo = pm.queryIntentActivities(share_intent, PackageManager.MATCH_DEFAULT_ONLY);
				ResolveInfo info = null;
				for (ResolveInfo tmp : resInfo) {
					if (tmp.activityInfo.packageName.equalsIgnoreCase(pkgName)) {
						info = tmp;
						break;
					}
				}
				if (info != null) {
					ComponentName comp = new ComponentName(info.activityInfo.packageName, info.activityInfo.name);
					share_intent.setComponent(comp);
					share_intent.putExtra(Intent.EXTRA_SUBJECT, shareTitle);// 添加分享标题
					share_intent.putExtra(Intent.EXTRA_TEXT, shareContent);// 添加分享内容
					share_intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
					if (hasPic) {
						// The Uri is built from the raw picPath string, not from the File that
						// checkFile returned.
						share_intent.putExtra(Intent.EXTRA_STREAM, Uri.parse("file://" + picPath));
					}
					Commons.startActivity(context, share_intent);
					status = true;
					return status;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return status;
	}
}
