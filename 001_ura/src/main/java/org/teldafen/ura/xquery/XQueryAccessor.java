package org.teldafen.ura.xquery;

import com.ten60.netkernel.urii.aspect.StringAspect;
import com.ten60.netkernel.util.PairList;

import java.io.StringWriter;
import java.util.Iterator;

import javax.xml.transform.URIResolver;
import javax.xml.transform.stream.StreamResult;

import org.teldafen.netkernel.layer1.nkf.INKFConvenienceHelper;
import org.teldafen.netkernel.layer1.nkf.INKFResponse;
import org.teldafen.netkernel.layer1.nkf.impl.NKFAccessorImpl;

/**
 * Evaluates an XQuery, passed as operator, binding every other argument as a document to the
 * external variable of its name, and returns the serialized result.
 */
public class XQueryAccessor extends NKFAccessorImpl {

	public XQueryAccessor() {
		super(256, true, 1);
	}

	public void processRequest(INKFConvenienceHelper aCHelper) throws Exception {
		XQueryAspect xa = (XQueryAspect) aCHelper.sourceAspect("this:param:operator",
				XQueryAspect.class);

		// doc() resolves as the compiler's resolver does, and so does each parameter document
		URIResolver resolver = new XQueryCompiler().getResolver(aCHelper);

		PairList pl = new PairList(1);

		Iterator iter = aCHelper.getThisRequest().getArguments();

		while (iter.hasNext()) {
			String aName = (String) iter.next();

			if (!aName.equals("operator"))
				pl.put(aName, resolver.resolve("this:param:" + aName, null));
		}

		StringWriter sw = new StringWriter(1024);

		xa.evaluateQuery(new StreamResult(sw), aCHelper, resolver, pl);

		INKFResponse rep = aCHelper.createResponseFrom(new StringAspect(sw.toString()));

		// The string aspect carries no mime type of its own, so the response takes the query's.
		rep.setMimeType(xa.getMimeType());
		aCHelper.setResponse(rep);
	}

}
