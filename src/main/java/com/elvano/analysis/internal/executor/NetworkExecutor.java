package com.elvano.analysis.internal.executor;

/**
 * Runs the network probe on one background thread of its own.
 */
public class NetworkExecutor extends CustomReportExecutor {
}
