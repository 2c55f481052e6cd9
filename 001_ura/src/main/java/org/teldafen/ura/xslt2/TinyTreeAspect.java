package org.teldafen.ura.xslt2;

import com.ten60.netkernel.urii.IURAspect;

import net.sf.saxon.om.NodeInfo;

/**
 * An aspect holding a Saxon TinyTree node, such as the result of a transformation.
 */
public class TinyTreeAspect implements IURAspect {

	/**
	 * Holds the node exactly as passed to the constructor.
	 */
	protected NodeInfo tree = null;

	/**
	 * Protected, so only this package and subclasses create it.
	 */
	protected TinyTreeAspect(NodeInfo aTree) {

		tree = aTree;

	}

	public NodeInfo getTree() {

		return tree;

	}

}
