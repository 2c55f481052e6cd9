// Stand-in for the host kernel, which no registry serves: an aspect holding an XML document as both DOM and XDA.
package org.teldafen.netkernel.xml.representation;

public interface IXAspect extends IAspectDOM, IAspectXDA {
}
