// Stand-in for the host kernel, which no registry serves: the request that an accessor or transreptor serves.
package org.teldafen.netkernel.layer1.nkf;

import java.util.Iterator;

public interface INKFRequestReadOnly {

	/**
	 * Sourced in a transreptor, the representation being transrepresented.
	 */
	String URI_SYSTEM = "this:system";

	/**
	 * @return the URI of the argument, or null when the request has none of that name.
	 */
	String getArgument(String aName);

	/**
	 * @return the names of the arguments, in order.
	 */
	Iterator getArguments();

	String getURI();

	String getCWU();

}
