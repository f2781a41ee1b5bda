package com.utils.notch;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContextWrapper;
import android.graphics.Insets;
import android.graphics.Rect;
import android.os.Looper;
import android.provider.Settings;
import android.view.DisplayCutout;
import android.view.InsetsController;
import android.view.InsetsState;
import android.view.WindowManager;

import com.mellerel.bcore.platform.internal.common.screenutil.NotchScreenManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class NotchUtilsTest {

	private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

	/**
	 * Robolectric's window session never reports a cutout, so the test hands the window's insets
	 * controller a state with one, as a relayout from the system would. The view root then
	 * dispatches insets to the decor view on its next traversal, and getRootWindowInsets
	 * returns the insets built from that state.
	 */
	private void reportCutout(DisplayCutout cutout) {
		InsetsController controller = activity.getWindow().getDecorView().getViewRootImpl().getInsetsController();
		InsetsState state = new InsetsState(controller.getState(), true);
		state.setDisplayCutout(cutout);
		controller.onStateChanged(state);
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void applyNotchOpensTheCutoutAndInsetsRefreshItsGeometry() {
		Settings.Secure.putInt(activity.getContentResolver(), "display_notch_status", 1);
		NotchScreenManager.getInstance().setDisplayInNotch(activity);
		assertEquals(WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES,
				activity.getWindow().getAttributes().layoutInDisplayCutoutMode);
		assertFalse(NotchUtils.notchEnabled);
		Settings.Secure.putInt(activity.getContentResolver(), "display_notch_status", 0);
		NotchUtils.applyNotch(activity, activity.getWindow());
		assertTrue(NotchUtils.notchEnabled);

		reportCutout(new DisplayCutout(Insets.of(0, 80, 0, 0), null, new Rect(400, 0, 680, 80), null, null));
		assertEquals("[{\"left\":400,\"top\":0,\"right\":680,\"bottom\":80}]", NotchUtils.notchRectsJson);
		assertArrayEquals(new int[] {0, 80}, NotchUtils.safeInsets);
		assertTrue(NotchUtils.hasNotch);

		// A cutout with no bounding rects clears hasNotch and keeps the last geometry.
		reportCutout(new DisplayCutout(Insets.of(0, 40, 0, 0), null, null, null, null));
		assertFalse(NotchUtils.hasNotch);
		assertEquals("[{\"left\":400,\"top\":0,\"right\":680,\"bottom\":80}]", NotchUtils.notchRectsJson);
		assertArrayEquals(new int[] {0, 80}, NotchUtils.safeInsets);
	}

	@Test
	public void getActivityUnwrapsContextsDownToTheActivity() {
		assertSame(activity, NotchUtils.getActivity(new ContextWrapper(new ContextWrapper(activity))));
		assertNull(NotchUtils.getActivity(activity.getApplicationContext()));
	}
}
