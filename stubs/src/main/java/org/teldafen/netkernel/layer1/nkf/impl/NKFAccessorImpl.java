// Stand-in for the host kernel, which no registry serves: the base of an accessor, which serves active: requests.
package org.teldafen.netkernel.layer1.nkf.impl;

import org.teldafen.netkernel.layer1.nkf.INKFConvenienceHelper;

public abstract class NKFAccessorImpl {

	/**
	 * The cost, thread safety and type that a real kernel schedules by; the stand-in runs one
	 * request at a time and needs none of them.
	 */
	public NKFAccessorImpl(int aCost, boolean aThreadSafe, int aType) {
	}

	public abstract void processRequest(INKFConvenienceHelper aContext) throws Exception;

}
