// Stand-in for the host kernel, which no registry serves: loads a part from its registration file
// and serves active: and file: URIs to it, choosing transreptors and keeping what they make.
package org.teldafen.netkernel.layer1.nkf.impl;

import com.ten60.netkernel.urii.IURAspect;
import com.ten60.netkernel.urii.IURMeta;
import com.ten60.netkernel.urii.IURRepresentation;
import com.ten60.netkernel.urii.aspect.IAspectReadableBinaryStream;
import com.ten60.netkernel.urii.aspect.IAspectString;
import com.ten60.netkernel.urii.aspect.StringAspect;
import com.ten60.netkernel.util.NetKernelException;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.io.StringReader;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.teldafen.netkernel.layer1.nkf.INKFConvenienceHelper;
import org.teldafen.netkernel.layer1.nkf.INKFKernelHelper;
import org.teldafen.netkernel.layer1.nkf.INKFRequestReadOnly;
import org.teldafen.netkernel.layer1.nkf.INKFResponse;
import org.teldafen.netkernel.layer1.representation.ByteArrayAspect;
import org.teldafen.netkernel.xml.representation.DOMXDAAspect;
import org.teldafen.netkernel.xml.util.XMLUtils;
import org.teldafen.netkernel.xml.xda.DOMXDA;

public class NKFKernel {

	/**
	 * The part's registration file: lines of "transreptor CLASS" and "active:NAME CLASS".
	 */
	private static final String REGISTRATION = "module.txt";

	private final Map<String, NKFAccessorImpl> mAccessors = new HashMap<>();

	// the part's transreptors in the order registered, then the host's own
	private final List<NKFTransreptorImpl> mTransreptors = new ArrayList<>();

	// the representations made of each URI, newest first
	private final Map<String, List<IURRepresentation>> mCache = new HashMap<>();

	private final String mCWU;

	private final String mScratchDirURI;

	/**
	 * Loads the first registration file on the class path, the part's own.
	 */
	public NKFKernel(String aCWU) throws Exception {
		mCWU = aCWU;
		File scratch = Files.createTempDirectory("nk-scratch").toFile();
		scratch.deleteOnExit();
		mScratchDirURI = scratch.toURI().toString();
		BufferedReader r = new BufferedReader(new InputStreamReader(NKFKernel.class.getClassLoader()
				.getResourceAsStream(REGISTRATION), StandardCharsets.UTF_8));
		for (String line; (line = r.readLine()) != null;) {
			String[] fields = line.trim().split("\\s+");
			if (fields.length == 2 && !fields[0].startsWith("#")) {
				Object o = Class.forName(fields[1]).getDeclaredConstructor().newInstance();
				if (fields[0].equals("transreptor")) {
					mTransreptors.add((NKFTransreptorImpl) o);
				} else {
					mAccessors.put(fields[0], (NKFAccessorImpl) o);
				}
			}
		}
		mTransreptors.add(new Stream2String());
		mTransreptors.add(new Stream2DOMXDA());
	}

	/**
	 * The start: the current directory is the CWU; each request URI is sourced and its mime type
	 * and text printed, or its error.
	 */
	public static void main(String[] aArgs) throws Exception {
		NKFKernel kernel = new NKFKernel(new File("").getAbsoluteFile().toURI().toString());
		INKFConvenienceHelper context = kernel.getRootContext();
		for (String uri : aArgs) {
			try {
				IURRepresentation rep = context.source(uri);
				System.out.println(rep.getMeta().getMimeType());
				System.out.println(rep.hasAspect(IAspectString.class)
						? ((IAspectString) rep.getAspect(IAspectString.class)).getString()
						: text((IAspectReadableBinaryStream) context.sourceAspect(uri, IAspectReadableBinaryStream.class)));
			} catch (Exception e) {
				System.out.println("Error: " + e.getMessage());
			}
		}
	}

	/**
	 * A context with no request, from which a start or a test sources URIs.
	 */
	public INKFConvenienceHelper getRootContext() {
		return new Context(null, null);
	}

	public String getScratchDirURI() {
		return mScratchDirURI;
	}

	static String text(IAspectReadableBinaryStream aStream) throws Exception {
		return new String(aStream.getInputStream().readAllBytes(),
				aStream.getEncoding() != null ? aStream.getEncoding() : "UTF-8");
	}

