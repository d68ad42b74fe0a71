/*
 * Method interceptor on public methods of provider packages under com.lc.ibps that takes a CPU,
 * disk and memory reading through SigarUtil in its before, after and thr hooks while isEnabled()
 * holds. It binds to aop.sigar and is created, with its advisor, only when aop.sigar.enabled is
 * true.
 */
package com.lc.ibps.cloud.monitor.aop;

import com.lc.ibps.base.core.spring.annotation.AbsMethodInterceptor;
import com.lc.ibps.cloud.monitor.utils.SigarUtil;

import org.aopalliance.intercept.MethodInvocation;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.boot.autoconfigure.condition.ConditionalOnProperty;
import org.springframework.boot.context.properties.ConfigurationProperties;

@ConfigurationProperties(prefix = "aop.sigar")
@ConditionalOnProperty(prefix = "aop.sigar", name = "enabled", havingValue = "true", matchIfMissing = false)
public class SigarMethodInterceptor extends AbsMethodInterceptor {

	private static Logger logger = LoggerFactory.getLogger(SigarMethodInterceptor.class);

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
			this.monitor();
		}
		return null;
	}

	@Override
	protected void after(MethodInvocation invocation) {
		if (this.isEnabled()) {
			this.monitor();
		}
	}

	@Override
	protected void thr(MethodInvocation invocation, Exception e) {
		if (this.isEnabled()) {
			this.monitor();
		}
	}

	/**
	 * Runs the three probes in order inside one try, so an exception from cpu() skips disk() and
	 * memory() for this call, is logged, and does not leave the hook.
	 */
	private void monitor() {
		try {
			SigarUtil.cpu();
			SigarUtil.disk();
			SigarUtil.memory();
		} catch (Exception e) {
			logger.error("monitor error:", e);
		}
	}

}
