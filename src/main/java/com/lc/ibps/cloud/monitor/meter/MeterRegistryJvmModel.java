/*
 * Holds the JVM vendor, version and VM name, the latest maximum memory and three bounded queues
 * that JvmMeterRegistryMonitor fills side by side: sample times, used memory and live threads.
 * getOption() turns the queues into a nested map of chart settings (tooltip, legend, grid, axes
 * and line series) with the times on the category x-axis. The queues carry @JsonIgnore, so JSON
 * output exposes their contents only inside that map.
 */
package com.lc.ibps.cloud.monitor.meter;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.google.common.collect.Maps;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Queue;

public class MeterRegistryJvmModel {

	/**
	 * Decides whether getOption adds the thread legend entry and series.
	 */
	private boolean threadLive = false;

	private String vendor;
	private String version;

	private String vm;

	private Double memoryMax;

	@JsonIgnore
	private Queue<Double> memoryUseds = new LinkedList<>();

	@JsonIgnore
	private Queue<Double> threadsLives = new LinkedList<>();

	@JsonIgnore
	private Queue<String> timelines = new LinkedList<>();


	/**
	 * Reads the running JVM's system properties once; an unset property leaves the field null.
	 */
	public MeterRegistryJvmModel() {
		this.vendor = System.getProperty("java.vendor");
		this.version = System.getProperty("java.version");
		this.vm = System.getProperty("java.vm.name");
	}

	public MeterRegistryJvmModel(boolean threadLive) {
		this();
		this.threadLive = threadLive;
	}

	/**
	 * Builds a new map on every call. The thread legend entry and series come first and only when
	 * threadLive is set, and each legend name equals its series name so the two pair up; with
	 * threadLive off there is one entry and one series.
	 */
	public synchronized Map<String, Object> getOption() {
		Map<String, Object> option = Maps.newHashMap();

		// Tooltip
		Map<String, Object> tooltip = Maps.newHashMap();
		tooltip.put("trigger", "axis");
		option.put("tooltip", tooltip);

		// Legend
		Map<String, Object> legend = Maps.newHashMap();
		List<String> legendDatas = new ArrayList<>();
		if (this.isThreadLive()) {
			legendDatas.add("当前活跃线程数");
		}
		legendDatas.add("已用内存/MB");

		legend.put("data", legendDatas);
		option.put("legend", legend);

		// Position of the plot
		Map<String, Object> grid = Maps.newHashMap();
		grid.put("left", "3%");
		grid.put("right", "4%");
		grid.put("bottom", "3%");
		grid.put("containLabel", true);
		option.put("grid", grid);

		Map<String, Object> xAxis = Maps.newHashMap();
		xAxis.put("type", "category");
		xAxis.put("boundaryGap", false);
		// Copies taken under the model's lock, which the monitor holds while it samples, so
		// point i of each series pairs with timeline entry i.
		xAxis.put("data", new LinkedList<>(this.timelines));
		option.put("xAxis", xAxis);

		Map<String, Object> yAxis = Maps.newHashMap();
		yAxis.put("type", "value");
		yAxis.put("minInterval", 1);
		Map<String, Object> axisLine = Maps.newHashMap();
		axisLine.put("show", true);
		yAxis.put("axisLine", axisLine);
		option.put("yAxis", yAxis);

		List<Map<String, Object>> series = new ArrayList<>();
		// Live threads
		if (this.isThreadLive()) {
			series.add(this.createSeries("当前活跃线程数", new LinkedList<>(this.getThreadsLives())));
		}

		// Used memory
		series.add(this.createSeries("已用内存/MB", new LinkedList<>(this.getMemoryUseds())));

		option.put("series", series);

		return option;
	}

	/**
	 * Stores the given queue directly; callers pass copies so later samples do not alter a map
	 * already returned.
	 */
	private Map<String, Object> createSeries(String name, Queue<Double> datas) {
		Map<String, Object> series = Maps.newHashMap();
		series.put("name", name);
		series.put("type", "line");
		series.put("data", datas);
		return series;
	}

	public String getVendor() {
		return vendor;
	}

	public boolean isThreadLive() {
		return threadLive;
	}

	public void setThreadLive(boolean threadLive) {
		this.threadLive = threadLive;
	}

	public void setVendor(String vendor) {
		this.vendor = vendor;
	}

	public String getVersion() {
		return version;
	}

	public void setVersion(String version) {
		this.version = version;
	}

	public String getVm() {
		return vm;
	}

	public void setVm(String vm) {
		this.vm = vm;
	}

	public Double getMemoryMax() {
		return memoryMax;
	}

	public void setMemoryMax(Double memoryMax) {
		this.memoryMax = memoryMax;
	}

	/**
	 * Returns the live queue, not a copy.
	 */
	public Queue<Double> getThreadsLives() {
		return threadsLives;
	}

	public void setThreadsLives(Queue<Double> threadsLives) {
		this.threadsLives = threadsLives;
	}

	/**
	 * Drops the oldest entry only when the size equals maximumSize exactly: with a cap of 300, the
	 * 301st add polls the first and the size stays 300.
	 */
	public void addThreadsLive(Double threadsLive, long maximumSize) {
		if (this.threadsLives.size() == maximumSize) {
			this.threadsLives.poll();
		}
		this.threadsLives.add(threadsLive);
	}

	public Queue<Double> getMemoryUseds() {
		return memoryUseds;
	}

	public void setMemoryUseds(Queue<Double> memoryUseds) {
		this.memoryUseds = memoryUseds;
	}

	public void addMemoryUsed(Double memoryUsed, long maximumSize) {
		// Same cap rule as addThreadsLive.
		if (this.memoryUseds.size() == maximumSize) {
			this.memoryUseds.poll();
		}
		this.memoryUseds.add(memoryUsed);
	}

	public Queue<String> getTimelines() {
		return timelines;
	}

	public void setTimelines(Queue<String> timelines) {
		this.timelines = timelines;
	}

	public void addTimeline(String timeline, long maximumSize) {
		// Same cap rule as addThreadsLive, which keeps times and values of equal length when they
		// are appended together.
		if (this.timelines.size() == maximumSize) {
			this.timelines.poll();
		}
		this.timelines.add(timeline);
	}


}
