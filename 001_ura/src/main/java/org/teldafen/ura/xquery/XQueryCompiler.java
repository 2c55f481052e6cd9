/*
 * Transreptor that turns query source into a compiled XQueryAspect. transrepresent reads the
 * requested resource and takes the query text from one of three places: the xquery element of an
 * XML source, the whole XML document, or a plain string. It then compiles the text with a resolver
 * and class loader bound to the current request and returns the compiled aspect in the response.
 */
package org.teldafen.ura.xquery;

import com.ten60.netkernel.urii.IURRepresentation;
import com.ten60.netkernel.urii.URIdentifier;
import com.ten60.netkernel.urii.aspect.IAspectString;
import com.ten60.netkernel.util.NetKernelException;
import com.ten60.netkernel.util.SysLogger;

import java.net.URI;

import javax.xml.transform.Source;
import javax.xml.transform.TransformerException;
import javax.xml.transform.URIResolver;
import javax.xml.transform.dom.DOMSource;

import org.teldafen.netkernel.layer1.nkf.INKFConvenienceHelper;
import org.teldafen.netkernel.layer1.nkf.INKFRequestReadOnly;
import org.teldafen.netkernel.layer1.nkf.INKFResponse;
import org.teldafen.netkernel.layer1.nkf.impl.NKFTransreptorImpl;
import org.teldafen.netkernel.layer1.util.SuperStackClassLoader;
import org.teldafen.netkernel.xml.representation.IAspectDOM;
import org.teldafen.netkernel.xml.representation.IAspectJDOM;
import org.teldafen.netkernel.xml.representation.IAspectXDA;
import org.teldafen.netkernel.xml.representation.IAspectXmlObject;
import org.teldafen.netkernel.xml.xda.XPathLocationException;
import org.w3c.dom.Document;

public class XQueryCompiler extends NKFTransreptorImpl {

	public boolean supports(IURRepresentation aRep, Class aAspectClass) {
		// Matches when the requested aspect class is XQueryAspect or one of its supertypes, such
		// as IURAspect; the source representation itself is not inspected.
		return aAspectClass.isAssignableFrom(XQueryAspect.class);
	}

	/**
	 * Receives incipient Xquery source and compiles it to an XQueryAspect.
	 */
	protected void transrepresent(INKFConvenienceHelper pContext) throws Exception {
		IURRepresentation sourceRep = pContext.source(INKFRequestReadOnly.URI_SYSTEM);

		String mimeType = sourceRep.getMeta().getMimeType();

		String queryText = null;

		// The source counts as XML if its mime type says so or if it already carries an
		// XML-capable aspect; anything else is read as a plain string.
		if (mimeType.equals("text/xml")
				|| mimeType.equals("application/xml")
				|| sourceRep.hasAspect(IAspectXDA.class)
				|| sourceRep.hasAspect(IAspectXmlObject.class)
				|| sourceRep.hasAspect(IAspectJDOM.class)) {

			IAspectXDA aspectXDA = (IAspectXDA) pContext.sourceAspect(
					INKFRequestReadOnly.URI_SYSTEM, IAspectXDA.class);

			try {
				queryText = aspectXDA.getXDA().getText("/xquery", false);

			} catch (XPathLocationException e) {
				// no <xquery> element, so the whole document is used as the query text
				SysLogger
						.log(
								2,
								this,
								"XML source found but no <xquery> element - attempting to use document as plain text query");

				queryText = aspectXDA.getXDA().toString();

			}
		} else {
			IAspectString aspectString = (IAspectString) pContext.sourceAspect(
					INKFRequestReadOnly.URI_SYSTEM, IAspectString.class);

			queryText = aspectString.getString();
		}

		INKFResponse res = pContext.createResponseFrom(sourceRep);

		// The query is compiled inside the XQueryAspect constructor, so a syntax error is thrown
		// from transrepresent and no response is set.
		res.addAspect(new XQueryAspect(queryText, pContext, getResolver(pContext),
				getClassLoader(pContext)));

		pContext.setResponse(res);
	}

	private ClassLoader getClassLoader(INKFConvenienceHelper pContext) throws Exception {
		// Each compilation gets a new class loader built from the current kernel request, which
		// XQueryAspect passes to Saxon's dynamic loader.
		return new SuperStackClassLoader(pContext.getKernelHelper().getThisKernelRequest());
	}

	// resolves documents requested by the query against the current context
	URIResolver getResolver(final INKFConvenienceHelper context) {

		return new URIResolver() {
			public Source resolve(String href, String base) throws TransformerException {
				// relative hrefs are resolved against the current working URI

				URI docURI = URI.create(href);

				// An absolute href, or a relative one when no current working URI exists, is used
				// unchanged; for example, href a.xml with working URI file:/d/q.xq becomes
				// file:/d/a.xml.
				if (!docURI.isAbsolute() && context.getCWU() != null) {

					docURI = URI.create(context.getCWU().toString()).resolve(docURI);

				}

				try {
					new URIdentifier(docURI.toString());

					Document source = ((IAspectDOM) context.sourceAspect(docURI.toString(),
							IAspectDOM.class)).getReadOnlyDocument();
					return new DOMSource(source);
				} catch (NetKernelException e) {

					// Only NetKernelException is converted here, and the message names both the
					// base and the href.
					throw (new TransformerException("Resource " + base + " " + href
							+ " could not be accessed"));
				}
			}
		};
	}
}
