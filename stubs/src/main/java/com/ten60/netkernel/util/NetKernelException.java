// Stand-in for the host kernel, which no registry serves: the kernel's checked exception, with its id, message, location and causes.
package com.ten60.netkernel.util;

import java.util.ArrayList;
import java.util.List;

public class NetKernelException extends Exception {

	private final String mId;

	private final String mMessage;

	private final String mLocation;

	private final List<Throwable> mCauses = new ArrayList<>();

	public NetKernelException(String aId) {
		this(aId, null, null);
	}

	public NetKernelException(String aId, String aMessage, String aLocation) {
		mId = aId;
		mMessage = aMessage;
		mLocation = aLocation;
	}

	public void addCause(Throwable aCause) {
		mCauses.add(aCause);
		if (getCause() == null) {
			initCause(aCause);
		}
	}

	/**
	 * The id, then the message, the location and each cause with its own causes.
	 */
	public String getMessage() {
		StringBuilder sb = new StringBuilder(mId);
		if (mMessage != null) {
			sb.append(": ").append(mMessage);
		}
		if (mLocation != null) {
			sb.append(" [").append(mLocation).append(']');
		}
		for (Throwable cause : mCauses) {
			for (Throwable t = cause; t != null; t = t.getCause() == t ? null : t.getCause()) {
				sb.append("\n  caused by ").append(t);
			}
		}
		return sb.toString();
	}

}
