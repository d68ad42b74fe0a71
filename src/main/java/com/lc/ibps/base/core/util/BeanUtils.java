package com.lc.ibps.base.core.util;

public class BeanUtils {

	/**
	 * True for null; the monitor's one caller passes its MeterRegistry, which has no other empty
	 * form.
	 */
	public static boolean isEmpty(Object o) {
		return null == o;
	}

}
