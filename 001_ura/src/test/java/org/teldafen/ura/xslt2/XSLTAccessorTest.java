/*
 * Runs the active:xslt2 accessor on files in the test folder. It covers a stylesheet with
 * xsl:import, a document parameter, doc() and xsl:result-document, and the mime type taken from
 * xsl:output. It then checks how a parsed operand is later served as other aspects, even when the
 * JAXP default transformer is not Saxon. Last, it checks the messages for a stylesheet that does
 * not compile and for a missing document.
 */
package org.teldafen.ura.xslt2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.ten60.netkernel.urii.IURRepresentation;
import com.ten60.netkernel.urii.aspect.IAspectReadableBinaryStream;

import java.io.File;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.Test;
import org.teldafen.netkernel.xml.representation.IAspectDOM;
import org.teldafen.netkernel.xml.representation.IAspectXDA;
import org.teldafen.ura.HostTest;
import org.w3c.dom.Node;

public class XSLTAccessorTest extends HostTest {

	/**
	 * The opening tag only: each stylesheet appends its body and the closing tag.
	 */
	private static final String XSL = "<xsl:stylesheet version='2.0' xmlns:xsl='http://www.w3.org/1999/XSL/Transform'>";

	@Before
	public void writeData() throws Exception {
		// The CDATA section in note is used later to show that a reserialized tree loses CDATA
		// markup.
		write("data.xml", "<people><person name='Ann'/><person name='Bob'/><note><![CDATA[a<b]]></note></people>");
		write("extra.xml", "<extra>from extra</extra>");
	}

	@Test
	public void transformsWithParameterImportDocAndResultDocument() throws Exception {
		write("common.xsl", XSL + "<xsl:template name='footer'><p>imported</p></xsl:template></xsl:stylesheet>");
		write("style.xsl", XSL + "<xsl:import href='common.xsl'/><xsl:output method='html' indent='no'/><xsl:param name='extra'/>"
				+ "<xsl:template match='/'><html><xsl:for-each select='//person'><li><xsl:value-of select='@name'/></li></xsl:for-each>"
				+ "<p><xsl:value-of select='$extra/extra'/></p><p><xsl:value-of select=\"doc('extra.xml')/extra\"/></p>"
				+ "<xsl:result-document href='count.txt' method='text'>count=<xsl:value-of select='count(//person)'/></xsl:result-document>"
				+ "<xsl:call-template name='footer'/></html></xsl:template></xsl:stylesheet>");

		IURRepresentation rep = mHost.source("active:xslt2+operator@style.xsl+operand@data.xml+extra@extra.xml");

		assertEquals("text/html", rep.getMeta().getMimeType());
		String html = text(rep);
		assertTrue(html, html.contains("<li>Ann</li>") && html.contains("<li>Bob</li>"));
		// The parameter and doc('extra.xml') reach the same file, so both paragraphs match.
		assertTrue(html, html.contains("<p>from extra</p><p>from extra</p>"));
		assertTrue(html, html.contains("<p>imported</p>"));
		// The relative href count.txt is written into the test folder, and the text method writes
		// count=2 with no markup.
		assertEquals("count=2", new String(Files.readAllBytes(new File(mFolder.getRoot(), "count.txt").toPath()), "UTF-8"));
	}

	@Test
	public void textOutputReadsUnparsedTextOfTheParsedOperand() throws Exception {
		write("text.xsl", XSL + "<xsl:output method='text'/><xsl:template match='/'>"
				+ "<xsl:value-of select=\"count(//person), unparsed-text('data.xml')\"/></xsl:template></xsl:stylesheet>");

		IURRepresentation rep = mHost.source("active:xslt2+operator@text.xsl+operand@data.xml");

		// method='text' in xsl:output gives text/plain.
		assertEquals("text/plain", rep.getMeta().getMimeType());
		// the operand is parsed to a TinyTree first, so unparsed-text() reads its serialization
		assertTrue(text(rep), text(rep).startsWith("2 <?xml"));
	}

	@Test
	public void parsedDocumentIsServedFromItsTinyTree() throws Exception {
		write("copy.xsl", XSL + "<xsl:template match='/'><xsl:copy-of select='.'/></xsl:template></xsl:stylesheet>");
		// This first request parses data.xml to a TinyTree, which the kernel then keeps as the
		// newest representation of that URI.
		mHost.source("active:xslt2+operator@copy.xsl+operand@data.xml");

		// a host whose JAXP default is not Saxon: the trees are still serialized with Saxon
		System.setProperty("javax.xml.transform.TransformerFactory", "com.sun.org.apache.xalan.internal.xsltc.trax.TransformerFactoryImpl");
		try {
			IAspectXDA xda = (IAspectXDA) mHost.sourceAspect("data.xml", IAspectXDA.class);
			// person[2] is the second person element, Bob.
			assertEquals("Bob", xda.getXDA().getText("/people/person[2]/@name", false));
			// serialized from the tree and parsed again, the CDATA section of the file is plain text
			assertEquals(Node.TEXT_NODE, ((IAspectDOM) xda).getReadOnlyDocument().getElementsByTagName("note").item(0)
					.getFirstChild().getNodeType());

			IAspectReadableBinaryStream stream = (IAspectReadableBinaryStream) mHost.sourceAspect("data.xml",
					IAspectReadableBinaryStream.class);
			String text = new String(stream.getInputStream().readAllBytes(), "UTF-8");
			// The file uses single quotes, so a result with double quotes and an XML declaration
			// shows that the bytes come from serializing the tree.
			assertTrue(text, text.startsWith("<?xml") && text.contains("<person name=\"Ann\"/>"));
		} finally {
			System.clearProperty("javax.xml.transform.TransformerFactory");
		}
	}

	@Test
	public void failsOnAStylesheetThatDoesNotCompileAndOnAnUnreachableDocument() throws Exception {
		write("bad.xsl", XSL + "<xsl:template match='/'><xsl:value-of select='1 +'/></xsl:template></xsl:stylesheet>");
		write("missing.xsl", XSL + "<xsl:template match='/'><xsl:value-of select=\"doc('nothere.xml')\"/></xsl:template></xsl:stylesheet>");

		// '1 +' has no right operand, so compiling the stylesheet fails.
		assertFails("active:xslt2+operator@bad.xsl+operand@data.xml", "Failed to compile XSL");
		// The stylesheet compiles, but doc() fails at run time because nothere.xml was never
		// written.
		assertFails("active:xslt2+operator@missing.xsl+operand@data.xml", "nothere.xml could not be accessed");
	}

}
