package org.teldafen.ura.xslt2;

import com.ten60.netkernel.urii.IURAspect;
import com.ten60.netkernel.util.PairList;

import java.util.ArrayList;
import java.util.List;

import javax.xml.transform.Result;
import javax.xml.transform.Source;
import javax.xml.transform.Templates;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.TransformerException;
import javax.xml.transform.URIResolver;
import javax.xml.transform.dom.DOMSource;

import net.sf.saxon.Configuration;
import net.sf.saxon.Controller;
import net.sf.saxon.OutputURIResolver;
import net.sf.saxon.TransformerFactoryImpl;
import net.sf.saxon.trans.DynamicLoader;
import net.sf.saxon.trans.UnparsedTextURIResolver;
import net.sf.saxon.xpath.XPathEvaluator;

import org.teldafen.netkernel.xml.representation.IXAspect;
import org.teldafen.netkernel.xml.xda.IXDAReadOnly;
import org.teldafen.netkernel.xml.xda.IXDAReadOnlyIterator;
import org.teldafen.netkernel.xml.xda.XPathLocationException;
import org.teldafen.ura.util.LocalErrorListener;

/**
 * Holds a stylesheet compiled once into Templates, plus its declared top-level parameter names and
 * the output MIME type read from xsl:output.
 */
public class XSLT2TransformerAspect implements IURAspect

{

	private Templates mTemplates;
    private Configuration mConfiguration;
	private List mParameters;
	private String mMime = "text/xml";
	private OutputURIResolver mOutputResolver;

	private static String SYNCH_LOCK = "";
	private static final String TRANSFORMERFACTORY = "javax.xml.transform.TransformerFactory";

	/**
	 * Only the first xsl:output element's method is consulted; any method other than html or text
	 * leaves the MIME as text/xml, and a failed XPath lookup keeps that default.
	 */
	protected XSLT2TransformerAspect(IXAspect pStylesheet, URIResolver aURIResolver, String aStylesheetURI, Configuration aConfig)
		throws TransformerConfigurationException

	{

	   IXDAReadOnly xda = pStylesheet.getXDA();

		try

		{

			// obtain the MIME of the stylesheet

			if (xda.isTrue("/*/xsl:output"))

			{

			  String method = xda.getText("/*/xsl:output/@method", false);

			  if (method.equals("html"))

				 mMime = "text/html";

			  else if (method.equals("text"))

				 mMime = "text/plain";

			}

		}

		catch (XPathLocationException e)

		{}

		// Parameter names come from top-level xsl:param elements that carry a name attribute; on
		// an XPath failure the list keeps whatever was collected before it.
		mParameters = new ArrayList();

		try

		{

			 IXDAReadOnlyIterator iter = xda.readOnlyIterator("/*/xsl:param[@name]");

			 while (iter.hasNext())

			 {

				iter.next();

				String name = iter.getText("@name", false);

				mParameters.add(name);

			 }

		}

		catch (XPathLocationException e)

		{}


        // stylesheet compilation is serialized across all instances

        synchronized (SYNCH_LOCK)
        {

        // Create the factory
        TransformerFactoryImpl factory = new TransformerFactoryImpl(aConfig);

         // The transform later installs its class loader on this shared Configuration, so the
         // change reaches every transformer built from it until the next transform.
         mConfiguration = factory.getConfiguration();

        if (!factory.getFeature(DOMSource.FEATURE))                 {
            throw new TransformerConfigurationException("DOMSource not accepted by transformer");
        }

        // The system id lets relative xsl:import and xsl:include hrefs in the stylesheet be
        // resolved against its URI.
        Source stylesheetSource = new DOMSource(pStylesheet.getReadOnlyDocument());
        stylesheetSource.setSystemId(aStylesheetURI);

        factory.setURIResolver(aURIResolver);

           mTemplates = factory.newTemplates(stylesheetSource);

        }

	}

	/**
	 * Changes the shared Configuration and reads the output resolver field, so the caller holds the
	 * Configuration's lock across setOutputURIResolver and this call.
	 */
	public synchronized void transform(Source aXMLSource, Result aResult,	URIResolver aURIResolver, ClassLoader aClassLoader, PairList pl)

		throws TransformerException, TransformerConfigurationException

	{

        Transformer t = mTemplates.newTransformer();

        Controller c = (Controller)t;

        t.setErrorListener(new LocalErrorListener());

        // Clear any previous parameters ...

        t.clearParameters();

        // Set the URI resolver

        t.setURIResolver(aURIResolver);

        // The resolver passed in must also implement UnparsedTextURIResolver, or this cast throws
        // ClassCastException.
        c.setUnparsedTextURIResolver((UnparsedTextURIResolver)aURIResolver);

        // Install the class loader

        DynamicLoader dl = new DynamicLoader();

        dl.setClassLoader(aClassLoader);

// Set before transform, so extension classes in this call load through the caller's class loader.
mConfiguration.setDynamicLoader(dl);

  if (mOutputResolver != null) {
        c.setOutputURIResolver(mOutputResolver);
  }

        // Bind each parameter as a document node

        for (int i=0; i<pl.size(); i++)
        {
            // Each parameter value is a Source turned into a document node through an evaluator
            // bound to the stylesheet's Configuration.
            XPathEvaluator xpe = new XPathEvaluator(mConfiguration);
            t.setParameter((String)pl.getValue1(i),xpe.setSource((Source)pl.getValue2(i)));

        }

        // Perform the transform

 t.transform(aXMLSource, aResult);

	}
	public List getParameters()

	{

		return mParameters;

	}

	public String getMimeType()

	{

		return mMime;

	}
	/**
	 * Not synchronized itself; the accessor sets this inside the lock that it holds for the
	 * transform.
	 */
	public void setOutputURIResolver(final OutputURIResolver r) {
	  mOutputResolver = r;
    }

}
