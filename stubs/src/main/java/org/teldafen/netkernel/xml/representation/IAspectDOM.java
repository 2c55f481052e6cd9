// Stand-in for the host kernel, which no registry serves: an aspect holding a DOM document.
package org.teldafen.netkernel.xml.representation;

import com.ten60.netkernel.urii.IURAspect;

import org.w3c.dom.Document;

public interface IAspectDOM extends IURAspect {

	Document getReadOnlyDocument();

}
