package com.lc.ibps.cloud.monitor.utils;

import org.hyperic.sigar.CpuPerc;
import org.hyperic.sigar.FileSystem;
import org.hyperic.sigar.FileSystemUsage;
import org.hyperic.sigar.Mem;
import org.hyperic.sigar.Sigar;
import org.hyperic.sigar.SigarException;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Reads the host's CPU, disk and memory through Sigar and logs them. One Sigar is shared, so the
 * CPU use is measured since the previous read; the methods are synchronized, so one call uses it
 * at a time.
 */
public class SigarUtil {

	private static Logger logger = LoggerFactory.getLogger(SigarUtil.class);

	private static final Sigar SIGAR = new Sigar();

	public static synchronized void cpu() throws SigarException {
		CpuPerc cpu = SIGAR.getCpuPerc();
		logger.info("cpu user {}, system {}, idle {}.", CpuPerc.format(cpu.getUser()),
				CpuPerc.format(cpu.getSys()), CpuPerc.format(cpu.getIdle()));
	}

	public static synchronized void disk() throws SigarException {
		for (FileSystem fs : SIGAR.getFileSystemList()) {
			if (fs.getType() != FileSystem.TYPE_LOCAL_DISK) {
				continue;
			}
			FileSystemUsage usage = SIGAR.getFileSystemUsage(fs.getDirName());
			logger.info("disk {} total {} KB, used {} KB, free {} KB, use {}.", fs.getDirName(), usage.getTotal(),
					usage.getUsed(), usage.getFree(), CpuPerc.format(usage.getUsePercent()));
		}
	}

	public static synchronized void memory() throws SigarException {
		Mem mem = SIGAR.getMem();
		logger.info("memory total {} MB, used {} MB, free {} MB.", mem.getTotal() / 1024L / 1024L,
				mem.getUsed() / 1024L / 1024L, mem.getFree() / 1024L / 1024L);
	}

}
