/*
 * Turns a requested resource into an XQueryAspect that carries the query text, a URI resolver and
 * a class loader. `supports` accepts any target type that XQueryAspect can be assigned to.
 * `transrepresent` reads the source at the system URI and takes the query from an XML document's
 * /xquery element, or else from the source's plain text. It then attaches the aspect to a response
 * built from that source. The resolver sources the documents a query refers to as DOM trees.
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

public class XQueryCompiler extends NKFTransreptorImpl
{
	public boolean supports(IURRepresentation aFrom, Class aTo)
	{
		// True when the requested type is XQueryAspect or one of its supertypes.
		return aTo.isAssignableFrom(XQueryAspect.class);
	}

	protected void transrepresent(INKFConvenienceHelper context) throws Exception
	{
		IURRepresentation aFrom=context.source(INKFRequestReadOnly.URI_SYSTEM);
		String mime = aFrom.getMeta().getMimeType();
		String query = null;
		
		//	look for an xml source and handle
		if (mime.equals("text/xml") || mime.equals("application/xml") ||
				aFrom.hasAspect(IAspectXDA.class) ||
				aFrom.hasAspect(IAspectXmlObject.class) ||
				aFrom.hasAspect(IAspectJDOM.class))
		{
			// XML-like sources, judged by MIME type or by any of three aspects, are all read
			// through the XDA aspect.
			IAspectXDA xa = (IAspectXDA)context.sourceAspect(INKFRequestReadOnly.URI_SYSTEM, IAspectXDA.class);
			try
			{
				query = xa.getXDA().getText("/xquery", false);
			}
			catch (XPathLocationException e)
			{
				//	The source is xml but did not have the xquery element - fallback and attempt to
				//	interpret the document itself as an xquery document
				SysLogger.log(2, this, "XML source found but no <xquery> element - attempting to use document as plain text query");
				query = xa.getXDA().toString();
			}
		}
		else
		{
			// Any other source is taken as a string and used as the query text unchanged.
			IAspectString sa = (IAspectString)context.sourceAspect(INKFRequestReadOnly.URI_SYSTEM, IAspectString.class);
			query=sa.getString();
			
		}
		INKFResponse resp = context.createResponseFrom(aFrom);
		resp.addAspect(new XQueryAspect(query, context, getResolver(context), getClassLoader(context)));
		context.setResponse(resp);
	}
	
	

	/**
	 * A new loader is built on each call from the kernel request currently being served.
	 */
	private ClassLoader getClassLoader(INKFConvenienceHelper aContext) throws Exception
	{
		return new SuperStackClassLoader(aContext.getKernelHelper().getThisKernelRequest());
	}

	URIResolver getResolver(final INKFConvenienceHelper context)
	{
		return new URIResolver()
		{
			public Source resolve(String href, String base) throws TransformerException
			{
				URI resource = URI.create(href);
				// Relative hrefs are resolved against the current working URI, so "lib.xml" under
				// "ffcpl:/q/main.xq" becomes "ffcpl:/q/lib.xml". Absolute hrefs, or any href when
				// there is no working URI, are used as given.
				if (!resource.isAbsolute() && context.getCWU()!=null)
				{
					resource = URI.create(context.getCWU().toString()).resolve(resource);				
				}
				try
				{
					//	construct a URIdentifier from the resolved URI before sourcing it
					new URIdentifier(resource.toString());
					IAspectDOM da = (IAspectDOM) context.sourceAspect(resource.toString(), IAspectDOM.class);
					Document d = da.getReadOnlyDocument();
					return new DOMSource(d);
				}
				catch(NetKernelException e)
				{
					// Only NetKernelException is turned into a TransformerException, and the
					// message names both base and href.
					throw new TransformerException("Resource "+base+" "+href+" could not be accessed");
				}
			}
		};
	}

}
