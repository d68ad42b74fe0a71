/*
 * Checks the JVM chart endpoint against a sample window held to two points with live-thread
 * counting on, and checks that without aop properties no interceptor or advisor bean exists.
 */
package com.lc.ibps.cloud.monitor.meter;

import static org.assertj.core.api.Assertions.assertThat;

import com.lc.ibps.base.core.spring.annotation.AbsMethodInterceptor;

import java.util.List;
import java.util.Map;

import javax.annotation.Resource;

import org.junit.jupiter.api.Test;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.boot.test.web.client.TestRestTemplate;
import org.springframework.context.ApplicationContext;
import org.springframework.test.util.ReflectionTestUtils;

@SpringBootTest(webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT, properties = {
		"com.lc.jvm.meter-registry.thread-live.enabled=true", "com.lc.jvm.meter-registry.maximum-size=2"})
class JvmMonitorProviderTest {

	@Resource
	private TestRestTemplate restTemplate;
	@Resource
	private JvmMeterRegistryMonitor monitor;
	@Resource
	private ApplicationContext context;

	@Test
	@SuppressWarnings("unchecked")
	void chartKeepsTheLastPointsOfMemoryAndLiveThreads() {
		// Three samples as the schedule takes them; only the last two stay.
		for (int i = 0; i < 3; i++) {
			// Calls the private add directly with the labels 10:00:00, 10:00:01 and 10:00:02
			// instead of waiting for the schedule; with maximum-size 2 the first label falls out.
			ReflectionTestUtils.invokeMethod(this.monitor, "add", "10:00:0" + i);
		}
		Map<String, Object> body = this.restTemplate.getForObject("/jvm-ui-monitor-resources", Map.class);
		assertThat(body).containsKeys("vendor", "version", "vm", "memoryMax").containsEntry("threadLive", true);
		Map<String, Object> option = (Map<String, Object>) body.get("option");
		assertThat(((Map<String, Object>) option.get("xAxis")).get("data")).isEqualTo(List.of("10:00:01", "10:00:02"));
		List<Map<String, Object>> series = (List<Map<String, Object>>) option.get("series");
		assertThat(series).extracting("name").containsExactly("当前活跃线程数", "已用内存/MB");
		// Each series keeps the same two-point window as the axis, and each of its values must be
		// positive.
		assertThat(series).allSatisfy(s -> assertThat((List<Double>) s.get("data")).hasSize(2).allMatch(v -> v > 0));
	}

	@Test
	void noInterceptorWithoutProperties() {
		// No aop.* property is set in this test, so none of the interceptors or their advisors may
		// be created.
		assertThat(this.context.getBeansOfType(AbsMethodInterceptor.class)).isEmpty();
		assertThat(this.context.containsBean("jvmAdviceAdvisor") || this.context.containsBean("sigarAdviceAdvisor")
				|| this.context.containsBean("stopWatchAdviceAdvisor")).isFalse();
	}

}
