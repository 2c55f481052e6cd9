// Stand-in for the host kernel, which no registry serves: the response that an accessor or transreptor makes.
package org.teldafen.netkernel.layer1.nkf;

import com.ten60.netkernel.urii.IURAspect;

public interface INKFResponse {

	void addAspect(IURAspect aAspect);

	void setMimeType(String aMimeType);

	void setCreationCost(int aCost);

}
