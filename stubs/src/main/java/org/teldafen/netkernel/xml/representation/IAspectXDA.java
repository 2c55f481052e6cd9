// Stand-in for the host kernel, which no registry serves: an aspect holding an XDA.
package org.teldafen.netkernel.xml.representation;

import com.ten60.netkernel.urii.IURAspect;

import org.teldafen.netkernel.xml.xda.IXDAReadOnly;

public interface IAspectXDA extends IURAspect {

	IXDAReadOnly getXDA();

}