	private IURRepresentation read(String aURI) throws NetKernelException {
		try {
			String mime = aURI.matches(".*\\.(xml|xsl|xslt)") ? "text/xml" : "text/plain";
			return new Response(mime, new ByteArrayAspect(Files.readAllBytes(Paths.get(URI.create(aURI)))));
		} catch (Exception e) {
			NetKernelException nke = new NetKernelException("Resource not found", null, aURI);
			nke.addCause(e);
			throw nke;
		}
	}

	private IURRepresentation run(String aURI) throws NetKernelException {
		String[] parts = aURI.split("\\+");
		NKFAccessorImpl accessor = mAccessors.get(parts[0]);
		if (accessor == null) {
			throw new NetKernelException("No accessor", parts[0], aURI);
		}
		Request request = new Request(aURI);
		for (int i = 1; i < parts.length; i++) {
			int at = parts[i].indexOf('@');
			request.mArguments.put(parts[i].substring(0, at), URI.create(mCWU).resolve(parts[i].substring(at + 1)).toString());
		}
		Context context = new Context(request, null);
		try {
			accessor.processRequest(context);
		} catch (NetKernelException e) {
			throw e;
		} catch (Exception e) {
			NetKernelException nke = new NetKernelException("Request failed", null, aURI);
			nke.addCause(e);
			throw nke;
		}
		return context.mResponse;
	}

	class Request implements INKFRequestReadOnly {

		private final String mURI;

		private final Map<String, String> mArguments = new LinkedHashMap<>();

		Request(String aURI) {
			mURI = aURI;
		}

		public String getArgument(String aName) {
			return mArguments.get(aName);
		}

		public Iterator getArguments() {
			return mArguments.keySet().iterator();
		}

		public String getURI() {
			return mURI;
		}

		public String getCWU() {
			return mCWU;
		}

	}

	class Context implements INKFConvenienceHelper, INKFKernelHelper {

		private final Request mRequest;

		// in a transreptor, the representation being transrepresented and those made from it
		private final List<IURRepresentation> mSystem;

		private Response mResponse;

		Context(Request aRequest, IURRepresentation aSystem) {
			mRequest = aRequest;
			mSystem = aSystem == null ? null : new ArrayList<>(Arrays.asList(aSystem));
		}

		private String resolve(String aURI) throws NetKernelException {
			if (aURI.equals(INKFRequestReadOnly.URI_SYSTEM)) {
				return mRequest.getURI();
			}
			if (aURI.startsWith("this:param:")) {
				String argument = mRequest == null ? null : mRequest.getArgument(aURI.substring(11));
				if (argument == null) {
					throw new NetKernelException("No such argument", null, aURI);
				}
				return argument;
			}
			return URI.create(mCWU).resolve(aURI).toString();
		}

		private List<IURRepresentation> representations(String aURI) throws NetKernelException {
			if (aURI.equals(INKFRequestReadOnly.URI_SYSTEM)) {
				return mSystem;
			}
			String uri = resolve(aURI);
			if (uri.startsWith("active:")) {
				return new ArrayList<>(Arrays.asList(run(uri)));
			}
			List<IURRepresentation> reps = mCache.get(uri);
			if (reps == null) {
				reps = new ArrayList<>(Arrays.asList(read(uri)));
				mCache.put(uri, reps);
			}
			return reps;
		}

		public IURRepresentation source(String aURI) throws NetKernelException {
			return representations(aURI).get(0);
		}

		/**
		 * The newest representation if it holds the aspect; else the first transreptor that
		 * supports one of the representations, newest first, makes the newest.
		 */
		public IURRepresentation source(String aURI, Class aAspectClass) throws NetKernelException {
			List<IURRepresentation> reps = representations(aURI);
			if (reps.get(0).hasAspect(aAspectClass)) {
				return reps.get(0);
			}
			for (NKFTransreptorImpl transreptor : mTransreptors) {
				for (IURRepresentation rep : reps) {
					if (transreptor.supports(rep, aAspectClass)) {
						Context context = new Context(new Request(resolve(aURI)), rep);
						try {
							transreptor.transrepresent(context);
						} catch (NetKernelException e) {
							throw e;
						} catch (Exception e) {
							NetKernelException nke = new NetKernelException("Transreptor failed",
									transreptor.getClass().getName(), aURI);
							nke.addCause(e);
							throw nke;
						}
						reps.add(0, context.mResponse);
						return context.mResponse;
					}
				}
			}
			throw new NetKernelException("No transreptor", aAspectClass.getName(), resolve(aURI));
		}

