package com.ixnotor.semsources.sources.hptandem.visitor;

import com.ixnotor.semsources.sources.hptandem.HPTandemElement;

/**
 * Interface that must be implemented by classes that wish to observe
 * how an element is parsed.
 */
public interface IElementVisitor {
	
	/**
	 * Called when entering a new element.
	 */
	public void onEnterElement(HPTandemElement element);
	
	/**
	 * Called after the element has been parsed, just before leaving
	 * it.
	 */
	public void onLeaveElement(HPTandemElement element);

}
