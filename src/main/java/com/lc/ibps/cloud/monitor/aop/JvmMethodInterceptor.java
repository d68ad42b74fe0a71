/*
 * Method interceptor for public methods in any provider package under com.lc.ibps that runs
 * JvmUtil.jvm() from its before, after and thr hooks, each time only while isEnabled() holds. It
 * binds to the aop.jvm prefix, and MonitorConfigure creates it and its advisor only when
 * aop.jvm.enabled is the string true.
 */
package com.lc.ibps.cloud.monitor.aop;

import com.lc.ibps.base.core.spring.annotation.AbsMethodInterceptor;
import com.lc.ibps.cloud.monitor.utils.JvmUtil;

import org.aopalliance.intercept.MethodInvocation;
import org.springframework.boot.autoconfigure.condition.ConditionalOnProperty;
import org.springframework.boot.context.properties.ConfigurationProperties;

@ConfigurationProperties(prefix = "aop.jvm")
@ConditionalOnProperty(prefix = "aop.jvm", name = "enabled", havingValue = "true", matchIfMissing = false)
public class JvmMethodInterceptor extends AbsMethodInterceptor {

	@Override
	protected String[] defExpression() {
		// AspectJ execution pattern: any return type, any type in a provider package or its
		// subpackages anywhere below com.lc.ibps, any arguments.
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
			JvmUtil.jvm();
		}
		return null;
	}

	@Override
	protected void after(MethodInvocation invocation) {
		if (this.isEnabled()) {
			JvmUtil.jvm();
		}
	}

	@Override
	protected void thr(MethodInvocation invocation, Exception e) {
		if (this.isEnabled()) {
			JvmUtil.jvm();
		}
	}

}
