// Stand-in for the host kernel, which no registry serves: an aspect holding text.
package com.ten60.netkernel.urii.aspect;

import com.ten60.netkernel.urii.IURAspect;

public interface IAspectString extends IURAspect {

	String getString();

}
