/*
 * Unit-tests the interceptors without a Spring context: the pointcut built from default and from
 * configured expressions, the stopwatch when the call throws, and the Sigar interceptor when a
 * host read fails.
 */
package com.lc.ibps.cloud.monitor.provider;

import static org.assertj.core.api.Assertions.assertThat;
import static org.assertj.core.api.Assertions.assertThatThrownBy;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.mockStatic;
import static org.mockito.Mockito.when;

import com.lc.ibps.cloud.monitor.aop.SigarMethodInterceptor;
import com.lc.ibps.cloud.monitor.aop.StopWatchMethodIntercepotor;
import com.lc.ibps.cloud.monitor.meter.JvmMonitorProvider;
import com.lc.ibps.cloud.monitor.utils.SigarUtil;

import java.lang.reflect.Method;

import org.aopalliance.intercept.MethodInvocation;
import org.hyperic.sigar.SigarException;
import org.junit.jupiter.api.Test;
import org.mockito.MockedStatic;
import org.springframework.aop.MethodMatcher;
import org.springframework.test.util.ReflectionTestUtils;

/**
 * Lies in a provider package, so the default expressions match its public methods.
 */
class MethodInterceptorRulesTest {

	/**
	 * Empty public method used only as a match target for the pointcuts and as the mocked
	 * invocation's method.
	 */
	public void matched() {
	}

	@Test
	void pointcutMatchesDefaultsAndLeavesExcludesOut() throws Exception {
		Method matched = MethodInterceptorRulesTest.class.getMethod("matched");
		Method index = JvmMonitorProvider.class.getMethod("index");
		StopWatchMethodIntercepotor interceptor = new StopWatchMethodIntercepotor();
		MethodMatcher matcher = interceptor.createPointcut().getMethodMatcher();
		assertThat(matcher.matches(matched, MethodInterceptorRulesTest.class)).isTrue();
		// Under the defaults this provider package matches, while the meter package's index does
		// not.
		assertThat(matcher.matches(index, JvmMonitorProvider.class)).isFalse();

		// createPointcut joins these as ((execution(* *.index())) || (execution(* *.matched())))
		// && !(within(com.lc.ibps.cloud.monitor.meter..*)), so index passes the expression but the
		// exclude removes it.
		interceptor.setExpression(new String[]{"execution(* *.index())", "execution(* *.matched())"});
		interceptor.setExcludes(new String[]{"within(com.lc.ibps.cloud.monitor.meter..*)"});
		matcher = interceptor.createPointcut().getMethodMatcher();
		assertThat(matcher.matches(matched, MethodInterceptorRulesTest.class)).isTrue();
		assertThat(matcher.matches(index, JvmMonitorProvider.class)).isFalse();
	}

	@Test
	void thrownCallReachesCallerAndLeavesNoWatch() throws Throwable {
		StopWatchMethodIntercepotor interceptor = new StopWatchMethodIntercepotor();
		interceptor.setEnabled(true);
		IllegalStateException failure = new IllegalStateException("call failed");
		MethodInvocation invocation = mock(MethodInvocation.class);
		// Stubbed so getMethod yields a real Method rather than the mock's default null.
		when(invocation.getMethod()).thenReturn(MethodInterceptorRulesTest.class.getMethod("matched"));
		when(invocation.proceed()).thenThrow(failure);

		// The caller must get the very exception that proceed threw, not a wrapper.
		assertThatThrownBy(() -> interceptor.invoke(invocation)).isSameAs(failure);
		// The thread-local watch must be empty afterwards, so no state from the failed call stays
		// on the thread.
		assertThat(((ThreadLocal<?>) ReflectionTestUtils.getField(interceptor, "localWatch")).get()).isNull();
	}

	@Test
	void sigarFailureNeverReachesTheCall() throws Throwable {
		SigarMethodInterceptor interceptor = new SigarMethodInterceptor();
		interceptor.setEnabled(true);
		MethodInvocation invocation = mock(MethodInvocation.class);
		when(invocation.proceed()).thenReturn("answer");
		// The static mock makes cpu throw, and invoke must still return proceed's result; closing
		// the mock in try-with-resources restores SigarUtil for other tests.
		try (MockedStatic<SigarUtil> sigar = mockStatic(SigarUtil.class)) {
			sigar.when(SigarUtil::cpu).thenThrow(new SigarException("no cpu"));
			assertThat(interceptor.invoke(invocation)).isEqualTo("answer");
		}
	}

}
