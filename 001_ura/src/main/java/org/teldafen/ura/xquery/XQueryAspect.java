package org.teldafen.ura.xquery;

import com.ten60.netkernel.urii.IURAspect;
import com.ten60.netkernel.urii.IURRepresentation;
import com.ten60.netkernel.urii.aspect.IAspectReadableBinaryStream;
import com.ten60.netkernel.util.NetKernelException;
import com.ten60.netkernel.util.PairList;

import java.util.List;
import java.util.Properties;

import javax.xml.transform.OutputKeys;
import javax.xml.transform.Result;
import javax.xml.transform.Source;
import javax.xml.transform.TransformerException;
import javax.xml.transform.URIResolver;
import javax.xml.transform.stream.StreamSource;

import net.sf.saxon.Configuration;
import net.sf.saxon.expr.XPathContext;
import net.sf.saxon.functions.StandardCollectionURIResolver;
import net.sf.saxon.om.NodeInfo;
import net.sf.saxon.om.SequenceIterator;
import net.sf.saxon.query.DynamicQueryContext;
import net.sf.saxon.query.ModuleURIResolver;
import net.sf.saxon.query.QueryResult;
import net.sf.saxon.query.StaticQueryContext;
import net.sf.saxon.query.XQueryExpression;
import net.sf.saxon.trans.DynamicLoader;
import net.sf.saxon.trans.XPathException;

import org.teldafen.netkernel.layer1.nkf.INKFConvenienceHelper;
import org.teldafen.ura.util.LocalErrorListener;

/**
 * XQueryAspect represents a compiled XQuery acting as both factory and invocable.
 * 
 */
public class XQueryAspect implements IURAspect {

	private XQueryExpression mXQueryExpression;

	private StaticQueryContext mSQC;

	// resolvers whose request context is replaced on each evaluation
	private NKCollectionURIResolver mCResolver;

	private NKModuleURIResolver mMResolver;

	private List mParameters;

	// mime type of result
	private String mMime;

	// shared lock guarding query compilation
	private static String SYNCH_LOCK = "";

	/**
	 * Output properties are shared by all instances; the initializer block below runs on every
	 * construction and writes the same UTF-8 XML settings into this static map.
	 */
	private static java.util.Properties mProperties = new java.util.Properties();
	{
		mProperties.setProperty(OutputKeys.ENCODING, "UTF-8");
		mProperties.setProperty(OutputKeys.METHOD, "xml");
	}

	/**
	 * Compiles the query once; the two resolvers made here are kept, and their context is replaced
	 * on every evaluation so one compiled aspect can serve many requests.
	 */
	protected XQueryAspect(String pQuery, final INKFConvenienceHelper pContext,
			final URIResolver pResolver, ClassLoader pClassLoader) throws Exception {

		mMime = "text/xml";

		Configuration config = null;

		// One class-wide lock, so only one XQueryAspect builds its configuration and compiles at a
		// time.
		synchronized (SYNCH_LOCK) {
			config = new Configuration();

			// set the appropriate resolvers
			config.setURIResolver(pResolver);

			DynamicLoader dynamicLoader = new DynamicLoader();

			// Saxon's DynamicLoader loads extension classes through the supplied class loader
			// instead of its own.
			dynamicLoader.setClassLoader(pClassLoader);

			config.setDynamicLoader(dynamicLoader);

			mCResolver = new NKCollectionURIResolver();

			mCResolver.setContext(pContext);

			config.setCollectionURIResolver(mCResolver);

			mMResolver = new NKModuleURIResolver();

			mMResolver.setContext(pContext);

			config.setModuleURIResolver(mMResolver);

			config.setErrorListener(new LocalErrorListener());

			// Static Query Context is compiled
			mSQC = new StaticQueryContext(config);

			mSQC.setConfiguration(config);

			// Module locations resolve against the resolvers' base, not the JVM's directory.
			mSQC.setBaseURI(mMResolver.mBase);

			// Throws on a static error in the query, so no aspect is built from invalid query
			// text.
			mXQueryExpression = mSQC.compileQuery(pQuery);

		}
	}

