// Stand-in for the host kernel, which no registry serves: the context that the kernel hands to accessors and transreptors.
package org.teldafen.netkernel.layer1.nkf;

import com.ten60.netkernel.urii.IURAspect;
import com.ten60.netkernel.urii.IURRepresentation;
import com.ten60.netkernel.util.NetKernelException;

public interface INKFConvenienceHelper {

	IURRepresentation source(String aURI) throws NetKernelException;

	/**
	 * @return a representation of the URI that holds the aspect, transrepresented if need be.
	 */
	IURRepresentation source(String aURI, Class aAspectClass) throws NetKernelException;

	IURAspect sourceAspect(String aURI, Class aAspectClass) throws NetKernelException;

	String getCWU();

	INKFRequestReadOnly getThisRequest();

	/**
	 * The new response becomes this request's response.
	 */
	INKFResponse createResponseFrom(IURRepresentation aRepresentation);

	INKFResponse createResponseFrom(IURAspect aAspect);

	void setResponse(INKFResponse aResponse);

	INKFKernelHelper getKernelHelper();

}
