// Stand-in for the host kernel, which no registry serves: a representation, holding aspects.
package com.ten60.netkernel.urii;

public interface IURRepresentation {

	boolean hasAspect(Class aAspectClass);

	/**
	 * @return the first aspect that is an instance of the class, or null.
	 */
	IURAspect getAspect(Class aAspectClass);

	IURMeta getMeta();

}
