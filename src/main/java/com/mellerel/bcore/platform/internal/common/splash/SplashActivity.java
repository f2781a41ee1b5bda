/*
 * Full-screen activity that shows a sequence of logo images from the app's assets and then closes
 * itself. SplashLogoRunnable drives the sequence: it reads and advances count, sets the image on
 * contentView and reposts itself through mHandler. finish() clears mHandler so no queued step runs
 * after the activity closes.
 */
package com.mellerel.bcore.platform.internal.common.splash;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;

import com.mellerel.bcore.platform.internal.common.screenutil.NotchScreenManager;
import com.elvano.bcore.base.BCoreLog;

public class SplashActivity extends Activity {

	Handler mHandler;
	ImageView contentView;
	private boolean isfirst = true;
	/**
	 * One runnable per activity instance, sharing this activity's count, contentView and mHandler.
	 */
	private	Runnable runnable = new SplashLogoRunnable(this);

	/**
	 * Index of the next image to show: 0 loads "sdk_logo.png" and n loads "sdk_logo" + n + ".png".
	 * Only the runnable advances it.
	 */
	int count = 0;
	/**
	 * 显示闪屏
	 */
	public static void showClass(Activity act){
		Intent intent = new Intent(act, SplashActivity.class);
		act.startActivity(intent);
	}

	private void startGameActivity()
	{
        try {
            Intent intent = new Intent();
            intent.setClass(this, Class.forName("org.cocos2dx.lua.AppActivity"));
            intent.setPackage(this.getPackageName());
            startActivity(intent);
        } catch (Throwable e) {
			e.printStackTrace();
		}
	}

	@Override
	public void finish()  {
		super.finish();
		overridePendingTransition(0, 0);
		if (mHandler != null) {
			// Drops every pending post of the logo runnable, which would otherwise keep
			// rescheduling itself after the activity is gone.
			mHandler.removeCallbacksAndMessages(null);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		BCoreLog.d("onCreate: splash_onCreate");
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN , WindowManager.LayoutParams.FLAG_FULLSCREEN );
		contentView = new ImageView(this);
		contentView.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.MATCH_PARENT));
		contentView.setBackgroundColor(Color.TRANSPARENT);
		contentView.setScaleType(ScaleType.CENTER_CROP);

		this.setContentView(contentView);
		overridePendingTransition(0, 0);
		NotchScreenManager.getInstance().setDisplayInNotch(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Starts the image loop only on the first resume, so later resumes do not start a second
		// chain of posts. The handler is created here, before the first post, because the runnable
		// uses mHandler to reschedule.
		if (isfirst) {
			isfirst = false;
			mHandler = new Handler();
			BCoreLog.d("onResume: splash_onResume");
			 mHandler.postDelayed(runnable, 0);
		}

	}

}
