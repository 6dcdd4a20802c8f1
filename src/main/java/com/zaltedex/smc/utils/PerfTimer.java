/*
 * Instances come only from start, which fixes the origin time; each later call reads and updates
 * the shared last-mark time and current step name, using wall-clock milliseconds.
 */
package com.zaltedex.smc.utils;

/**
 * 记录各步骤耗时: 每个 mark 记下上一步用去的时间, stop 记下总耗时
 */
public final class PerfTimer {
	private final String name;
	private final long start;
	private long last;
	private String step = "start";

	private PerfTimer(String name) {
		this.name = name;
		this.start = System.currentTimeMillis();
		this.last = start;
	}

	public static PerfTimer start(String name) {
		return new PerfTimer(name);
	}

	public void mark(String nextStep) {
		long now = System.currentTimeMillis();
		LogUtil.log(name + " " + step + " cost " + (now - last) + "ms");
		step = nextStep;
		last = now;
	}

	public void stop() {
		// Marking "stop" first makes last the stop moment, so the logged total runs from start to
		// stop.
		mark("stop");
		LogUtil.log(name + " total cost " + (last - start) + "ms");
	}
}
