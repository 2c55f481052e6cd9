/*
 * Checks that the XQuery compiler of this part runs queries through the active:xquery accessor of
 * part 001. A text query gets a document bound to an external variable, and an XML file has its
 * query read from an xquery element. The last assertion checks which part's XQueryCompiler class
 * was loaded.
 */
package org.teldafen.ura.xquery;

import static org.junit.Assert.assertTrue;

import com.ten60.netkernel.urii.aspect.IAspectString;

import java.io.File;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.teldafen.netkernel.layer1.nkf.INKFConvenienceHelper;
import org.teldafen.netkernel.layer1.nkf.impl.NKFKernel;

/**
 * Runs queries through the stand-in host with this part loaded, ahead of part 001.
 */
public class XQueryCompilerTest {

	@Rule
	public TemporaryFolder mFolder = new TemporaryFolder();

	@Test
	public void compilesTextAndXmlQueriesThatRunThroughPart001() throws Exception {
		File dir = mFolder.getRoot();
		Files.write(new File(dir, "data.xml").toPath(), "<n>5</n>".getBytes("UTF-8"));
		Files.write(new File(dir, "query.xq").toPath(), "declare variable $in external; <twice>{ 2 * $in/n }</twice>".getBytes("UTF-8"));
		// The escaped &lt; makes the element's text the query "<sum>{ 1 + 2 }</sum>".
		Files.write(new File(dir, "query.xml").toPath(), "<xquery>&lt;sum>{ 1 + 2 }&lt;/sum></xquery>".getBytes("UTF-8"));
		INKFConvenienceHelper host = new NKFKernel(dir.toURI().toString()).getRootContext();

		assertTrue(text(host, "active:xquery+operator@query.xq+in@data.xml").contains("<twice>10</twice>"));
		assertTrue(text(host, "active:xquery+operator@query.xml").contains("<sum>3</sum>"));
		// the compiler that the host loaded is this part's, not part 001's
		assertTrue(XQueryCompiler.class.getProtectionDomain().getCodeSource().getLocation().getPath().contains("/002_xquery/"));
	}

	/**
	 * Reads the result through its IAspectString.
	 */
	private static String text(INKFConvenienceHelper aHost, String aURI) throws Exception {
		return ((IAspectString) aHost.source(aURI).getAspect(IAspectString.class)).getString();
	}

}
