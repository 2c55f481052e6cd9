// Stand-in for the host kernel, which no registry serves: an iterator over the nodes an XPath selects.
package org.teldafen.netkernel.xml.xda;

public interface IXDAReadOnlyIterator {

	boolean hasNext();

	/**
	 * Moves to the next node.
	 */
	void next();

	/**
	 * As IXDAReadOnly.getText, relative to the current node.
	 */
	String getText(String aXPath, boolean aTrim) throws XPathLocationException;

}
