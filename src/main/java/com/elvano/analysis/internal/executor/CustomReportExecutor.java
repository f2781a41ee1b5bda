package com.elvano.analysis.internal.executor;

import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Runs reportCustomData's work in order on one background thread.
 */
public class CustomReportExecutor implements Executor {

	private final ExecutorService service = Executors.newSingleThreadExecutor();

	@Override
	public void execute(Runnable command) {
		service.execute(command);
	}
}
