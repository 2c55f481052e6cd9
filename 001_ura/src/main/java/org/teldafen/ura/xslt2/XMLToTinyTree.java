package org.teldafen.ura.xslt2;

import com.ten60.netkernel.urii.IURRepresentation;
import com.ten60.netkernel.urii.aspect.IAspectReadableBinaryStream;

import javax.xml.transform.stream.StreamSource;

import org.teldafen.netkernel.layer1.nkf.INKFConvenienceHelper;
import org.teldafen.netkernel.layer1.nkf.INKFRequestReadOnly;
import org.teldafen.netkernel.layer1.nkf.impl.NKFTransreptorImpl;

/**
 * Representation transreptor to parse an XML document into a TinyTreeAspect, built with the
 * shared Saxon configuration so that the compiled stylesheets can take it.
 */
public class XMLToTinyTree extends NKFTransreptorImpl {

	/**
	 * isAssignableFrom also accepts a request for any supertype of TinyTreeAspect, since the tree
	 * is what gets made.
	 */
	public boolean supports(IURRepresentation aFrom, Class aTo) {
		return aFrom.hasAspect(IAspectReadableBinaryStream.class)
				&& aTo.isAssignableFrom(TinyTreeAspect.class);
	}

	/**
	 * Parses the document's binary stream, with its URI as system id.
	 */
	protected void transrepresent(INKFConvenienceHelper pContext) throws Exception {
		IAspectReadableBinaryStream stream = (IAspectReadableBinaryStream) pContext.sourceAspect(
				INKFRequestReadOnly.URI_SYSTEM, IAspectReadableBinaryStream.class);

		// The system id lets relative URIs in the document and base-uri() resolve against the
		// document's own URI.
		StreamSource source = new StreamSource(stream.getInputStream(), pContext.getThisRequest()
				.getURI());

		pContext.createResponseFrom(
				new TinyTreeAspect(XMLToXSLTransformer.getSharedSaxonConfiguration().buildDocument(
						source))).setCreationCost(32);
	}

}
