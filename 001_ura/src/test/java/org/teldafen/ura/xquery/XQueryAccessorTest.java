/*
 * Runs the active:xquery accessor from start to end on files in the test folder. It covers binding
 * an argument to an external variable, doc(), collection() and importing a module by a relative
 * location. It also covers choosing between an xquery element and the whole XML document as the
 * query, and the messages for static and dynamic errors.
 */
package org.teldafen.ura.xquery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.ten60.netkernel.urii.IURRepresentation;

import org.junit.Test;
import org.teldafen.ura.HostTest;

public class XQueryAccessorTest extends HostTest {

	@Test
	public void bindsVariableAndResolvesDocCollectionAndModule() throws Exception {
		write("data.xml", "<people><person name='Ann'/><person name='Bob'/></people>");
		write("extra.xml", "<extra>from doc</extra>");
		write("catalog.xml", "<collection><doc href='data.xml'/><doc href='extra.xml'/></collection>");
		write("lib.xq", "module namespace lib = 'urn:lib'; declare function lib:hello($n) { concat('hello ', $n) };");
		write("query.xq", "import module namespace lib = 'urn:lib' at 'lib.xq'; declare variable $input external;"
				+ "<r><v>{count($input//person)}</v><d>{string(doc('extra.xml'))}</d>"
				+ "<c>{count(collection('catalog.xml'))}</c><m>{lib:hello('x')}</m></r>");

		IURRepresentation rep = mHost.source("active:xquery+operator@query.xq+input@data.xml");

		assertEquals("text/xml", rep.getMeta().getMimeType());
		// Two person elements give 2; the catalog lists two documents, so collection() yields 2.
		assertTrue(text(rep), text(rep).contains("<r><v>2</v><d>from doc</d><c>2</c><m>hello x</m></r>"));
	}

	@Test
	public void runsTheXqueryElementOrElseTheWholeXmlDocument() throws Exception {
		write("wrapped.xml", "<xquery><![CDATA[ <sum>{ 1 + 2 }</sum> ]]></xquery>");
		write("plain.xml", "<product>{ 6 * 7 }</product>");

		// The query here is the CDATA text of the xquery element, so 1 + 2 gives 3.
		assertTrue(text(mHost.source("active:xquery+operator@wrapped.xml")).contains("<sum>3</sum>"));
		// With no xquery element, the whole document is the query, giving 6 * 7 = 42.
		assertTrue(text(mHost.source("active:xquery+operator@plain.xml")).contains("<product>42</product>"));
	}

	@Test
	public void failsOnStaticAndDynamicErrors() throws Exception {
		write("static.xq", "<r>{ 1 + }</r>");
		write("dynamic.xq", "<r>{ 1 idiv 0 }</r>");

		// "1 + " is missing an operand, so the query fails to compile.
		assertFails("active:xquery+operator@static.xq", "XQuery syntax error");
		// The query compiles, but idiv by 0 fails only when it is evaluated.
		assertFails("active:xquery+operator@dynamic.xq", "Saxon XQuery Exception: Integer division by zero");
	}

}
