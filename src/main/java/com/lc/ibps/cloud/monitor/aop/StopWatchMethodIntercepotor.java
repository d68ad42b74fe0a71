/*
 * Times each matched provider method with a Spring StopWatch. before() starts a task named after
 * the declaring class and method and parks the watch in a TransmittableThreadLocal; after() or
 * thr() then stops it, logs the elapsed milliseconds at debug level and clears the slot. The hooks
 * share only that per-thread slot, so the closing hook must see the value before() set.
 */
package com.lc.ibps.cloud.monitor.aop;

import com.alibaba.ttl.TransmittableThreadLocal;
import com.lc.ibps.base.core.spring.annotation.AbsMethodInterceptor;

import java.lang.reflect.Method;

import org.aopalliance.intercept.MethodInvocation;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.boot.autoconfigure.condition.ConditionalOnProperty;
import org.springframework.boot.context.properties.ConfigurationProperties;
import org.springframework.util.StopWatch;

@ConfigurationProperties(prefix = "aop.stopwatch")
@ConditionalOnProperty(prefix = "aop.stopwatch", name = "enabled", havingValue = "true", matchIfMissing = false)
public class StopWatchMethodIntercepotor extends AbsMethodInterceptor {

	private static Logger logger = LoggerFactory.getLogger(StopWatchMethodIntercepotor.class);
	/**
	 * Holds the watch from before() until removeLocal() reads and removes it on the same thread.
	 */
	private ThreadLocal<StopWatch> localWatch = new TransmittableThreadLocal<>();

	@Override
	protected String[] defExpression() {
		return new String[]{"execution(public * com.lc.ibps..*.provider..*.*(..))"};
	}

	@Override
	protected String[] defExcludes() {
		return null;
	}

	@Override
	protected boolean hasRtn() {
		return false;
	}

	@Override
	protected Object before(MethodInvocation invocation) {
		if (this.isEnabled()) {
			String method = getMethod(invocation);
			StopWatch watch = new StopWatch();
			watch.start(method);
			this.localWatch.set(watch);
		}
		return null;
	}

	@Override
	protected void after(MethodInvocation invocation) {
		this.removeLocal();
	}

	@Override
	protected void thr(MethodInvocation invocation, Exception e) {
		this.removeLocal();
	}

	/**
	 * Does nothing while disabled; otherwise stops a running watch and logs its time, or logs
	 * "watch is null." when there is none, and in both branches removes the slot so a later call
	 * on this thread starts clean.
	 */
	private void removeLocal() {
		if (!this.isEnabled()) {
			return;
		}
		StopWatch watch = this.localWatch.get();
		if ((null == watch) || !watch.isRunning()) {
			if (logger.isDebugEnabled()) {
				logger.debug("watch is null.");
			}

		} else {
			watch.stop();
			if (logger.isDebugEnabled()) {
				logger.debug("== {} used {} ms.", watch.getLastTaskName(),
						watch.getLastTaskTimeMillis());
			}
		}
		this.localWatch.remove();
	}

	/**
	 * Uses the declaring class, so an inherited method reports its parent: foo declared in
	 * com.lc.ibps.a.provider.Base gives com.lc.ibps.a.provider.Base.foo.
	 */
	private String getMethod(MethodInvocation invocation) {
		Method method = invocation.getMethod();
		String className = method.getDeclaringClass().getName();

		StringBuilder builder = new StringBuilder();
		builder.append(className).append(".").append(method.getName());
		return builder.toString();
	}

}
