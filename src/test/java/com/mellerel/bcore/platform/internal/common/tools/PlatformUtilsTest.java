/*
 * Robolectric tests for PlatformUtils.showLogo and GameParams. The value stored under
 * "splashModel" picks how the logo appears: as a started SplashActivity, as an ImageView laid over
 * the activity's content view that timers later hide, or as a toast. Timed steps are driven by
 * advancing the main looper's clock. The last test checks that GameParams.convert and copy carry
 * all nine fields, and that the copy owns a separate, mutable map.
 */
package com.mellerel.bcore.platform.internal.common.tools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.mellerel.bcore.platform.internal.common.splash.SplashActivity;
import com.mellerel.bcore.platform.internal.data.GameParams;
import com.mellerel.framework.constant.PreferenceTools;
import com.mellerel.framework.data.GameData;

import java.time.Duration;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PlatformUtilsTest {

	/**
	 * JUnit creates a new test-class instance for each test method, so each test gets its own
	 * freshly set-up activity.
	 */
	private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

	private static ViewGroup content(Activity activity) {
		return activity.findViewById(android.R.id.content);
	}

	@Test
	public void showLogoOpensTheSplashActivityForModelOneAndKeepsTheModel() {
		// With the last argument false, the call must neither start an activity nor show a toast.
		PlatformUtils.showLogo(activity, "sdk_logo.png", false);
		assertNull(shadowOf(activity).getNextStartedActivity());
		assertNull(ShadowToast.getLatestToast());

		// With true and no model stored beforehand, the splash activity must be started and model
		// "1" saved to preferences.
		PlatformUtils.showLogo(activity, "sdk_logo.png", true);
		assertEquals(SplashActivity.class.getName(),
				shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		assertEquals("1", PreferenceTools.getString(activity, "splashModel"));
	}

	@Test
	public void splashActivityShowsTheLogoAndFinishesWhenTheSequenceEnds() {
		Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		// The splash screen's first content child is expected to be an ImageView that already
		// holds the logo drawable.
		assertNotNull(((ImageView) content(splash).getChildAt(0)).getDrawable());
		assertFalse(splash.isFinishing());
		// Advancing the looper 2000 ms runs the splash sequence's posted steps, and by then the
		// activity must be finishing.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
		assertTrue(splash.isFinishing());
	}

	@Test
	public void storedModelTwoOverlaysTheLogoUntilTheTimersHideIt() {
		PreferenceTools.saveString(activity, "splashModel", "2");
		// The child count is read before the call so the logo is found at the next index, meaning
		// it is appended after any existing children.
		int before = content(activity).getChildCount();
		PlatformUtils.showLogo(activity, "sdk_logo.png", true);
		ImageView logo = (ImageView) content(activity).getChildAt(before);
		assertNotNull(logo.getDrawable());
		assertEquals(View.VISIBLE, logo.getVisibility());
		// Five seconds of looper time let the hide timers run; the view stays attached and only
		// its visibility becomes GONE.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
		assertEquals(View.GONE, logo.getVisibility());
	}

	@Test
	public void storedModelZeroShowsTheLogoAsAToast() {
		PreferenceTools.saveString(activity, "splashModel", "0");
		PlatformUtils.showLogo(activity, "sdk_logo.png", true);
		// With model "0", the toast's view must be an ImageView holding the logo.
		assertNotNull(((ImageView) ShadowToast.getLatestToast().getView()).getDrawable());
	}

	/**
	 * Getters in a fixed order let one assertEquals compare all nine values, matching the order
	 * used for GameData below.
	 */
	private static List<Object> fields(GameParams p) {
		return Arrays.asList(p.getAccountId(), p.getServerId(), p.getServerName(), p.getRoleId(),
				p.getRoleName(), p.getRoleLevel(), p.getLoginData(), p.getOsdkUserId(), p.getMap());
	}

	@Test
	public void gameParamsConvertAndCopyCarryEveryField() {
		GameParams params = new GameParams();
		params.setAccountId("acc");
		params.setServerId("s1");
		params.setServerName("north");
		params.setRoleId("r9");
		params.setRoleName("hero");
		params.setRoleLevel("42");
		params.setLoginData("token");
		params.setOsdkUserId("u7");
		params.setMap(Collections.singletonMap("k", "v"));

		GameData data = params.convert();
		assertEquals(fields(params), Arrays.asList(data.getAccountId(), data.getServerId(), data.getServerName(),
				data.getRoleId(), data.getRoleName(), data.getRoleLevel(), data.getLoginData(),
				data.getOsdkUserId(), data.getMap()));

		GameParams copy = params.copy();
		assertEquals(fields(params), fields(copy));
		// The original map is an immutable singletonMap, so this put succeeds only if copy built a
		// new map; the original must still read "v".
		copy.getMap().put("k", "changed");
		assertEquals("v", params.getMap().get("k"));
	}
}
