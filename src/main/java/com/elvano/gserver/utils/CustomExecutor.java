package com.elvano.gserver.utils;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Runs the game server requests in order on one background thread.
 */
public class CustomExecutor {

	private static final CustomExecutor instance = new CustomExecutor();

	private final ExecutorService service = Executors.newSingleThreadExecutor();

	private CustomExecutor() {
	}

	public static CustomExecutor getInstance() {
		return instance;
	}

	public void execute(Runnable runnable) {
		service.execute(runnable);
	}
}
