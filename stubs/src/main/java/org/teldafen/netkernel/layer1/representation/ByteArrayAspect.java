// Stand-in for the host kernel, which no registry serves: an aspect holding bytes.
package org.teldafen.netkernel.layer1.representation;

import com.ten60.netkernel.urii.aspect.IAspectBinaryStream;
import com.ten60.netkernel.urii.aspect.IAspectReadableBinaryStream;

import java.io.ByteArrayInputStream;
import java.io.InputStream;

public class ByteArrayAspect implements IAspectReadableBinaryStream, IAspectBinaryStream {

	private final byte[] mBytes;

	public ByteArrayAspect(byte[] aBytes) {
		mBytes = aBytes;
	}

	public InputStream getInputStream() {
		return new ByteArrayInputStream(mBytes);
	}

	public String getEncoding() {
		return null;
	}

}
