// Stand-in for the host kernel, which no registry serves: the system log, written to standard error.
package com.ten60.netkernel.util;

public class SysLogger {

	public static void log(int aLevel, Object aSource, String aMessage) {
		System.err.println("[" + aLevel + "] " + aSource.getClass().getName() + ": " + aMessage);
	}

}
