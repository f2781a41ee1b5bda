/*
 * Checks the id lifecycle in OpenIdUtils: before consent both the Elvano id and the YZID manager
 * give "", after setHttpReport(true) a 32-character lowercase hex id appears, and the OAID and
 * Shumei ids stay empty.
 */
package com.elvano.analysis.internal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.elvano.analysis.AnalysisSDK;
import com.elvano.analysis.yzid.YZIDManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Each test class runs in a JVM of its own, so OpenIdUtils starts uninitialised here.
 */
@RunWith(RobolectricTestRunner.class)
public class OpenIdUtilsTest {

	private final Context context = RuntimeEnvironment.getApplication();
	private final OpenIdUtils ids = OpenIdUtils.getInstance();

	@Test
	public void yzIdIsCreatedOnceWithConsentAndOptionalIdsStayEmpty() {
		AnalysisSDK.getInstance().init(context);
		AnalysisSDK.getInstance().initOpenId(context);
		assertEquals("", ids.getElvanoId(context));
		assertEquals("", YZIDManager.getInstance().getYZID(context));

		AnalysisSDK.getInstance().setHttpReport(true);
		String id = ids.getElvanoId(context);
		assertTrue(id.matches("[0-9a-f]{32}"));
		// Initialising the manager again must keep the id already created, not replace it.
		YZIDManager.getInstance().init(context, false);
		assertEquals(id, ids.getElvanoId(context));
		assertEquals("", ids.getOaid(context, false));
		assertEquals("", ids.getShumeiId(context));
	}
}
