package com.ixnotor.semsources.sources.SDEE.subscriptionstrategy;

import com.ixnotor.semsources.sources.SDEE.SDEEException;

import java.util.Map;

/**
 * 
 * SubscriptionStrategyFactory is a simple factory class responsible for creating
 * fully initialized ISubscriptionStrategy implementations.  The current supported
 * implementations are declared in SubscriptionStrategyType.  Presently all resources
 * of created strategies are incapable of being tracked as the ownership of them
 * is given to the consumer of the factory. If a need arises to track them, the factory
 * should be enhanced.
 *
 */
public class SubscriptionStrategyFactory {
	/**
	 * Used both when no subscriptionStrategy key is given and when the key names NONE.
	 */
	private static final SubscriptionStrategyType DEFAULT_STRATEGY = SubscriptionStrategyType.SUBSCRIPTION_STRATEGY_TYPE_BASIC;

	/** 
	 * Returns a new subscription strategy object based on the configuration specified
	 * in the passed in argument.
	 * @param configurationParameters	The configuration parameters for this strategy.
	 * @return Returns a new ISubscriptionStrategy implementation if successful, null otherwise.
	 * @throws SDEEException
	 */
	public static ISubscriptionStrategy createStrategyFromConfiguration( Map<String, String> configurationParameters ) throws SDEEException{
		ISubscriptionStrategy newStrategy = null;
		SubscriptionStrategyType subscriptionType = DEFAULT_STRATEGY;
		
		if( configurationParameters.containsKey("subscriptionStrategy") ){
			subscriptionType = SubscriptionStrategyType.getType(configurationParameters.get("subscriptionStrategy"));
			if( subscriptionType.equals(SubscriptionStrategyType.SUBSCRIPTION_STRATEGY_TYPE_NONE) ) {
				// None is the empty strategy, which means do the default which currently is basic
				subscriptionType = DEFAULT_STRATEGY;
			}
		}
		
		// Only BASIC is built here. Any other type falls through and null is returned, so callers
		// must check the result.
		switch( subscriptionType ){
		case SUBSCRIPTION_STRATEGY_TYPE_BASIC:
			newStrategy = new BasicSubscriptionStrategy();
			((BasicSubscriptionStrategy)newStrategy).Initialize(configurationParameters);
			break;
		
		default:
			break;
		}
		
		// We return null if the specified strategy type is not supported
		return newStrategy;
	}
	
}
