package com.ixnotor.semsources.sources.windowsbase.dcom;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * An annotation to allow a java class to declare itself as a COM abstraction where at least one of the CLSID, ProgID, or InterfaceID
 * can be specified.
 *
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface ComServerProxy {
    /**
     * An empty string means the ID is not given. RUNTIME retention keeps these values readable
     * through reflection.
     */
    String clsid() default "";
    String progid() default "";
    String interfaceid() default "";
}
