/*
 * Shows a splash image over a running activity in one of three ways, chosen by a cached "splash
 * model" setting. Model "1" launches SplashActivity, model "2" lays an ImageView over the
 * activity's content, and any other value shows the image in a full-screen Toast. On API 24 and 25
 * that last path instead inserts the image into the window's content root through reflection. The
 * in-activity paths first try an asset named for the screen's aspect ratio by calLogo and fall
 * back to the caller's path.
 */
package com.mellerel.bcore.platform.internal.common.tools;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Handler;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.mellerel.bcore.platform.internal.common.screenutil.NotchScreenManager;
import com.mellerel.bcore.platform.internal.common.splash.SplashActivity;
import com.mellerel.bcore.platform.internal.common.toast.ToastCompat;
import com.mellerel.framework.constant.PreferenceTools;
import com.elvano.bcore.base.BCoreLog;
import com.elvano.bcore.utils.AppUtils;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;

import org.json.JSONObject;

public class PlatformUtils {
	
	
	/**
	 * 根据屏幕宽高比获取闪屏图文件名
	 * @param activity
	 * @return
	 */
	private static String calLogo(Activity activity ){
		// An empty result tells callers to skip the ratio-specific image and use their fallback
		// path.
		String path = "";
		try{
			DisplayMetrics dpm = new DisplayMetrics();
			activity.getWindowManager().getDefaultDisplay().getRealMetrics(dpm);
			int h = dpm.heightPixels;
			int w = dpm.widthPixels;
			//横屏judge
			float ratio;
			String temp = "sdk_logo_";
			// The ratio is always long side over short side, so it is at least 1, and the prefix
			// records the orientation.
			if (w > h) {
				ratio = (float) w / h;
				temp += "l_";
			} else {
				ratio = (float) h / w;
				temp += "p_";
			}
			// Example: a 1080x2340 portrait screen gives 2340/1080 ≈ 2.167, which falls in [2.16,
			// 2.22) and yields "sdk_logo_p_2340.png". A 1920x1080 landscape screen gives ≈ 1.78
			// and yields "sdk_logo_l_1920.png". Ratios below 1.7 also fall back to 1920.
			if (ratio >= 1.7f && ratio < 2.0f) {
				temp += "1920";
			} else if (ratio >= 2.0f && ratio < 2.07) {
				temp += "2160";
			} else if (ratio >= 2.07 && ratio < 2.11) {
				temp += "2244";
			} else if (ratio >= 2.11 && ratio < 2.13) {
				temp += "2280";
			} else if (ratio >= 2.13 && ratio < 2.16) {
				temp += "2310";
			} else if (ratio >= 2.16 && ratio < 2.22) {
				temp += "2340";
			} else if (ratio >= 2.22) {
				temp += "2400";
			}else{
				temp += "1920";
			}
			path = temp +".png";
		}catch(Throwable e){
			path = "";
		}
		return path;
	}

	/**
	 * Returns the preference value when it is non-empty. Otherwise it reads "splash_model" from
	 * mellerel_config.json, where a read or parse error, a missing key or an empty value all
	 * become "0". It then stores the result so later calls skip the file.
	 */
	public static String getSplashModel(Context context) {
		BCoreLog.d("getSplashModel start");
		String splashModel = PreferenceTools.getString(context, "splashModel");
		if ("".equals(splashModel)) {
			try {
				String config = AppUtils.readFileToString(context, "mellerel_config.json");
				JSONObject result = new JSONObject(config);
				if (result.has("splash_model")) {
					splashModel = result.getString("splash_model");
				}
			} catch (Exception e) {
				splashModel = "0";
			}

			if (TextUtils.isEmpty(splashModel)) {
				splashModel = "0";
			}

			PreferenceTools.saveString(context, "splashModel", splashModel);
			BCoreLog.d("splash model end: " + splashModel);
		}

		return splashModel;
	}

	/**
	 * activity显示闪屏页
	 * @param activity
	 * @param path
	 */
	public static void showLogo(final Activity activity , final String path,boolean isSplashLogo ) {
		// When isSplashLogo is false nothing is shown. Otherwise the work runs on the UI thread
		// because every branch creates or starts views, and any error is only printed.
		if (!isSplashLogo) {
			BCoreLog.d("do not display the splash screen");
		} else {
			activity.runOnUiThread(new Runnable() {
	  			@Override
	  			public void run() {
					BCoreLog.d("show splash logo");
					try {
						String splashModel = getSplashModel(activity);

						// "1" launches the separate splash activity, "2" overlays the current
						// activity, and every other value, including the default "0", takes the
						// toast path.
						if ("1".equals(splashModel)) {
							showSplashActivity(activity);
						} else if ("2".equals(splashModel)) {
							NotchScreenManager.getInstance().setDisplayInNotch(activity);
							showSplashNew(activity, path);
						} else {
							showToast(activity, path);
						}
					} catch (Throwable e) {
						e.printStackTrace();
					}
	  			}

	  		});
		}

	}