	/**
	 * Synchronized because evaluation swaps the request context into resolvers shared by this
	 * aspect; two concurrent calls would otherwise resolve collections and modules against each
	 * other's base.
	 */
	public synchronized void evaluateQuery(Result pResult, INKFConvenienceHelper pContext,
			URIResolver pResolver, PairList pParameters)
			throws Exception {

		// The static context's configuration, which compiled the query and also parses the
		// parameters and serializes the result.
		Configuration config = mSQC.getConfiguration();

		DynamicQueryContext dqc = new DynamicQueryContext(config);

		// The catch block casts this listener back to LocalErrorListener to get the message, so it
		// must stay that type.
		dqc.setErrorListener(new LocalErrorListener());

		dqc.setURIResolver(pResolver);

		// set context for the current request on resolvers
		mCResolver.setContext(pContext);

		// set context for the current request on resolvers
		mMResolver.setContext(pContext);

		// Each pair is a parameter name and a Source, parsed into a document before binding; an
		// empty list runs the query with no external parameters.
		for (int i = 0; i < pParameters.size(); i++) {

			String param = (String) pParameters.getValue1(i);

			NodeInfo nodeInfo = mSQC.buildDocument((Source) pParameters.getValue2(i));

			dqc.setParameter(param, nodeInfo);

		}

		try {
			// configuration of the static is used for processing
			// the result document is serialized to the given result

			QueryResult.serialize(QueryResult.wrap(mXQueryExpression.iterator(dqc),
					mSQC.getConfiguration()).getRoot(), pResult, mProperties, mSQC
					.getConfiguration());

		} catch (TransformerException t) {

			LocalErrorListener listener = (LocalErrorListener) dqc.getErrorListener();

			// The listener's last message plus the compiled expression's line and column; the
			// TransformerException is kept as the cause.
			NetKernelException nke = new NetKernelException("Saxon XQuery Exception",
					listener.getErrorMessage() + " at " + mXQueryExpression.getLineNumber() + ":"
							+ mXQueryExpression.getColumnNumber(), null);

			nke.addCause(t);

			throw nke;

		}
	}

	/**
	 * Returns the mime type of the query result.
	 */
	public String getMimeType() {
		return mMime;
	}

	/**
	 * Collection resolver that uses the request's base whenever collection() is called without a
	 * base URI.
	 */
	class NKCollectionURIResolver extends StandardCollectionURIResolver {

		private String base;

		public NKCollectionURIResolver() {
			super();
			base = null;

		}

		// sets the base used when no base URI is given
		public void setContext(INKFConvenienceHelper context) throws NetKernelException {

			// The base is the current working URI if set, otherwise the request's "operator"
			// argument; failing to read that argument is rethrown as a NetKernelException.
			if (context.getCWU() != null) {

				base = context.getCWU().toString();

			} else {

				// if a CWU isn't set, assume operator

				try {

					base = context.getThisRequest().getArgument("operator");

				} catch (Exception e) {

					NetKernelException e2 = new NetKernelException(
							"Saxon XQuery NKCollectionURIResolver Exception");

					e2.addCause(e);

					throw e2;
				}
			}

		}

		// falls back to the context base when no base URI is given
		public SequenceIterator resolve(String href, String baseUri, XPathContext context)
				throws XPathException {

			return super.resolve(href, baseUri != null ? baseUri : base, context);

		}

	}

	/**
	 * Module resolver that loads imported modules through the current request context.
	 */
	class NKModuleURIResolver implements ModuleURIResolver {

		private INKFConvenienceHelper mContext = null;

		private String mBase = null;

		public NKModuleURIResolver() {
		}

		public void setContext(INKFConvenienceHelper context) throws NetKernelException {

			mContext = context;

			if (mContext.getCWU() != null) {

				mBase = mContext.getCWU().toString();

			} else {
				// if a CWU isn't set, assume operator
				try {
					mBase = mContext.getThisRequest().getArgument("operator");
				} catch (Exception e) {
					NetKernelException e2 = new NetKernelException(
							"Saxon XQuery NKModuleURIResolver Exception");
					e2.addCause(e);
					throw e2;
				}
			}
		}

		/**
		 * Given a list of location hints, return a StreamSource for the first one that can be
		 * sourced as a readable binary stream.
		 * 
		 * @param moduleURI
		 * @param baseUri
		 * @param hrefs
		 * @return a single-element array holding the module source
		 */
		public StreamSource[] resolve(String moduleURI, String baseUri, String[] hrefs)
				throws XPathException {
			IAspectReadableBinaryStream aspect = null;

			String location = null;

			try {
				// Stops at the first href that yields a readable binary stream, and a href that
				// can't be sourced is passed over; with an empty hrefs array location stays null
				// and the exception below is thrown.
				for (int i = 0; aspect == null && i < hrefs.length; i++) {
					location = hrefs[i];

					IURRepresentation ns;
					try {
						ns = mContext.source(location);
					} catch (NetKernelException e) {
						continue;
					}

					if (ns.hasAspect(IAspectReadableBinaryStream.class))
					{
						aspect = (IAspectReadableBinaryStream) ns
								.getAspect(IAspectReadableBinaryStream.class);
					}

					// otherwise ask for the aspect to be transrepresented
					if (aspect == null) {
						aspect = (IAspectReadableBinaryStream) mContext.sourceAspect(location.toString(),
								IAspectReadableBinaryStream.class);
					}
				}

				if (aspect != null) {
					StreamSource[] streamSource = new StreamSource[1];

					// The location becomes the system ID, so relative references inside the module
					// resolve against it.
					streamSource[0] = new StreamSource(aspect.getInputStream(), location);
					return streamSource;
				}

				// Thrown inside the try, so the handler below wraps it in another XPathException.
				throw new XPathException("can't create a StreamSource for XQuery Module URI["
						+ moduleURI + "] at [" + location + "]");
			} catch (Exception e) {
				throw new XPathException(e);
			}
		}
	}
}
