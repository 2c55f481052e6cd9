// Stand-in for the host kernel, which no registry serves: the marker of an aspect holding an XML object.
package org.teldafen.netkernel.xml.representation;

import com.ten60.netkernel.urii.IURAspect;

public interface IAspectXmlObject extends IURAspect {
}
