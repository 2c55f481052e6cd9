// Stand-in for the host kernel, which no registry serves: a resource identifier.
package com.ten60.netkernel.urii;

public class URIdentifier {

	private final String mURI;

	public URIdentifier(String aURI) {
		mURI = aURI;
	}

}
