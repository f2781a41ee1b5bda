/*
 * Tests how SharePage reports a share's outcome to the page: it loads a javascript: URL calling
 * the callback named cb with a type, a success flag and a message, and it detaches its backdrop
 * frame layout when the share ends. The outcome comes from the Platform passed to share. loaded()
 * idles the main looper before reading the last URL the WebView loaded.
 */
package com.elvano.h5sdklib.share;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.webkit.WebView;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;

import java.util.HashMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SharePageTest {

	/**
	 * Both SharePages here are built with 2 and report type "2"; the two %s take the success flag
	 * ("1" or "0") and the message.
	 */
	private static final String REPORT = "javascript:cb('{\"type\":\"2\",\"success\":\"%s\",\"desc\":\"%s\"}')";

	private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
	private final WebView webView = new WebView(activity);
	private final SharePage page = new SharePage(activity, webView, "cb", 2, false);
	private final HashMap<String, Object> text = new HashMap<>();
	private boolean shown;

	{
		text.put("text", "hello");
	}

	private String loaded() {
		shadowOf(Looper.getMainLooper()).idle();
		return shadowOf(webView).getLastLoadedUrl();
	}

	@Test
	public void completedShareReportsSuccessAndRemovesTheBackdrop() {
		page.share(new Platform("Moments"), text);
		assertEquals(String.format(REPORT, "1", "分享成功"), loaded());
		assertNull(page.backFramelayout.getParent());
	}

	@Test
	public void onlyOneShareReportsWithoutABackdrop() {
		// With true as the last constructor argument, a share still reports success and leaves no
		// backdrop attached.
		SharePage one = new SharePage(activity, webView, "cb", 2, true);
		one.share(new Platform("Moments"), text);
		assertEquals(String.format(REPORT, "1", "分享成功"), loaded());
		assertNull(one.backFramelayout.getParent());
	}

	@Test
	public void failedShareReportsTheError() {
		// An empty parameter map makes the share fail, and the message ends with the exception's
		// toString.
		page.share(new Platform("Moments"), new HashMap<>());
		assertEquals(String.format(REPORT, "0", "分享失败:" + new IllegalArgumentException("nothing to share")), loaded());
		assertNull(page.backFramelayout.getParent());
	}

	@Test
	public void cancelReportsOnlyForAPlatformAndRemovesTheBackdrop() {
		// A cancel with a null platform loads nothing.
		new SharePageListener(page).onCancel(null, 9);
		assertNull(loaded());
		page.share(new Platform("Moments") {
			PlatformActionListener listener;

			@Override
			public void setPlatformActionListener(PlatformActionListener listener) {
				this.listener = listener;
			}

			@Override
			public void share(HashMap<String, Object> params) {
				// Checked while the share runs: the backdrop must be attached then and detached
				// after the cancel.
				shown = page.backFramelayout.getParent() != null;
				// Cancels through the listener that SharePage installed on this platform.
				listener.onCancel(this, 9);
			}
		}, text);
		assertTrue(shown);
		assertEquals(String.format(REPORT, "0", "分享取消"), loaded());
		assertNull(page.backFramelayout.getParent());
	}
}
