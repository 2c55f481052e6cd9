// Stand-in for the host kernel, which no registry serves: the base of a transreptor, which turns a representation into another aspect.
package org.teldafen.netkernel.layer1.nkf.impl;

import com.ten60.netkernel.urii.IURRepresentation;

import org.teldafen.netkernel.layer1.nkf.INKFConvenienceHelper;

public abstract class NKFTransreptorImpl {

	public abstract boolean supports(IURRepresentation aFrom, Class aTo);

	protected abstract void transrepresent(INKFConvenienceHelper aContext) throws Exception;

}
