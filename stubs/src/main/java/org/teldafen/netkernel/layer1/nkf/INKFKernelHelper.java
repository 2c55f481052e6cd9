// Stand-in for the host kernel, which no registry serves: what the kernel tells of the module and the request.
package org.teldafen.netkernel.layer1.nkf;

import org.teldafen.netkernel.layer1.nkf.impl.NKFKernel;

public interface INKFKernelHelper {

	NKFKernel getOwningModule();

	INKFRequestReadOnly getThisKernelRequest();

}
