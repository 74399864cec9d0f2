/*
 * Checked exception with no members; UpdateChecker.installTarget turns it into 0.
 */
package com.talvirio.adfirewall.install.error;

public class InstallException extends Exception {
}
