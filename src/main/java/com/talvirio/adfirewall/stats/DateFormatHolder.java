/*
 * Declares an empty public class with no fields or methods.
 */
package com.talvirio.adfirewall.stats;

public class DateFormatHolder {
}
