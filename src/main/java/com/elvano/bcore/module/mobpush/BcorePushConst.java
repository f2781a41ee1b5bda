package com.elvano.bcore.module.mobpush;

/**
 * The push module's name and the names of its functions, as its results carry them.
 */
public class BcorePushConst {

	public static final String MODULE_NAME = "mobpush";
	public static final String BINDUSER = "bindUser";
	public static final String GETREGISTRATIONID = "getRegistrationId";
	public static final String GETBINDUSER = "getBindUser";
}
