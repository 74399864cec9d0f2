/*
 * DateFormatHolder subtype that adds only the Serializable marker interface and has no members of
 * its own.
 */
package com.talvirio.adfirewall.stats;

import java.io.Serializable;

public class SerializableDateFormatHolder extends DateFormatHolder implements Serializable{

}
