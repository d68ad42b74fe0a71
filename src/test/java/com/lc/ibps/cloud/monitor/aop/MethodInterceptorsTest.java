/*
 * Starts the application on a random port with all three interceptors enabled and aimed at the JVM
 * chart's provider, then calls its endpoint once per test and checks only the log that call wrote:
 * a heap sample and the host readings twice each, before and after the call, and one timing line.
 */
package com.lc.ibps.cloud.monitor.aop;

import static org.assertj.core.api.Assertions.assertThat;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.ExtendWith;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.boot.test.system.CapturedOutput;
import org.springframework.boot.test.system.OutputCaptureExtension;
import org.springframework.boot.test.web.client.TestRestTemplate;
import org.springframework.http.HttpStatus;

import javax.annotation.Resource;

/**
 * The three interceptors, enabled and pointed at the JVM chart's endpoint as a user would.
 */
@ExtendWith(OutputCaptureExtension.class)
@SpringBootTest(webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT, properties = {
		"aop.jvm.enabled=true", "aop.jvm.expression=" + MethodInterceptorsTest.PROVIDER,
		"aop.sigar.enabled=true", "aop.sigar.expression=" + MethodInterceptorsTest.PROVIDER,
		"aop.stopwatch.enabled=true", "aop.stopwatch.expression=" + MethodInterceptorsTest.PROVIDER,
		"logging.level.com.lc.ibps.cloud.monitor=debug"})
class MethodInterceptorsTest {

	// Replaces each interceptor's default expressions, so every public method of that provider is
	// advised.
	static final String PROVIDER = "execution(public * com.lc.ibps.cloud.monitor.meter.JvmMonitorProvider.*(..))";

	@Resource
	private TestRestTemplate restTemplate;

	private String request(CapturedOutput output) {
		// Output captured so far is skipped, so only lines written during this one request are
		// checked.
		int from = output.getOut().length();
		assertThat(this.restTemplate.getForEntity("/jvm-ui-monitor-resources", String.class).getStatusCode())
				.isEqualTo(HttpStatus.OK);
		return output.getOut().substring(from);
	}

	@Test
	void jvmSampleBeforeAndAfter(CapturedOutput output) {
		// With limit -1 a trailing empty piece is kept, so three pieces mean exactly two hits: "a
		// jvm heap max b jvm heap max" gives "a ", " b " and "".
		assertThat(this.request(output).split("jvm heap max", -1)).hasSize(3);
	}

	@Test
	void sigarReadsHostBeforeAndAfter(CapturedOutput output) {
		String log = this.request(output);
		assertThat(log.split("cpu user", -1)).hasSize(3);
		assertThat(log.split("memory total", -1)).hasSize(3);
		assertThat(log).contains("disk /");
	}

	@Test
	void stopWatchLogsTheCall(CapturedOutput output) {
		assertThat(this.request(output))
				.containsPattern("== com.lc.ibps.cloud.monitor.meter.JvmMonitorProvider.index used \\d+ ms.");
	}

}
