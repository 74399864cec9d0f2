package com.talvirio.adfirewall.stats;

import java.util.HashMap;

/**
 * 工具类,测试程序运行时间
 */
public class DebugTimer {
	/**
	 * Shared static table with no locking. Nothing here changes startTime from 0, so stamps are
	 * milliseconds since the epoch.
	 */
	private static HashMap<String, Long> timings = new HashMap<String, Long>();
	private static long startTime = 0;
	private static long lastTime = 0;

	/**
	 * 时间戳,该时间戳为相对于时间起始点startTime的时间
	 *
	 * @return The timestamp of the stamping
	 * @param stampName String description of the timestamp
	 */
	public static long stamp(String stampName) {
		long time = System.currentTimeMillis() - startTime;
		timings.put(stampName, time);
		return time;
	}

	/**
	 * type 0 records a timestamp, type 1 the time elapsed since the last
	 * record of the same name; any other type gives -1.
	 */
	public static long measure(String measureName, int type) {
		long time = -1;
		switch (type) {
			case 0:
				time = stamp(measureName);
				break;
			// Elapsed time since the value stored under this name, or since startTime if there is
			// none. For example, a stamp at 1000 followed by this at 1500 stores 1500 and returns 500.
			case 1:
				long now = System.currentTimeMillis() - startTime;
				time = now - getOrDefault(measureName, startTime);
				timings.put(measureName, now);
				break;
			default:
				break;
		}
		return time;
	}

	/**
	 * 获取时间戳
	 *
	 * @return time stamp,相对于起始点的时间
	 */
	public static long getStamp(String stampName) {
		return measure(stampName, 0);
	}

	public static long getInterval(String tagName) {
		return measure(tagName, 1);
	}


	public static long getOrDefault(String timeName, long defTime) {
		if (timings.containsKey(timeName)) {
			return timings.get(timeName);
		} else {
			return defTime;
		}
	}

	public static String describe() {
		StringBuilder sb = new StringBuilder();
		sb.append("Debuger");
		sb.append(" [");
		sb.append("time =");
		sb.append(timings.toString());
		sb.append("]");
		return sb.toString();
	}

	/**
	 * Describes the shared static table, not this instance.
	 */
	@Override
	public String toString() {
		return describe();
	}
}
