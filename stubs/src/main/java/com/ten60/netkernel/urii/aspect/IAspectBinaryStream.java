// Stand-in for the host kernel, which no registry serves: the marker of an aspect that is a binary stream.
package com.ten60.netkernel.urii.aspect;

import com.ten60.netkernel.urii.IURAspect;

public interface IAspectBinaryStream extends IURAspect {
}
