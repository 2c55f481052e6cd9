package org.teldafen.ura.xslt2;

import com.ten60.netkernel.urii.IURRepresentation;
import com.ten60.netkernel.util.NetKernelException;

import java.net.URI;

import javax.xml.transform.Source;
import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.TransformerException;
import javax.xml.transform.URIResolver;
import javax.xml.transform.dom.DOMSource;

import net.sf.saxon.Configuration;
import net.sf.saxon.s9api.Processor;

import org.teldafen.netkernel.layer1.nkf.INKFConvenienceHelper;
import org.teldafen.netkernel.layer1.nkf.INKFRequestReadOnly;
import org.teldafen.netkernel.layer1.nkf.impl.NKFTransreptorImpl;
import org.teldafen.netkernel.xml.representation.IAspectDOM;
import org.teldafen.netkernel.xml.representation.IXAspect;
import org.w3c.dom.Document;

/**
 * Representation transreptor to convert an XML document to a compiled XSLT2 transformer. This
 * module provides a globally shared configuration (singleton).
 */
public class XMLToXSLTransformer extends NKFTransreptorImpl {

	// shared processor and configuration
	private static Configuration sConfig;

	// for saxon 9 API's
	private static Processor sProcessor;

	/**
	 * Created on the first call and then shared by every caller in the JVM; false requests a
	 * processor without licensed edition features.
	 */
	public static synchronized Processor getSharedSaxonProcessor() {

		if (sProcessor == null) {

			sProcessor = new Processor(false);
		}
		return sProcessor;
	}

	/**
	 * Taken from the shared processor, so the compiled stylesheets and the TinyTree transreptors
	 * use the same configuration.
	 */
	public static synchronized Configuration getSharedSaxonConfiguration() {
		if (sConfig == null) {
			sConfig = getSharedSaxonProcessor().getUnderlyingConfiguration();
		}
		return sConfig;
	}

	public void destroy() {
		// Only the configuration is cleared; the processor is kept, so the next call fetches that
		// processor's configuration again.
		sConfig = null;
	}

	public boolean supports(IURRepresentation aRep, Class aAspectClass) {
		// Accepts any requested class XSLT2TransformerAspect can be assigned to; the source
		// representation is not checked.
		return aAspectClass.isAssignableFrom(XSLT2TransformerAspect.class);
	}

	/**
	 * Receives incipient xml and compiles it to an XSLT2TransformerAspect.
	 */
	protected void transrepresent(INKFConvenienceHelper pContext) throws Exception {
		IXAspect xdaAspect = (IXAspect) pContext.sourceAspect(INKFRequestReadOnly.URI_SYSTEM,
				IXAspect.class);

		try {
			// A stylesheet that fails to compile raises TransformerConfigurationException, which
			// is rethrown wrapped in a NetKernelException.
			pContext.createResponseFrom(
					new XSLT2TransformerAspect(xdaAspect, new StyleSheetResolver(pContext), pContext.getThisRequest().getURI(),
							getSharedSaxonConfiguration())).setCreationCost(32);
		} catch (TransformerConfigurationException tce) {
			NetKernelException nke = new NetKernelException("Failed to compile XSL");
			nke.addCause(tce);
			throw nke;
		}
	}

	// A new resolver is instantiated for each request
	// and have the context capability to access doc()
	// xslt instructions
	private class StyleSheetResolver implements URIResolver {

		private INKFConvenienceHelper mContext;

		public StyleSheetResolver(INKFConvenienceHelper context) {
			mContext = context;
		}

		public Source resolve(String href, String base) throws TransformerException {

			try {

				URI docURI = URI.create(href);

				// relative hrefs are resolved against the current working URI
				if (!docURI.isAbsolute() && mContext.getThisRequest().getCWU() != null) {

					// Resolves against the request's CWU; for example "lookup.xml" against
					// "file:/app/style.xsl" gives "file:/app/lookup.xml".
					docURI = URI.create(mContext.getThisRequest().getCWU().toString())
							.resolve(docURI);

				}

				IAspectDOM aspectDOM = (IAspectDOM) mContext.source(docURI.toString(),
						IAspectDOM.class).getAspect(IAspectDOM.class);

				Document source = aspectDOM.getReadOnlyDocument();

				return new DOMSource(source);

			} catch (Exception e) {
				// The underlying exception is only printed; the thrown TransformerException
				// carries just the href.
				System.out.println(e.toString());
				throw (new TransformerException("Resource " + href + " could not be accessed"));
			}
		}

	}

}
