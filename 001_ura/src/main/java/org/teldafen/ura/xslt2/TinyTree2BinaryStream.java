/*
 * Transreptor that serializes a TinyTreeAspect into a byte array aspect. transrepresent fetches
 * the tree from the request's system URI and copies it through an identity Transformer into an
 * in-memory buffer. It then responds with the resulting bytes, and any failure is wrapped in a
 * NetKernelException.
 */
package org.teldafen.ura.xslt2;

import com.ten60.netkernel.urii.IURAspect;
import com.ten60.netkernel.urii.IURRepresentation;
import com.ten60.netkernel.urii.aspect.IAspectBinaryStream;
import com.ten60.netkernel.urii.aspect.IAspectReadableBinaryStream;
import com.ten60.netkernel.util.NetKernelException;

import java.io.ByteArrayOutputStream;

import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.stream.StreamResult;

import net.sf.saxon.TransformerFactoryImpl;

import org.teldafen.netkernel.layer1.nkf.INKFConvenienceHelper;
import org.teldafen.netkernel.layer1.nkf.INKFRequestReadOnly;
import org.teldafen.netkernel.layer1.nkf.impl.NKFTransreptorImpl;
import org.teldafen.netkernel.layer1.representation.ByteArrayAspect;

/**
 * A representation transreptor to convert a TinyTree to a binary stream.
 */
public class TinyTree2BinaryStream extends NKFTransreptorImpl {

	public boolean supports(IURRepresentation aFrom, Class aTo) {

		// Both conditions must hold: the source must already carry a TinyTreeAspect, and the
		// target must be one of the two binary stream types or a supertype of them.
		return aFrom.hasAspect(TinyTreeAspect.class)
				&& (aTo.isAssignableFrom(IAspectBinaryStream.class) || aTo.isAssignableFrom(IAspectReadableBinaryStream.class));
	}

	public void transrepresent(INKFConvenienceHelper aContext) throws NetKernelException {

		try {

			TinyTreeAspect tta = (TinyTreeAspect) aContext.sourceAspect(INKFRequestReadOnly.URI_SYSTEM, TinyTreeAspect.class);

			// 2048 is only the starting capacity; the buffer grows as the serialized output needs.
			ByteArrayOutputStream baos = new ByteArrayOutputStream(2048);

			// The factory is bound to the shared Saxon configuration that built the tree.
			TransformerFactory tfactory = new TransformerFactoryImpl(XMLToXSLTransformer.getSharedSaxonConfiguration());

			Transformer serializer = tfactory.newTransformer();

			// No output properties are set on the transformer, so serialization uses its defaults.
			serializer.transform(tta.getTree(), new StreamResult(baos));

			IURAspect aspect = new ByteArrayAspect(baos.toByteArray());

			aContext.createResponseFrom(aspect).setCreationCost(32);

		} catch (Exception e) {

			NetKernelException nke = new NetKernelException("Unhandled Exception in TinyTree2BinaryStream");

			nke.addCause(e);

			throw nke;

		}
	}

}
