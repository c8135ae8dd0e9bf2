package com.ixnotor.semsources.sources.SDEE.commands;

/** Cancels a get that is blocked waiting for events on the subscription. */
public class CancelSubscription extends SubscriptionCommand
{
	@Override
	protected String action()
	{
		return "cancel";
	}
}
