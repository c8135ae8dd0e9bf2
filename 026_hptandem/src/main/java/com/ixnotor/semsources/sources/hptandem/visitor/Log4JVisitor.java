package com.ixnotor.semsources.sources.hptandem.visitor;

import com.ixnotor.frameworks.logging.ILogger;
import com.ixnotor.semsources.sources.hptandem.HPTandemElement;

/**
 * Dumps the structure of an HPTandemElement to the given logger at debug
 * level using a visitor.
 */
public class Log4JVisitor implements IElementVisitor {
	
	private ILogger logger = null;
	
	/**
	 * The logger is used on every element, so it must not be null.
	 */
	public Log4JVisitor(ILogger logger) {
		this.logger = logger;
	}
	
	
	@Override
	public void onEnterElement(HPTandemElement element) {
		logger.debug("Entering element\n");
		// The element's own toString supplies the logged text.
		logger.debug(element);
	}

	@Override
	public void onLeaveElement(HPTandemElement element) {
		logger.debug("Leaving element\n\n");
	}

}
