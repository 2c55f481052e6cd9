// Stand-in for the host kernel, which no registry serves: an aspect holding a string.
package com.ten60.netkernel.urii.aspect;

public class StringAspect implements IAspectString {

	private final String mString;

	public StringAspect(String aString) {
		mString = aString;
	}

	public String getString() {
		return mString;
	}

}
