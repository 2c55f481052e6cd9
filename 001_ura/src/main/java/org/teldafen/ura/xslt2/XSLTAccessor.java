/*
 * Runs an XSLT 2.0 transform as a kernel request: the operator argument is sourced as a compiled
 * transformer aspect, the operand and any extra arguments are sourced as trees, and the output is
 * written to a string and returned with the stylesheet's MIME type. The output resolver is set and
 * the transform is run under one lock, so no other request can swap the resolver in between. The
 * inner resolver serves both document and unparsed-text lookups made by the stylesheet, using the
 * same request helper.
 */
package org.teldafen.ura.xslt2;

import com.ten60.netkernel.urii.IURRepresentation;
import com.ten60.netkernel.urii.aspect.IAspectReadableBinaryStream;
import com.ten60.netkernel.urii.aspect.StringAspect;
import com.ten60.netkernel.util.PairList;

import java.io.InputStreamReader;
import java.io.Reader;
import java.io.StringWriter;
import java.net.URI;
import java.util.Iterator;

import javax.xml.transform.Source;
import javax.xml.transform.TransformerException;
import javax.xml.transform.URIResolver;
import javax.xml.transform.stream.StreamResult;

import net.sf.saxon.Configuration;
import net.sf.saxon.trans.UnparsedTextURIResolver;
import net.sf.saxon.trans.XPathException;

import org.teldafen.netkernel.layer1.nkf.INKFConvenienceHelper;
import org.teldafen.netkernel.layer1.nkf.INKFResponse;
import org.teldafen.netkernel.layer1.nkf.impl.NKFAccessorImpl;
import org.teldafen.netkernel.layer1.util.SuperStackClassLoader;

public class XSLTAccessor extends NKFAccessorImpl

{


	public XSLTAccessor()

	{
		super(256, true, 1);

	}

	public void processRequest(INKFConvenienceHelper aCHelper)

	  throws Exception

	{
		XSLT2TransformerAspect ta = (XSLT2TransformerAspect)aCHelper.sourceAspect("this:param:operator", XSLT2TransformerAspect.class);

		PairList pl = new PairList(1);

		// Extra arguments are bound only when the stylesheet declares at least one named
		// xsl:param; otherwise the parameter list stays empty and the arguments are ignored.
		if (ta.getParameters().size() > 0)

		 	{

			Iterator iter = aCHelper.getThisRequest().getArguments();

			while (iter.hasNext())

			{

				String aName = (String)iter.next();

				// Every argument except operator and operand becomes a stylesheet parameter under
				// its own name, with its value sourced as a tree.
				if (!aName.equals("operator") && !aName.equals("operand"))

					pl.put(aName, getSource(aCHelper.getThisRequest().getArgument(aName), aCHelper));

			}

		} // has parameters

		if (aCHelper.getCWU() == null)

			aCHelper.getThisRequest().getArgument("operator");

        Source s = getSource("this:param:operand", aCHelper);

        StringWriter sw = new StringWriter(1024);

        StreamResult sr = new StreamResult(sw);

        // Locks the Saxon configuration that every compiled stylesheet shares and each transform
        // changes, so one transform runs at a time, with the output resolver set here.
        synchronized(XMLToXSLTransformer.getSharedSaxonConfiguration()) {

           // Secondary output documents go to this module's scratch directory, with the current
           // working URI passed along; it must be set inside the lock so that the transform picks
           // it up.
           ta.setOutputURIResolver(new OutputURIResolverImpl(aCHelper.getKernelHelper().getOwningModule().getScratchDirURI(), aCHelper.getCWU()));

           ta.transform(s, sr, getResolver(aCHelper), getClassLoader(aCHelper), pl);

        }

        INKFResponse rep = aCHelper.createResponseFrom(new StringAspect(sw.toString()));

        rep.setMimeType(ta.getMimeType());
        aCHelper.setResponse(rep);
	}

	private ClassLoader getClassLoader(INKFConvenienceHelper aCHelper)
	 throws Exception
	{
		return new SuperStackClassLoader(aCHelper.getKernelHelper().getThisKernelRequest());
    }

	private URIResolver getResolver(INKFConvenienceHelper aCHelper)

	{

		return new LocalURIResolver(aCHelper);

	}

	private Source getSource(String aURI, INKFConvenienceHelper aCHelper)

	  throws Exception

	{
        IURRepresentation rep = null;

        // source the representation first, then take its tree aspect

        rep = aCHelper.source(aURI);

		// Asking the kernel for the tiny-tree aspect gives the transform a parsed tree whatever
		// form the resource was first sourced in.
		return ((TinyTreeAspect)aCHelper.sourceAspect(aURI, TinyTreeAspect.class)).getTree();

   }


   class LocalURIResolver implements URIResolver, UnparsedTextURIResolver

   {

		INKFConvenienceHelper mHelper;

		public LocalURIResolver(INKFConvenienceHelper pHelper)

		{

			 mHelper = pHelper;

		}

		public Source resolve(String aHref, String pBase)

		   throws TransformerException

		{

	       try

		   {

		   // A relative href is resolved against the current working URI, for example "b.xml"
		   // against "file:/a/x.xsl" gives "file:/a/b.xml"; if there is no working URI, it is
		   // sourced as written.
		   URI r = URI.create(aHref);

		   if (!r.isAbsolute() && mHelper.getCWU() != null)

			r = URI.create(mHelper.getCWU()).resolve(r);

			 return getSource(r.toString(), mHelper);

		   }

		   catch (Exception e)

		   {

			// Every failure, whether parsing the URI or sourcing the resource, is reported as this
			// single error naming the base and the href.
			throw new TransformerException("Resource " + pBase + " " + aHref + " could not be accessed");

		   }

		}



        public Reader resolve(URI uri, String encoding, Configuration aConfig)
            throws XPathException {

            try {
            IAspectReadableBinaryStream abs = null;
            IURRepresentation rep = mHelper.source(uri.toString());



            // A binary stream already on the sourced representation is used first; only if it is
            // missing is the kernel asked for that aspect.
            if (rep.hasAspect(IAspectReadableBinaryStream.class)) {
                abs = (IAspectReadableBinaryStream)rep.getAspect(IAspectReadableBinaryStream.class);
            }
            if (abs == null) {
                abs = (IAspectReadableBinaryStream)mHelper.sourceAspect(uri.toString(), IAspectReadableBinaryStream.class);
            }

            if (abs == null) {
                throw new XPathException("can't create a Reader for unparsed text URI[" + uri + "]");
            }
            // requested encoding, else the stream's own
            String enc = (encoding != null ? encoding :  abs.getEncoding());

            // With no encoding requested and none on the stream, the reader falls back to the
            // platform default charset.
            if (enc != null) {
               return new InputStreamReader(abs.getInputStream(), enc);
            }

            return new InputStreamReader(abs.getInputStream());

            } catch (Exception e){
                // The "can't create a Reader" error thrown above is also caught here and wrapped
                // again.
                throw new XPathException(e);
            }

        }

   }



}
