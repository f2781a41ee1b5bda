package com.elvano.h5sdklib.share;

/**
 * The result values that a share report sends to the page as "success".
 */
public class ShareName {

	public static final int SUCCESS = 1;
	public static final int FAILED = 0;
}
