/*
 * Serves as the binding context for the protocol configuration schema and builds its content
 * objects. Static maps pair each content interface with the implementation class name to use, and
 * the root element name with its interface; both feed the grammar info that the constructor passes
 * to the base context. The create methods return the same implementations named in the map, so the
 * root configuration type comes back as the extended class with its extra checks.
 */
package com.ixnotor.semsources.sources.build.gen;

import com.ixnotor.semsources.sources.build.ext.ProtocolConfigPropertiesExt;
import com.ixnotor.semsources.sources.build.gen.impl.JAXBVersion;
import com.ixnotor.semsources.sources.build.gen.impl.runtime.DefaultJAXBContextImpl;
import com.ixnotor.semsources.sources.build.gen.impl.runtime.GrammarInfo;
import com.ixnotor.semsources.sources.build.gen.impl.runtime.GrammarInfoImpl;

import java.util.HashMap;

import javax.xml.bind.JAXBException;
import javax.xml.bind.PropertyException;
import javax.xml.namespace.QName;

public class ObjectFactory extends DefaultJAXBContextImpl
{


    private static HashMap defaultImplementations = new HashMap();
    private static HashMap rootTagMap = new HashMap();
    /**
     * Static fields initialize in source order and the static block runs after them, so both maps
     * are still empty when this object is constructed with them.
     */
    public final static GrammarInfo grammarInfo = new GrammarInfoImpl(rootTagMap, defaultImplementations, ObjectFactory.class);
    public final static Class version = JAXBVersion.class;

    static {
        defaultImplementations.put(com.ixnotor.semsources.sources.build.gen.PropertyType.class, "com.ixnotor.semsources.sources.build.gen.impl.PropertyTypeImpl");
        defaultImplementations.put(com.ixnotor.semsources.sources.build.gen.ArgumentType.class, "com.ixnotor.semsources.sources.build.gen.impl.ArgumentTypeImpl");
        defaultImplementations.put(com.ixnotor.semsources.sources.build.gen.ValidatorType.class, "com.ixnotor.semsources.sources.build.gen.impl.ValidatorTypeImpl");
        // Names the extension class, which matches what createProtocolConfigPropertiesType
        // returns.
        defaultImplementations.put(com.ixnotor.semsources.sources.build.gen.ProtocolConfigPropertiesType.class, "com.ixnotor.semsources.sources.build.ext.ProtocolConfigPropertiesExt");
        defaultImplementations.put(com.ixnotor.semsources.sources.build.gen.ProtocolConfigProperties.class, "com.ixnotor.semsources.sources.build.gen.impl.ProtocolConfigPropertiesImpl");
        defaultImplementations.put(com.ixnotor.semsources.sources.build.gen.OverrideType.class, "com.ixnotor.semsources.sources.build.gen.impl.OverrideTypeImpl");
        defaultImplementations.put(com.ixnotor.semsources.sources.build.gen.ValidationType.class, "com.ixnotor.semsources.sources.build.gen.impl.ValidationTypeImpl");
        // Only the protocol-config-properties element in the config-gen namespace is registered as
        // a document root, and it maps to the element interface rather than the plain type.
        rootTagMap.put(new QName("config-gen" , "protocol-config-properties"), com.ixnotor.semsources.sources.build.gen.ProtocolConfigProperties.class);
    }

    public ObjectFactory() {
        super(grammarInfo);
    }

    /**
     * Delegates unchanged to the base context; newInstance, getProperty and setProperty add
     * nothing of their own here.
     */
    public Object newInstance(Class javaContentInterface)
        throws JAXBException
    {
        return super.newInstance(javaContentInterface);
    }

    public Object getProperty(String name)
        throws PropertyException
    {
        return super.getProperty(name);
    }

    public void setProperty(String name, Object value)
        throws PropertyException
    {
        super.setProperty(name, value);
    }

    public com.ixnotor.semsources.sources.build.gen.PropertyType createPropertyType()
        throws JAXBException
    {
        return new com.ixnotor.semsources.sources.build.gen.impl.PropertyTypeImpl();
    }

    public com.ixnotor.semsources.sources.build.gen.ArgumentType createArgumentType()
        throws JAXBException
    {
        return new com.ixnotor.semsources.sources.build.gen.impl.ArgumentTypeImpl();
    }

    public com.ixnotor.semsources.sources.build.gen.ValidatorType createValidatorType()
        throws JAXBException
    {
        return new com.ixnotor.semsources.sources.build.gen.impl.ValidatorTypeImpl();
    }

    public com.ixnotor.semsources.sources.build.gen.ProtocolConfigPropertiesType createProtocolConfigPropertiesType()
        throws JAXBException
    {
        // Returns the extension subclass, so a caster gets isPropertyTheTargetOfDependsOn,
        // validateErrorCodeCollisions and getOverrideValue.
        return new ProtocolConfigPropertiesExt();
    }

    public com.ixnotor.semsources.sources.build.gen.ProtocolConfigProperties createProtocolConfigProperties()
        throws JAXBException
    {
        // The element form keeps the generated implementation; only the type form is replaced by
        // the extension.
        return new com.ixnotor.semsources.sources.build.gen.impl.ProtocolConfigPropertiesImpl();
    }

    public com.ixnotor.semsources.sources.build.gen.OverrideType createOverrideType()
        throws JAXBException
    {
        return new com.ixnotor.semsources.sources.build.gen.impl.OverrideTypeImpl();
    }

    public com.ixnotor.semsources.sources.build.gen.ValidationType createValidationType()
        throws JAXBException
    {
        return new com.ixnotor.semsources.sources.build.gen.impl.ValidationTypeImpl();
    }

}
