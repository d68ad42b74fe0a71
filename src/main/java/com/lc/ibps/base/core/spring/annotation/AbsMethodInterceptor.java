package com.lc.ibps.base.core.spring.annotation;

import org.aopalliance.intercept.MethodInterceptor;
import org.aopalliance.intercept.MethodInvocation;
import org.springframework.aop.Pointcut;
import org.springframework.aop.aspectj.AspectJExpressionPointcut;

/**
 * Base of the interceptors that an advisor places around the methods its pointcut matches.
 * Spring Boot binds enabled, expression and excludes through each subclass's
 * ConfigurationProperties; expression and excludes, when set, take the place of defExpression()
 * and defExcludes().
 */
public abstract class AbsMethodInterceptor implements MethodInterceptor {

	private boolean enabled;
	private String[] expression;
	private String[] excludes;

	protected abstract String[] defExpression();

	protected abstract String[] defExcludes();

	/**
	 * When true, the value from before is returned in place of the call.
	 */
	protected abstract boolean hasRtn();

	protected abstract Object before(MethodInvocation invocation);

	protected abstract void after(MethodInvocation invocation);

	protected abstract void thr(MethodInvocation invocation, Exception e);

	@Override
	public Object invoke(MethodInvocation invocation) throws Throwable {
		Object rtn = this.before(invocation);
		if (this.hasRtn()) {
			return rtn;
		}
		try {
			rtn = invocation.proceed();
		} catch (Exception e) {
			this.thr(invocation, e);
			throw e;
		}
		this.after(invocation);
		return rtn;
	}

	/**
	 * Matches a method when any expression matches it and no exclude does.
	 */
	public Pointcut createPointcut() {
		String[] expressions = null == this.expression ? this.defExpression() : this.expression;
		String[] excludes = null == this.excludes ? this.defExcludes() : this.excludes;
		StringBuilder builder = new StringBuilder("((").append(String.join(") || (", expressions)).append("))");
		if (null != excludes) {
			for (String exclude : excludes) {
				builder.append(" && !(").append(exclude).append(")");
			}
		}
		AspectJExpressionPointcut pointcut = new AspectJExpressionPointcut();
		pointcut.setExpression(builder.toString());
		return pointcut;
	}

	public boolean isEnabled() {
		return this.enabled;
	}

	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}

	public void setExpression(String[] expression) {
		this.expression = expression;
	}

	public void setExcludes(String[] excludes) {
		this.excludes = excludes;
	}

}
