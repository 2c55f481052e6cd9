/*
 * Transreptor that converts a TinyTreeAspect into a DOM-backed XDA aspect. The tree is first
 * serialized to text with an identity Transformer bound to the shared Saxon configuration. That
 * text is then parsed into a DOM Document, wrapped as a DOMXDA and returned. Any failure is
 * wrapped in a NetKernelException.
 */
package org.teldafen.ura.xslt2;

import com.ten60.netkernel.urii.IURAspect;
import com.ten60.netkernel.urii.IURRepresentation;
import com.ten60.netkernel.util.NetKernelException;

import java.io.StringReader;
import java.io.StringWriter;

import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.stream.StreamResult;

import net.sf.saxon.TransformerFactoryImpl;

import org.teldafen.netkernel.layer1.nkf.INKFConvenienceHelper;
import org.teldafen.netkernel.layer1.nkf.INKFRequestReadOnly;
import org.teldafen.netkernel.layer1.nkf.impl.NKFTransreptorImpl;
import org.teldafen.netkernel.xml.representation.DOMXDAAspect;
import org.teldafen.netkernel.xml.representation.IAspectXDA;
import org.teldafen.netkernel.xml.util.XMLUtils;
import org.teldafen.netkernel.xml.xda.DOMXDA;
import org.w3c.dom.Document;

/**
 * A representation transreptor to convert a TinyTree to a DOM XDA.
 */
public class TinyTree2DOM extends NKFTransreptorImpl {

	public boolean supports(IURRepresentation aFrom, Class aTo) {

		// Both conditions must hold: the source must carry a TinyTreeAspect, and the target must
		// be DOMXDAAspect, IAspectXDA, or a supertype of either.
		return aFrom.hasAspect(TinyTreeAspect.class)
				&& (aTo.isAssignableFrom(DOMXDAAspect.class) || aTo.isAssignableFrom(IAspectXDA.class));
	}

	public void transrepresent(INKFConvenienceHelper aContext) throws NetKernelException {

		try {

			TinyTreeAspect tta = (TinyTreeAspect) aContext.sourceAspect(INKFRequestReadOnly.URI_SYSTEM, TinyTreeAspect.class);

			StringWriter w = new StringWriter(2048);

			// The factory is bound to the shared Saxon configuration that built the tree.
			TransformerFactory tfactory = new TransformerFactoryImpl(XMLToXSLTransformer.getSharedSaxonConfiguration());

			Transformer serializer = tfactory.newTransformer();

			serializer.transform(tta.getTree(), new StreamResult(w));

			// Flushing a StringWriter has no effect; the text is already complete once transform
			// returns.
			w.flush();

			// Because the tree makes a round trip through text, the resulting DOM is a separate
			// parsed copy rather than a view over the tree.
			Document d = XMLUtils.parse(new StringReader(w.toString()));

			DOMXDA domXDA = new DOMXDA(d, false);

			IURAspect aspect = new DOMXDAAspect(domXDA);

			aContext.createResponseFrom(aspect).setCreationCost(32);

		} catch (Exception e) {

			NetKernelException nke = new NetKernelException("Unhandled Exception in TinyTree2DOM");

			nke.addCause(e);

			throw nke;

		}
	}

}
