// Stand-in for the host kernel, which no registry serves: XML helpers.
package org.teldafen.netkernel.xml.util;

import java.io.Reader;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.xml.sax.InputSource;

public class XMLUtils {

	/**
	 * Parses namespace-aware, with the JDK's own parser.
	 */
	public static Document parse(Reader aReader) throws Exception {
		DocumentBuilderFactory factory = DocumentBuilderFactory.newDefaultInstance();
		factory.setNamespaceAware(true);
		return factory.newDocumentBuilder().parse(new InputSource(aReader));
	}

}
