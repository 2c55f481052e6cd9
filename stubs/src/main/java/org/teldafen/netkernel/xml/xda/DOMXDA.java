// Stand-in for the host kernel, which no registry serves: an XDA over a DOM document, its XPaths run by the JDK.
package org.teldafen.netkernel.xml.xda;

import java.io.StringWriter;
import java.util.Iterator;

import javax.xml.XMLConstants;
import javax.xml.namespace.NamespaceContext;
import javax.xml.namespace.QName;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;
import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpressionException;
import javax.xml.xpath.XPathFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class DOMXDA implements IXDAReadOnly {

	private final Document mDocument;

	private final XPath mXPath = XPathFactory.newDefaultInstance().newXPath();

	/**
	 * A prefix in an XPath means what the document element declares for it.
	 */
	public DOMXDA(Document aDocument, boolean aDirty) {
		mDocument = aDocument;
		mXPath.setNamespaceContext(new NamespaceContext() {
			public String getNamespaceURI(String aPrefix) {
				String ns = mDocument.getDocumentElement().lookupNamespaceURI(aPrefix);
				return ns == null ? XMLConstants.NULL_NS_URI : ns;
			}

			public String getPrefix(String aNamespaceURI) {
				return null;
			}

			public Iterator<String> getPrefixes(String aNamespaceURI) {
				return null;
			}
		});
	}

	public Document getDocument() {
		return mDocument;
	}

	public boolean isTrue(String aXPath) throws XPathLocationException {
		return (Boolean) evaluate(mDocument, aXPath, XPathConstants.BOOLEAN);
	}

	public String getText(String aXPath, boolean aTrim) throws XPathLocationException {
		return getText(mDocument, aXPath, aTrim);
	}

	public IXDAReadOnlyIterator readOnlyIterator(String aXPath) throws XPathLocationException {
		final NodeList nodes = (NodeList) evaluate(mDocument, aXPath, XPathConstants.NODESET);
		return new IXDAReadOnlyIterator() {
			private int mIndex = -1;

			public boolean hasNext() {
				return mIndex + 1 < nodes.getLength();
			}

			public void next() {
				mIndex++;
			}

			public String getText(String aXPath, boolean aTrim) throws XPathLocationException {
				return DOMXDA.this.getText(nodes.item(mIndex), aXPath, aTrim);
			}
		};
	}

	/**
	 * @return the document's markup, with no XML declaration.
	 */
	public String toString() {
		StringWriter w = new StringWriter();
		try {
			Transformer t = TransformerFactory.newDefaultInstance().newTransformer();
			t.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");
			t.transform(new DOMSource(mDocument), new StreamResult(w));
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
		return w.toString();
	}

	private String getText(Node aContext, String aXPath, boolean aTrim) throws XPathLocationException {
		Node node = (Node) evaluate(aContext, aXPath, XPathConstants.NODE);
		if (node == null) {
			throw new XPathLocationException("Nothing selected by " + aXPath);
		}
		return aTrim ? node.getTextContent().trim() : node.getTextContent();
	}

	private Object evaluate(Node aContext, String aXPath, QName aType) throws XPathLocationException {
		try {
			return mXPath.evaluate(aXPath, aContext, aType);
		} catch (XPathExpressionException e) {
			throw new XPathLocationException(aXPath + ": " + e.getMessage());
		}
	}

}
