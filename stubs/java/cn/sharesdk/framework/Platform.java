/*
 * Stand-in for the share service's platform: not the real share SDK, and it reaches no service.
 * A share completes with the given parameters when they hold something to share, and fails with an
 * error otherwise.
 */
package cn.sharesdk.framework;

import java.util.HashMap;

public class Platform {

	public static final int ACTION_SHARE = 9;

	private static final String[] SHAREABLE = {"text", "title", "url", "imageUrl", "imagePath"};

	private final String name;
	private PlatformActionListener listener;

	public Platform(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	public void setPlatformActionListener(PlatformActionListener listener) {
		this.listener = listener;
	}

	public void share(HashMap<String, Object> params) {
		for (String key : SHAREABLE) {
			Object value = params == null ? null : params.get(key);
			if (value != null && !value.toString().isEmpty()) {
				listener.onComplete(this, ACTION_SHARE, params);
				return;
			}
		}
		listener.onError(this, ACTION_SHARE, new IllegalArgumentException("nothing to share"));
	}
}
