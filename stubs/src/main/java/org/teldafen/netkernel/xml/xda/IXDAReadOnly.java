// Stand-in for the host kernel, which no registry serves: read-only XPath access to an XML document.
package org.teldafen.netkernel.xml.xda;

public interface IXDAReadOnly {

	boolean isTrue(String aXPath) throws XPathLocationException;

	/**
	 * @return the string value of the first node selected, trimmed if asked.
	 * @throws XPathLocationException when nothing is selected
	 */
	String getText(String aXPath, boolean aTrim) throws XPathLocationException;

	IXDAReadOnlyIterator readOnlyIterator(String aXPath) throws XPathLocationException;

}
