/*
 * Holds the two hosts file locations, system and data, as absolute path constants.
 */
package com.talvirio.adfirewall.install;

/**
 * Device paths of the hosts file.
 */
public class SystemPaths {
	public static final String HOSTS_PATH = "/system/etc/hosts";
	public static final String DATA_HOSTS_PATH = "/data/data/hosts";
}