	static void showSplashActivity(Activity activity) {
		SplashActivity.showClass(activity);
	}

	/**
	 * The ImageView is added over the activity's content before any image is loaded, filling the
	 * window. The second load always runs: it decodes either the ratio-specific file again or the
	 * caller's path when that file failed.
	 */
	static void showSplashNew(final Activity activity, final String path) {
		Drawable drawable = null;
		if (activity != null) {
			final ImageView imgView = new ImageView(activity);
			activity.addContentView(imgView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
			String tempSplashPath = path;

			String splashPath = calLogo(activity);
			BCoreLog.d("showLogo: " + path);
			if (!"".equals(splashPath)) {

				try (InputStream in = activity.getAssets().open(splashPath)) {
					drawable = Drawable.createFromResourceStream(activity.getResources(), null, in, splashPath);
					tempSplashPath = splashPath;
				} catch (IOException e) {
					BCoreLog.d("FileNotFoundException: " + splashPath + ".png");
				}

				if (drawable == null) {
					BCoreLog.d("showLogo: " + tempSplashPath + " the splash screen image does not exist");
					tempSplashPath = path;
				}
			}

			try (InputStream in = activity.getAssets().open(tempSplashPath)) {
				drawable = Drawable.createFromResourceStream(activity.getResources(), null, in, tempSplashPath);
			} catch (IOException e) {
				BCoreLog.d("FileNotFoundException: " + "sdk_logo.png");
			}

			if (drawable == null) {
				BCoreLog.d("showLogo:  the splash screen image does not exist");
			} else {
				imgView.setScaleType(ScaleType.CENTER_CROP);
				imgView.setImageDrawable(drawable);

				// Each draw or layout pass schedules another hide 1000 ms later, and setting GONE
				// more than once has no further effect.
				final Handler handler = new Handler();
				if (imgView.getViewTreeObserver() != null) {
					// OnDrawListener exists only from API 16, while the global-layout listener and
					// the 5000 ms timer below work on every level.
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
						imgView.getViewTreeObserver().addOnDrawListener(new ViewTreeObserver.OnDrawListener() {
							@Override
							public void onDraw() {
								handler.postDelayed(new Runnable() {
									@Override
									public void run() {
										imgView.setVisibility(View.GONE);
									}
								}, 1000);
							}
						});
					}

					imgView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
						@Override
						public void onGlobalLayout() {
							handler.postDelayed(new Runnable() {
								@Override
								public void run() {
									imgView.setVisibility(View.GONE);
								}
							}, 1000);
						}
					});

					// Hides the image after 5000 ms even if neither listener fires.
					new Handler().postDelayed(new Runnable() {
						@Override
						public void run() {
							imgView.setVisibility(View.GONE);
						}
					}, 5000);
				}
			}
		}
	}
	
	@SuppressWarnings("deprecation")
	private static void showSplashV24(final Activity activity, final String path) {
		// Posting to the decor view delays the work until the view's message queue runs it, after
		// the current call returns.
		activity.getWindow().getDecorView().post(new Runnable() {
			
			@Override
			public void run() {
		        Drawable drawable = null;
		        String tempSplashPath = path;
		        String splashPath = calLogo(activity);
				BCoreLog.d("showLogo: " + path);
				if(!"".equals(splashPath)){
					
					try (InputStream in = activity.getAssets().open(splashPath)) {
						drawable = Drawable.createFromResourceStream(activity.getResources(), null, in, splashPath);
						tempSplashPath = splashPath;
					} catch (IOException e) {
						BCoreLog.d("FileNotFoundException: " + splashPath + ".png");
					}
					
					if(drawable == null)
					{
						BCoreLog.d("showLogo: " + tempSplashPath +" the splash screen image does not exist");
						tempSplashPath = path;
					}
				}
		        
				try (InputStream in = activity.getAssets().open(tempSplashPath)) {
					drawable = Drawable.createFromResourceStream(activity.getResources(), null, in, tempSplashPath);
				} catch (IOException e) {
		        	BCoreLog.d("FileNotFoundException: " + "sdk_logo.png");
				}
		        
		        if(drawable == null)
		        {
		        	BCoreLog.d("showLogo:  the splash screen image does not exist");
		        	return ;
		        }
		        
				View dv = activity.getWindow().getDecorView();
				LinearLayout ln = null;
				// Reads field mContentRoot from the decor view, then field mContentRoot of class
				// DecorView$ContentRoot on that object, and casts it to LinearLayout. If any of
				// these steps throws a caught exception, ln stays null and nothing is shown.
				try {
					Field f = dv.getClass().getDeclaredField("mContentRoot");
					f.setAccessible(true);
					Object o = f.get(dv);
					Class<?> c = Class.forName("com.android.internal.policy.DecorView$ContentRoot");
					Field f2 = c.getDeclaredField("mContentRoot");
					f2.setAccessible(true);
					ln = (LinearLayout) f2.get(o);
				} catch (IllegalAccessException e) {
					e.printStackTrace();
				} catch (NoSuchFieldException e) {
					e.printStackTrace();
				} catch (ClassNotFoundException e) {
					e.printStackTrace();
				} catch (ClassCastException e) {
					e.printStackTrace();
				}
				
				if(ln == null)
				{
					return ;
				}
				final ImageView bg=new ImageView(activity.getApplicationContext());
				LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.MATCH_PARENT,
						LinearLayout.LayoutParams.MATCH_PARENT);
				bg.setLayoutParams(lp);
				bg.setScaleType(ScaleType.CENTER_CROP);
				bg.setImageDrawable(drawable);
				// The image becomes a child of that layout and is hidden 2000 ms later.
				ln.addView(bg);
				
				new Handler().postDelayed(new Runnable() {
					public void run() {
						if(bg!=null){
						    bg.setVisibility(View.GONE);
						}
					}
				}, 2000);
				
				
			}
		});

	}

	/**
	 * activity显示闪屏页
	 * @param activity
	 * @param path
	 */

	@SuppressWarnings("deprecation")
	static void showToast(final Activity activity ,final String path) {
		// API 24 and 25 use the decor-view insertion instead of a toast.
		if(android.os.Build.VERSION.SDK_INT == android.os.Build.VERSION_CODES.N || android.os.Build.VERSION.SDK_INT == android.os.Build.VERSION_CODES.N_MR1) {
			showSplashV24(activity, path);
			return;
		}

		Drawable drawable = null;
        String tempSplashPath = path;
        String splashPath = calLogo(activity);
        
		BCoreLog.d("showLogo: " + path);
		if(!"".equals(splashPath)){
			
			try (InputStream in = activity.getAssets().open(splashPath)) {
				drawable = Drawable.createFromResourceStream(activity.getResources(), null, in, splashPath);
				tempSplashPath = splashPath;
			} catch (IOException e) {
				BCoreLog.d("FileNotFoundException: " + splashPath + ".png");
			}
			
			if(drawable == null)
			{
				BCoreLog.d("showLogo: " + tempSplashPath +" the splash screen image does not exist");
				tempSplashPath = path;
			}
		}
        
		try (InputStream in = activity.getAssets().open(tempSplashPath)) {
			drawable = Drawable.createFromResourceStream(activity.getResources(), null, in, tempSplashPath);
		} catch (IOException e) {
        	BCoreLog.d("FileNotFoundException: " + "sdk_logo.png");
		}
        
        if(drawable == null)
        {
        	BCoreLog.d("showLogo:  the splash screen image does not exist");
        	return ;
        }
		
	   	// The toast is built on the application context and wrapped in ToastCompat. Its view is a
	   	// full-screen image and Gravity.FILL stretches it over the screen.
	   	Toast toast = new Toast(activity.getApplicationContext());
	   	
   		ToastCompat toaster = new ToastCompat(activity.getApplicationContext(), toast);
   	
		ImageView bg=new ImageView(activity.getApplicationContext());
		bg.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT));
		bg.setScaleType(ScaleType.CENTER_CROP);
		bg.setImageDrawable(drawable);
		
		toaster.setView(bg);
		toaster.setGravity(Gravity.FILL, 0, 0);
		toaster.setDuration(2000);
		
		// Through reflection, the toast window's params are given FLAG_LAYOUT_IN_SCREEN, replacing
		// all their previous flags. If reflection fails, the error is printed and the toast is
		// still shown with its default params.
		try {
			Field field = Toast.class.getDeclaredField("mTN");				
			field.setAccessible(true);
			Field fieldParams = Class.forName("android.widget.Toast$TN").getDeclaredField("mParams");
			fieldParams.setAccessible(true);
			WindowManager.LayoutParams params = (WindowManager.LayoutParams) fieldParams.get(field.get(toaster));
			params.flags = WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN;
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (NoSuchFieldException e) {
			e.printStackTrace();
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		}
		BCoreLog.d("showLogo: start show");
		// Asks for layout behind the status bar so the image can cover the whole screen.
		toaster.getView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
		toaster.show();
	}
}
