package com.lc.ibps.base.core.util;

import com.google.common.util.concurrent.ThreadFactoryBuilder;

import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.function.Function;

public class ScheduledUtil {

	/**
	 * Creates a pool of daemon threads named after threadName and runs execution on it at a fixed
	 * rate, with the arguments in the order of ScheduledExecutorService.scheduleAtFixedRate.
	 */
	public static ScheduledThreadPoolExecutor createAndRunningScheduledThreadPoolExecutor(int corePoolSize,
			String threadName, long initialDelay, long period, TimeUnit unit, Function<Void, Void> execution) {
		ScheduledThreadPoolExecutor executor = new ScheduledThreadPoolExecutor(corePoolSize,
				new ThreadFactoryBuilder().setNameFormat(threadName + "-%d").setDaemon(true).build());
		executor.scheduleAtFixedRate(() -> execution.apply(null), initialDelay, period, unit);
		return executor;
	}

}
