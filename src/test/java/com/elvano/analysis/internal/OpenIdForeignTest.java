/*
 * Checks that initialising the analysis SDK with the foreign flag true leaves getElvanoId empty
 * even after setHttpReport(true), which otherwise yields an id as OpenIdUtilsTest shows.
 */
package com.elvano.analysis.internal;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import com.elvano.analysis.AnalysisSDK;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class OpenIdForeignTest {

	@Test
	public void foreignFlagStopsTheYzId() {
		Context context = RuntimeEnvironment.getApplication();
		AnalysisSDK.getInstance().init(context, true);
		AnalysisSDK.getInstance().setHttpReport(true);
		assertEquals("", OpenIdUtils.getInstance().getElvanoId(context));
	}
}
