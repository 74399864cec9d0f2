package com.talvirio.adfirewall.install;

/**
 * Device paths of the hosts file. The lower-case names are the same values under the names that
 * UpdateChecker and MainActivity read.
 */
public class SystemPaths {
	public static final String HOSTS_PATH = "/system/etc/hosts";
	public static final String DATA_HOSTS_PATH = "/data/data/hosts";

	public static final String hostsPath = HOSTS_PATH;
	public static final String dataHostsPath = DATA_HOSTS_PATH;
}
