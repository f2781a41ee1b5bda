/*
 * Shows one splash image per step on the activity's view, advances the image index, and reposts
 * itself every 2000 ms until an image is missing or an error occurs.
 */
package com.mellerel.bcore.platform.internal.common.splash;

import android.graphics.drawable.Drawable;

import com.elvano.bcore.base.BCoreLog;

import java.io.IOException;
import java.io.InputStream;

class SplashLogoRunnable implements Runnable{

    final SplashActivity activity;
    SplashLogoRunnable(SplashActivity act){
        this.activity = act;
    }
    @Override
    public void run() {
        String logoPath = "";
        try {
            // Index 0 maps to the base image and any other index gets a numbered name. For
            // example, count 2 gives "sdk_logo2.png".
            if(activity.count != 0){
                logoPath = "sdk_logo" + activity.count +".png";
            }else{
                logoPath = "sdk_logo.png";
            }
            Drawable drawable;
            try (InputStream in = activity.getAssets().open(logoPath)) {
                drawable = Drawable.createFromResourceStream(activity.getResources(), null, in, logoPath);
            }
            activity.contentView.setImageDrawable(drawable);
            activity.count++;
            activity.mHandler.postDelayed(this,2000);
        } catch (IOException ex) {
            BCoreLog.d("FileNotFoundException: " + "sdk_logo.png");
            ex.printStackTrace();
            // A missing base image skips straight to index 1 with no delay. A missing numbered
            // image ends the sequence. With sdk_logo.png and sdk_logo1.png present and
            // sdk_logo2.png absent, two images show for 2 s each, then the activity finishes.
            if(!"sdk_logo.png".equals(logoPath)){
                activity.finish();
            }else{
                activity.count++;
                activity.mHandler.postDelayed(this,0);
            }
        } catch (Exception e) {
            e.printStackTrace();
            activity.finish();
        }
    }

}
