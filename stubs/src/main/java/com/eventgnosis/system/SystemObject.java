/* Stand-in for the host platform: the component manager handed to a component. */
package com.eventgnosis.system;

public class SystemObject { }
