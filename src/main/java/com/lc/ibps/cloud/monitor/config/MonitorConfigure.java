/*
 * Registers the three monitoring interceptors and, for each, a DefaultPointcutAdvisor that pairs
 * it with the pointcut returned by its createPointcut(). Each interceptor and its advisor carry
 * the same aop.<name>.enabled condition, so both exist only when that property is the string true,
 * and neither exists when it is missing. With proxyBeanMethods false the @Bean methods are not
 * proxied, which is why each advisor receives its interceptor as a method parameter instead of
 * calling the factory method.
 */
package com.lc.ibps.cloud.monitor.config;

import com.lc.ibps.cloud.monitor.aop.JvmMethodInterceptor;
import com.lc.ibps.cloud.monitor.aop.SigarMethodInterceptor;
import com.lc.ibps.cloud.monitor.aop.StopWatchMethodIntercepotor;

import org.springframework.aop.Advisor;
import org.springframework.aop.support.DefaultPointcutAdvisor;
import org.springframework.boot.autoconfigure.condition.ConditionalOnProperty;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

@Configuration(proxyBeanMethods = false)
public class MonitorConfigure {

	@Bean
	@ConditionalOnProperty(prefix = "aop.jvm", name = "enabled", havingValue = "true", matchIfMissing = false)
	public JvmMethodInterceptor jvmMethodInterceptor() {
		return new JvmMethodInterceptor();
	}

	/**
	 * The parameter is the container-managed interceptor bean, so the advisor and the registered
	 * bean are one instance.
	 */
	@Bean
	@ConditionalOnProperty(prefix = "aop.jvm", name = "enabled", havingValue = "true", matchIfMissing = false)
	public Advisor jvmAdviceAdvisor(JvmMethodInterceptor jvmMethodInterceptor) {
		return new DefaultPointcutAdvisor(jvmMethodInterceptor.createPointcut(), jvmMethodInterceptor);
	}

	@Bean
	@ConditionalOnProperty(prefix = "aop.sigar", name = "enabled", havingValue = "true", matchIfMissing = false)
	public SigarMethodInterceptor sigarMethodInterceptor() {
		return new SigarMethodInterceptor();
	}

	@Bean
	@ConditionalOnProperty(prefix = "aop.sigar", name = "enabled", havingValue = "true", matchIfMissing = false)
	public Advisor sigarAdviceAdvisor(SigarMethodInterceptor sigarMethodInterceptor) {
		return new DefaultPointcutAdvisor(sigarMethodInterceptor.createPointcut(), sigarMethodInterceptor);
	}


	@Bean
	@ConditionalOnProperty(prefix = "aop.stopwatch", name = "enabled", havingValue = "true", matchIfMissing = false)
	public StopWatchMethodIntercepotor stopWatchMethodIntercepotor() {
		return new StopWatchMethodIntercepotor();
	}

	@Bean
	@ConditionalOnProperty(prefix = "aop.stopwatch", name = "enabled", havingValue = "true", matchIfMissing = false)
	public Advisor stopWatchAdviceAdvisor(StopWatchMethodIntercepotor stopWatchMethodIntercepotor) {
		return new DefaultPointcutAdvisor(stopWatchMethodIntercepotor.createPointcut(), stopWatchMethodIntercepotor);
	}

}
