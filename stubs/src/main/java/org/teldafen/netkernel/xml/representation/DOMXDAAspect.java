// Stand-in for the host kernel, which no registry serves: an aspect holding a DOM XDA.
package org.teldafen.netkernel.xml.representation;

import org.teldafen.netkernel.xml.xda.DOMXDA;
import org.teldafen.netkernel.xml.xda.IXDAReadOnly;
import org.w3c.dom.Document;

public class DOMXDAAspect implements IXAspect {

	private final DOMXDA mXDA;

	public DOMXDAAspect(DOMXDA aXDA) {
		mXDA = aXDA;
	}

	public IXDAReadOnly getXDA() {
		return mXDA;
	}

	public Document getReadOnlyDocument() {
		return mXDA.getDocument();
	}

}
