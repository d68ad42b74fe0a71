package com.lc.ibps.cloud.monitor.utils;

import com.google.common.collect.Maps;

import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class JvmUtil {

	private static Logger logger = LoggerFactory.getLogger(JvmUtil.class);

	public static final String KEY_MAX = "max";
	public static final String KEY_USED = "used";

	private static final long MB = 1024L * 1024L;

	/**
	 * The maximum and the used heap of this JVM, as Long megabytes under KEY_MAX and KEY_USED.
	 */
	public static Map<String, Object> jvmBaseInfo() {
		Runtime runtime = Runtime.getRuntime();
		Map<String, Object> info = Maps.newHashMap();
		info.put(KEY_MAX, runtime.maxMemory() / MB);
		info.put(KEY_USED, (runtime.totalMemory() - runtime.freeMemory()) / MB);
		return info;
	}

	/**
	 * Takes one sample and logs it.
	 */
	public static void jvm() {
		Map<String, Object> info = jvmBaseInfo();
		logger.info("jvm heap max {} MB, used {} MB.", info.get(KEY_MAX), info.get(KEY_USED));
	}

}
