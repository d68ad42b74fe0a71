/*
 * Keeps a rolling history of JVM memory use, and optionally live thread counts, in one shared
 * MeterRegistryJvmModel that JvmMonitorProvider serves. init() records a first sample and then
 * start() hands a sampling task to ScheduledUtil with one thread named jvm-meter-registry and
 * arguments 60 and 1 in seconds. Each sample appends an HH:mm:ss time and a used-memory value, and
 * the model drops the oldest entry once a series reaches maximum-size.
 */
package com.lc.ibps.cloud.monitor.meter;

import com.lc.ibps.base.core.util.BeanUtils;
import com.lc.ibps.base.core.util.ScheduledUtil;
import com.lc.ibps.cloud.monitor.utils.JvmUtil;

import io.micrometer.core.instrument.Measurement;
import io.micrometer.core.instrument.Meter;
import io.micrometer.core.instrument.MeterRegistry;

import java.math.BigDecimal;
import java.time.LocalTime;
import java.time.format.DateTimeFormatter;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.TimeUnit;
import java.util.function.Function;

import javax.annotation.PostConstruct;
import javax.annotation.Resource;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Component;

@Component
public class JvmMeterRegistryMonitor {

	private static final Logger log = LoggerFactory.getLogger(JvmMeterRegistryMonitor.class);

	/**
	 * When false no sample is taken, yet start() still schedules the task, which re-reads this
	 * flag on every run.
	 */
	@Value("${com.lc.jvm.meter-registry.enabled:true}")
	private boolean enabled;
	/**
	 * Copied into the model on every sample, so it decides both whether thread counts are gathered
	 * and whether getOption draws their series.
	 */
	@Value("${com.lc.jvm.meter-registry.thread-live.enabled:false}")
	private boolean threadLive;
	/**
	 * Cap for every queue in the model; 300 keeps the last 300 samples.
	 */
	@Value("${com.lc.jvm.meter-registry.maximum-size:300}")
	private long maximumSize;
	@Resource
	private MeterRegistry meterRegistry;

	private MeterRegistryJvmModel model = new MeterRegistryJvmModel();

	private final static String METER_KEY_JVM = "jvm";
	private final static String METER_KEY_JVM_THREADS_LIVE = "jvm.threads.live";
	private final static String METER_MEASUREMENT_KEY_VALUE = "VALUE";

	/**
	 * The first sample is taken without the model lock because the scheduled task has not been
	 * started yet.
	 */
	@PostConstruct
	public void init() {
		String timeline = LocalTime.now().format(DateTimeFormatter.ofPattern("HH:mm:ss"));
		if (this.enabled) {
			this.add(timeline);
		}
		this.start();
	}

	public MeterRegistryJvmModel get() {
		return this.model;
	}

	private void start() {
		Function<Void, Void> execution = new Function<Void, Void>() {
			@Override
			public Void apply(Void t) {
				try {
					String timeline = LocalTime.now().format(DateTimeFormatter.ofPattern("HH:mm:ss"));
					// Skips the run when disabled or when BeanUtils.isEmpty reports the registry
					// empty.
					if (!enabled || BeanUtils.isEmpty(meterRegistry)) {
						return null;
					}
					// The same lock getOption() takes as a synchronized method, so a chart is
					// never built between the timeline append and the value appends.
					synchronized (model) {
						add(timeline);
					}
				} catch (Exception e) {
					// Logged here so the exception does not leave apply().
					log.error("{}", e.getMessage(), e);
				}
				return null;
			}
		};
		ScheduledUtil.createAndRunningScheduledThreadPoolExecutor(1, "jvm-meter-registry", 60, 1, TimeUnit.SECONDS, execution);
	}


	/**
	 * Appends the timeline before the values so entry i of each queue belongs to time i.
	 * JvmUtil.jvmBaseInfo() must hold Long values under KEY_MAX and KEY_USED; a missing one fails
	 * the unboxing with a NullPointerException.
	 */
	private void add(String timeline) {
		this.model.addTimeline(timeline, this.maximumSize);
		this.model.setThreadLive(this.threadLive);
		Map<String, Object> jvmBaseInfo = JvmUtil.jvmBaseInfo();
		this.model.setMemoryMax(this.createDouble((Long) jvmBaseInfo.get(JvmUtil.KEY_MAX)));
		this.model.addMemoryUsed(this.createDouble((Long) jvmBaseInfo.get(JvmUtil.KEY_USED)), this.maximumSize);

		// Threads
		if (this.threadLive) {
			if (Objects.isNull(this.meterRegistry)) {
				// Without a registry a 0.0 is recorded so the thread series still gets a point for
				// this time.
				this.model.addThreadsLive(0.0D, this.maximumSize);

			} else {
				List<Meter> meters = this.meterRegistry.getMeters();
				// Every meter whose name starts with jvm is passed on, but fillData records only
				// the one named jvm.threads.live.
				for (Meter meter : meters) {
					Meter.Id id = meter.getId();
					String name = id.getName();
					// is jvm info
					if (name.startsWith(METER_KEY_JVM)) {
						this.fillData(this.model, meter);
					}

				}
			}
		}
	}


	/**
	 * Scale 0 leaves a whole number unchanged, so this is a plain long-to-double conversion: 512
	 * becomes 512.0.
	 */
	private double createDouble(long l) {
		BigDecimal bigDecimal = new BigDecimal(l);
		return bigDecimal.setScale(0, BigDecimal.ROUND_HALF_UP).doubleValue();
	}

	/**
	 * Takes the first measurement whose statistic is VALUE; with none, value stays null and a null
	 * is still appended. A reading of 41.6 is rounded half-up to 42.0.
	 */
	private void fillData(MeterRegistryJvmModel model, Meter meter) {
		Meter.Id id = meter.getId();
		String name = id.getName();
		Iterable<Measurement> measurements = meter.measure();
		Double value = null;
		for (Measurement measurement : measurements) {
			if (measurement.getStatistic().name().equals(METER_MEASUREMENT_KEY_VALUE)) {
				value = measurement.getValue();
				break;
			}
		}

		// Live thread count
		if (METER_KEY_JVM_THREADS_LIVE.equalsIgnoreCase(name)) {
			if (Objects.nonNull(value)) {
				// round
				BigDecimal bigDecimal = new BigDecimal(value);
				value = bigDecimal.setScale(0, BigDecimal.ROUND_HALF_UP).doubleValue();
			}
			model.addThreadsLive(value, this.maximumSize);
		}
	}


}