		public IURAspect sourceAspect(String aURI, Class aAspectClass) throws NetKernelException {
			return source(aURI, aAspectClass).getAspect(aAspectClass);
		}

		public String getCWU() {
			return mCWU;
		}

		public INKFRequestReadOnly getThisRequest() {
			return mRequest;
		}

		public INKFResponse createResponseFrom(IURRepresentation aRepresentation) {
			mResponse = new Response(aRepresentation.getMeta().getMimeType());
			mResponse.mAspects.addAll(((Response) aRepresentation).mAspects);
			return mResponse;
		}

		/**
		 * In a transreptor the mime type is that of the representation transrepresented.
		 */
		public INKFResponse createResponseFrom(IURAspect aAspect) {
			mResponse = new Response(mSystem == null ? "text/plain" : mSystem.get(mSystem.size() - 1).getMeta().getMimeType(), aAspect);
			return mResponse;
		}

		public void setResponse(INKFResponse aResponse) {
			mResponse = (Response) aResponse;
		}

		public INKFKernelHelper getKernelHelper() {
			return this;
		}

		public NKFKernel getOwningModule() {
			return NKFKernel.this;
		}

		public INKFRequestReadOnly getThisKernelRequest() {
			return mRequest;
		}

	}

	static class Response implements INKFResponse, IURRepresentation, IURMeta {

		private final List<IURAspect> mAspects = new ArrayList<>();

		private String mMimeType;

		Response(String aMimeType, IURAspect... aAspects) {
			mMimeType = aMimeType;
			mAspects.addAll(Arrays.asList(aAspects));
		}

		public boolean hasAspect(Class aAspectClass) {
			return getAspect(aAspectClass) != null;
		}

		public IURAspect getAspect(Class aAspectClass) {
			for (IURAspect aspect : mAspects) {
				if (aAspectClass.isInstance(aspect)) {
					return aspect;
				}
			}
			return null;
		}

		public IURMeta getMeta() {
			return this;
		}

		public String getMimeType() {
			return mMimeType;
		}

		public void addAspect(IURAspect aAspect) {
			mAspects.add(aAspect);
		}

		public void setMimeType(String aMimeType) {
			mMimeType = aMimeType;
		}

		public void setCreationCost(int aCost) {
		}

	}

	/**
	 * The host's own transreptor: a readable binary stream to a StringAspect.
	 */
	static class Stream2String extends NKFTransreptorImpl {

		public boolean supports(IURRepresentation aFrom, Class aTo) {
			return aFrom.hasAspect(IAspectReadableBinaryStream.class) && aTo.isAssignableFrom(StringAspect.class);
		}

		protected void transrepresent(INKFConvenienceHelper aContext) throws Exception {
			aContext.createResponseFrom(new StringAspect(text((IAspectReadableBinaryStream) aContext
					.sourceAspect(INKFRequestReadOnly.URI_SYSTEM, IAspectReadableBinaryStream.class))));
		}

	}

	/**
	 * The host's own transreptor: a readable binary stream to a DOMXDAAspect.
	 */
	static class Stream2DOMXDA extends NKFTransreptorImpl {

		public boolean supports(IURRepresentation aFrom, Class aTo) {
			return aFrom.hasAspect(IAspectReadableBinaryStream.class) && aTo.isAssignableFrom(DOMXDAAspect.class);
		}

		protected void transrepresent(INKFConvenienceHelper aContext) throws Exception {
			String text = text((IAspectReadableBinaryStream) aContext.sourceAspect(
					INKFRequestReadOnly.URI_SYSTEM, IAspectReadableBinaryStream.class));
			aContext.createResponseFrom(new DOMXDAAspect(new DOMXDA(XMLUtils.parse(new StringReader(text)), false)));
		}

	}

}
