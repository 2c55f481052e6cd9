// Stand-in for the host kernel, which no registry serves: an aspect whose bytes can be read.
package com.ten60.netkernel.urii.aspect;

import com.ten60.netkernel.urii.IURAspect;

import java.io.InputStream;

public interface IAspectReadableBinaryStream extends IURAspect {

	InputStream getInputStream();

	/**
	 * @return the encoding of the bytes, or null when it is not known.
	 */
	String getEncoding();

}
