package org.teldafen.ura.xslt2;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.URI;

import javax.xml.transform.Result;
import javax.xml.transform.TransformerException;
import javax.xml.transform.stream.StreamResult;

import net.sf.saxon.OutputURIResolver;

/**
 * Writes the documents of xsl:result-document to files: a relative href resolves against the
 * current working URI when there is one, else against the module's scratch directory.
 */
public class OutputURIResolverImpl implements OutputURIResolver {

	private String mBase;

	public OutputURIResolverImpl(String pScratchDirURI, String pCWU) {

		mBase = pCWU != null ? pCWU : pScratchDirURI;

	}

	public Result resolve(String href, String base) throws TransformerException {

		// The base argument is ignored: href resolves against mBase, and an absolute href is used
		// as it stands.
		URI uri = URI.create(mBase).resolve(href);

		try {

			// A URI that is not file: makes new File throw, which is reported below as a
			// TransformerException, as is a file that cannot be opened.
			StreamResult result = new StreamResult(new FileOutputStream(new File(uri)));

			result.setSystemId(uri.toString());

			return result;

		} catch (Exception e) {

			throw new TransformerException("Result document " + uri + " could not be written", e);

		}
	}

	public void close(Result result) throws TransformerException {

		try {

			((StreamResult) result).getOutputStream().close();

		} catch (IOException e) {

			throw new TransformerException(e);

		}
	}

}
