/* Stand-in for the host platform: the configuration manager handed to a component. */
package com.eventgnosis.config;

public class ConfigurationManager { }
