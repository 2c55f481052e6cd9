// Stand-in for the host kernel, which no registry serves: an XPath that selects nothing, or that does not compile.
package org.teldafen.netkernel.xml.xda;

public class XPathLocationException extends Exception {

	public XPathLocationException(String aMessage) {
		super(aMessage);
	}

}
