package com.ixnotor.semsources.sources.SDEE.commands;

import com.ixnotor.semsources.sources.SDEE.extension.ISDEEProviderExtension;

/** One SDEE command sent to the device. */
public interface ICommand
{
	/**
	 * @param extension the vendor extension in use
	 * @return the query of the command (what follows the '?' of the device's URL)
	 */
	String buildCommand(ISDEEProviderExtension extension);
}
