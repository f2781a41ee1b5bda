/*
 * Copies an asset's bytes into memory in 4096-byte reads and decodes them only at the end, so a
 * UTF-8 character split between two reads still decodes whole.
 */
package com.elvano.bcore.utils;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * App file helpers.
 */
public class AppUtils {

	/**
	 * The UTF-8 text of an asset.
	 */
	public static String readFileToString(Context context, String fileName) throws IOException {
		try (InputStream in = context.getAssets().open(fileName)) {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			// read returns -1 at the end of the stream, which ends the loop.
			for (int n; (n = in.read(buffer)) > 0; ) {
				out.write(buffer, 0, n);
			}
			return out.toString("UTF-8");
		}
	}
}
