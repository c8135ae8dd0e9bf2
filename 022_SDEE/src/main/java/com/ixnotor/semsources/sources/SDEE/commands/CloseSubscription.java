package com.ixnotor.semsources.sources.SDEE.commands;

/** Ends the subscription on the device. */
public class CloseSubscription extends SubscriptionCommand
{
	@Override
	protected String action()
	{
		return "close";
	}
}
