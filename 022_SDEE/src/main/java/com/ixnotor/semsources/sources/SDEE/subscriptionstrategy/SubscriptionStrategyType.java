package com.ixnotor.semsources.sources.SDEE.subscriptionstrategy;

/**
 * The Enum SubscriptionStrategyType.
 */
public enum SubscriptionStrategyType {
	
	/** The subscription strategy type none. */
	SUBSCRIPTION_STRATEGY_TYPE_NONE ("none", 0),
	
	/** The subscription strategy type basic. */
	SUBSCRIPTION_STRATEGY_TYPE_BASIC ("basic", 1);
	
	/** The text value. */
	private String strText;
	
	/** The int value. */
	private int val;
	
	/**
	 * Instantiates a new subscription strategy type.
	 * 
	 * @param _strText the str text
	 * @param _val the int value
	 */
	private SubscriptionStrategyType(String _strText, int _val) {         
	       this.strText = _strText;
	       this.val = _val;
	       
	}

    /**
     * Gets the string value.
     * 
     * @return the string value
     */
    public String getText() { 
            return this.strText;
    }
    
    /**
     * Gets the int value.
     * 
     * @return the int value
     */
    public int getValue() { 
        return this.val;
}
    
    /**
     * Gets the type enum.
     * 
     * @param _strText the str text
     * 
     * @return the type
     */
    public static SubscriptionStrategyType getType(String _strText) {
    	SubscriptionStrategyType theType;
    	
    	for(SubscriptionStrategyType type : SubscriptionStrategyType.values())
    	{
    		// Exact, case-sensitive match, so "Basic" does not match "basic". A null argument
    		// never throws here because String.equals(null) returns false.
    		if(type.getText().equals(_strText))
    		{
    			theType = type;
    			return theType;
    		}
    	}
    	
    	// Unrecognised or null text falls back to NONE, so callers never receive null and cannot
    	// tell a bad value from "none".
    	return SUBSCRIPTION_STRATEGY_TYPE_NONE;
    }
}
