/*
 * REST endpoint at /jvm-ui-monitor-resources, hidden from Springfox docs, that answers any HTTP
 * method with status 200 and the model held by JvmMeterRegistryMonitor.
 */
package com.lc.ibps.cloud.monitor.meter;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.ResponseBody;
import org.springframework.web.bind.annotation.RestController;

import springfox.documentation.annotations.ApiIgnore;

@RestController
@ApiIgnore
@RequestMapping(value = "/jvm-ui-monitor-resources")
public class JvmMonitorProvider {

	private JvmMeterRegistryMonitor jvmMeterRegistryMonitor;

	@Autowired
	public JvmMonitorProvider(JvmMeterRegistryMonitor jvmMeterRegistryMonitor) {
		this.jvmMeterRegistryMonitor = jvmMeterRegistryMonitor;
	}

	@RequestMapping
	@ResponseBody
	public ResponseEntity<MeterRegistryJvmModel> index() {
		// Hands over the shared model itself; serializing it calls the synchronized getOption(),
		// so the chart data is read under the sampler's lock.
		return new ResponseEntity<>(this.jvmMeterRegistryMonitor.get(), HttpStatus.OK);
	}

}
