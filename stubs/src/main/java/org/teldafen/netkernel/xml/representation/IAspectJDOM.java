// Stand-in for the host kernel, which no registry serves: the marker of an aspect holding a JDOM document.
package org.teldafen.netkernel.xml.representation;

import com.ten60.netkernel.urii.IURAspect;

public interface IAspectJDOM extends IURAspect {
}
