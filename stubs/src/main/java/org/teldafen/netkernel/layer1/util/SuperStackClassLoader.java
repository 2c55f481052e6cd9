// Stand-in for the host kernel, which no registry serves: a class loader for a request, loading through the loader of the parts' classes.
package org.teldafen.netkernel.layer1.util;

import org.teldafen.netkernel.layer1.nkf.INKFRequestReadOnly;

public class SuperStackClassLoader extends ClassLoader {

	/**
	 * The stand-in loads the parts with the loader of its own classes, the request's among them.
	 */
	public SuperStackClassLoader(INKFRequestReadOnly aKernelRequest) {
		super(aKernelRequest.getClass().getClassLoader());
	}

}
