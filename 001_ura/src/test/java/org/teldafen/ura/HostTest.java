/*
 * Base for tests that source URIs through an NKFKernel whose current working URI is a fresh JUnit
 * temporary folder for each test. A subclass writes its input files into that folder with write,
 * sources relative URIs through mHost, reads the text of a result with text, and checks that a
 * request fails with assertFails. JUnit runs the TemporaryFolder rule around the @Before method,
 * so the folder exists when startHost reads its root.
 */
package org.teldafen.ura;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.ten60.netkernel.urii.IURRepresentation;
import com.ten60.netkernel.urii.aspect.IAspectString;
import com.ten60.netkernel.util.NetKernelException;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;
import org.teldafen.netkernel.layer1.nkf.INKFConvenienceHelper;
import org.teldafen.netkernel.layer1.nkf.impl.NKFKernel;

/**
 * Runs requests through the stand-in host with this part loaded, its CWU a folder of test files.
 */
public abstract class HostTest {

	@Rule
	public TemporaryFolder mFolder = new TemporaryFolder();

	protected INKFConvenienceHelper mHost;

	@Before
	public void startHost() throws Exception {
		// A new kernel for each test means the representations that NKFKernel caches for one
		// test's files never carry over into the next test.
		mHost = new NKFKernel(mFolder.getRoot().toURI().toString()).getRootContext();
	}

	protected void write(String aName, String aText) throws Exception {
		// The file is written as UTF-8 and replaces any file of the same name.
		Files.write(new File(mFolder.getRoot(), aName).toPath(), aText.getBytes(StandardCharsets.UTF_8));
	}

	protected static String text(IURRepresentation aRep) {
		return ((IAspectString) aRep.getAspect(IAspectString.class)).getString();
	}

	protected void assertFails(String aURI, String aMessage) {
		try {
			mHost.source(aURI);
			// fail throws an AssertionError, not a NetKernelException, so a URI that succeeds
			// still fails the test instead of being caught below.
			fail(aURI);
		} catch (NetKernelException e) {
			// The check is a substring match because NetKernelException's message adds its id,
			// location and every nested cause, so the expected text may come from a cause.
			assertTrue(e.getMessage(), e.getMessage().contains(aMessage));
		}
	}

}
