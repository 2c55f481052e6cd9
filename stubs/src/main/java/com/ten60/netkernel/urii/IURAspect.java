// Stand-in for the host kernel, which no registry serves: the marker of every aspect.
package com.ten60.netkernel.urii;

public interface IURAspect {
}
