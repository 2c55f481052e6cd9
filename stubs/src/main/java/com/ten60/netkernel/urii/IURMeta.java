// Stand-in for the host kernel, which no registry serves: the meta data of a representation.
package com.ten60.netkernel.urii;

public interface IURMeta {

	String getMimeType();

}
