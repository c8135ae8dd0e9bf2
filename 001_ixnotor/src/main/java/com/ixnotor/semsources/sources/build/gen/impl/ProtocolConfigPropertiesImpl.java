/*
 * Binds the config-gen element protocol-config-properties to an object whose content model comes
 * from the superclass ProtocolConfigPropertiesExt, and adds only the element wrapper around it. On
 * output, serializeBody opens the element and lets the superclass write the namespace
 * declarations, attributes and content. On input, the inner Unmarshaller is a four-state machine:
 * 0 waits for the start tag, 1 is inside it, 2 means the superclass content is done, and 3 means
 * finished. It hands the protocol-package-ui attribute and everything after it to a superclass
 * unmarshaller, then returns control to the parent handler after the end tag.
 */
package com.ixnotor.semsources.sources.build.gen.impl;

public class ProtocolConfigPropertiesImpl
    extends com.ixnotor.semsources.sources.build.ext.ProtocolConfigPropertiesExt
    implements com.ixnotor.semsources.sources.build.gen.ProtocolConfigProperties, com.sun.xml.bind.RIElement, com.sun.xml.bind.JAXBObject, com.ixnotor.semsources.sources.build.gen.impl.runtime.UnmarshallableObject, com.ixnotor.semsources.sources.build.gen.impl.runtime.XMLSerializable, com.ixnotor.semsources.sources.build.gen.impl.runtime.ValidatableObject
{

    public final static java.lang.Class version = (com.ixnotor.semsources.sources.build.gen.impl.JAXBVersion.class);
    private static com.sun.msv.grammar.Grammar schemaFragment;

    private final static java.lang.Class PRIMARY_INTERFACE_CLASS() {
        return (com.ixnotor.semsources.sources.build.gen.ProtocolConfigProperties.class);
    }

    /**
     * This namespace and the local name below must stay identical to the strings used in
     * serializeBody and in the Unmarshaller's tag comparisons.
     */
    public java.lang.String ____jaxb_ri____getNamespaceURI() {
        return "config-gen";
    }

    public java.lang.String ____jaxb_ri____getLocalName() {
        return "protocol-config-properties";
    }

    public com.ixnotor.semsources.sources.build.gen.impl.runtime.UnmarshallingEventHandler createUnmarshaller(com.ixnotor.semsources.sources.build.gen.impl.runtime.UnmarshallingContext context) {
        return new com.ixnotor.semsources.sources.build.gen.impl.ProtocolConfigPropertiesImpl.Unmarshaller(context);
    }

    /**
     * Writes the whole element, tags included, and fills it from the superclass. Because the
     * element wrapper lives here, this object's own serializeAttributes and serializeURIs can stay
     * empty.
     */
    public void serializeBody(com.ixnotor.semsources.sources.build.gen.impl.runtime.XMLSerializer context)
        throws org.xml.sax.SAXException
    {
        context.startElement("config-gen", "protocol-config-properties");
        // The serializer needs this order: namespace URIs, then endNamespaceDecls, then
        // attributes, then endAttributes, then body. Moving a super call past its end marker would
        // put output in the wrong section of the tag.
        super.serializeURIs(context);
        context.endNamespaceDecls();
        super.serializeAttributes(context);
        context.endAttributes();
        super.serializeBody(context);
        context.endElement();
    }

    /**
     * Empty on purpose, because this object is written as a complete element in serializeBody.
     * When it appears as a child, it adds no attributes or namespace declarations to the enclosing
     * tag.
     */
    public void serializeAttributes(com.ixnotor.semsources.sources.build.gen.impl.runtime.XMLSerializer context)
        throws org.xml.sax.SAXException
    {
    }

    public void serializeURIs(com.ixnotor.semsources.sources.build.gen.impl.runtime.XMLSerializer context)
        throws org.xml.sax.SAXException
    {
    }

    public java.lang.Class getPrimaryInterface() {
        return (com.ixnotor.semsources.sources.build.gen.ProtocolConfigProperties.class);
    }

    public com.sun.msv.verifier.DocumentDeclaration createRawValidator() {
        // The grammar is deserialized on the first call and kept in the static field, so every
        // later validator of this class reuses the same instance.
        if (schemaFragment == null) {
            schemaFragment = com.sun.xml.bind.validator.SchemaDeserializer.deserialize((""));
        }
        return new com.sun.msv.verifier.regexp.REDocumentDeclaration(schemaFragment);
    }

    /**
     * Event handler that rebuilds the enclosing object. The field state holds its position, and
     * each event method switches on state, acts, and either returns or falls back to the
     * superclass's error reporting.
     */
    public class Unmarshaller
        extends com.ixnotor.semsources.sources.build.gen.impl.runtime.AbstractUnmarshallingEventHandlerImpl
    {


        public Unmarshaller(com.ixnotor.semsources.sources.build.gen.impl.runtime.UnmarshallingContext context) {
            // Holds one character per state, 0 to 3. None of them is 'L', so isListState is false
            // and text always goes straight to handleText without being split into tokens.
            super(context, "----");
        }

        /**
         * Lets a handler resume partway through the machine, because state is overwritten after
         * the normal constructor sets it up.
         */
        protected Unmarshaller(com.ixnotor.semsources.sources.build.gen.impl.runtime.UnmarshallingContext context, int startState) {
            this(context);
            state = startState;
        }

        public java.lang.Object owner() {
            // Returns the enclosing instance, so callers that spawned this handler get the object
            // being filled.
            return com.ixnotor.semsources.sources.build.gen.impl.ProtocolConfigPropertiesImpl.this;
        }

        public void enterElement(java.lang.String ___uri, java.lang.String ___local, java.lang.String ___qname, org.xml.sax.Attributes __atts)
            throws org.xml.sax.SAXException
        {
            int attIdx;
            outer:
            while (true) {
                switch (state) {
                    case  0 :
                        // The names are compared with ==, so a match needs the context to supply
                        // the same String instances as these literals, such as interned names.
                        // Equal but distinct strings fall through to the error path.
                        if (("protocol-config-properties" == ___local)&&("config-gen" == ___uri)) {
                            context.pushAttributes(__atts, false);
                            state = 1;
                            return ;
                        }
                        break;
                    case  3 :
                        revertToParentFromEnterElement(___uri, ___local, ___qname, __atts);
                        return ;
                    case  1 :
                        // The attribute set pushed in state 0 is searched here. If
                        // protocol-package-ui is present, it is consumed and this event is
                        // forwarded to whichever handler is now current rather than handled here.
                        attIdx = context.getAttribute("", "protocol-package-ui");
                        if (attIdx >= 0) {
                            context.consumeAttribute(attIdx);
                            context.getCurrentHandler().enterElement(___uri, ___local, ___qname, __atts);
                            return ;
                        }
                        break;
                }
                // Reached when no case matched, for example state 1 with the attribute absent. The
                // base class reports a recoverable error and discards the unexpected element.
                super.enterElement(___uri, ___local, ___qname, __atts);
                break;
            }
        }

        public void leaveElement(java.lang.String ___uri, java.lang.String ___local, java.lang.String ___qname)
            throws org.xml.sax.SAXException
        {
            int attIdx;
            outer:
            while (true) {
                switch (state) {
                    // State 3 follows the end tag: this handler pops itself and replays the event
                    // on the parent handler.
                    case  3 :
                        revertToParentFromLeaveElement(___uri, ___local, ___qname);
                        return ;
                    case  1 :
                        attIdx = context.getAttribute("", "protocol-package-ui");
                        if (attIdx >= 0) {
                            context.consumeAttribute(attIdx);
                            context.getCurrentHandler().leaveElement(___uri, ___local, ___qname);
                            return ;
                        }
                        break;
                    case  2 :
                        // The end tag is accepted only once the superclass handler has finished
                        // and left state at 2. The attribute set pushed on entry is popped here to
                        // keep the context's stack balanced.
                        if (("protocol-config-properties" == ___local)&&("config-gen" == ___uri)) {
                            context.popAttributes();
                            state = 3;
                            return ;
                        }
                        break;
                }
                super.leaveElement(___uri, ___local, ___qname);
                break;
            }
        }

        public void enterAttribute(java.lang.String ___uri, java.lang.String ___local, java.lang.String ___qname)
            throws org.xml.sax.SAXException
        {
            int attIdx;
            outer:
            while (true) {
                switch (state) {
                    case  3 :
                        revertToParentFromEnterAttribute(___uri, ___local, ___qname);
                        return ;
                    case  1 :
                        if (("protocol-package-ui" == ___local)&&("" == ___uri)) {
                            // Pushes a superclass Unmarshaller built on this same object, with
                            // memento 2, and lets it take the attribute event. leaveChild sets
                            // state to the value it receives, so a return with 2 lands in the
                            // end-tag state.
                            spawnHandlerFromEnterAttribute((((com.ixnotor.semsources.sources.build.ext.ProtocolConfigPropertiesExt)com.ixnotor.semsources.sources.build.gen.impl.ProtocolConfigPropertiesImpl.this).new Unmarshaller(context)), 2, ___uri, ___local, ___qname);
                            return ;
                        }
                        break;
                }
                super.enterAttribute(___uri, ___local, ___qname);
                break;
            }
        }

        public void leaveAttribute(java.lang.String ___uri, java.lang.String ___local, java.lang.String ___qname)
            throws org.xml.sax.SAXException
        {
            int attIdx;
            outer:
            while (true) {
                switch (state) {
                    case  3 :
                        revertToParentFromLeaveAttribute(___uri, ___local, ___qname);
                        return ;
                    case  1 :
                        attIdx = context.getAttribute("", "protocol-package-ui");
                        if (attIdx >= 0) {
                            context.consumeAttribute(attIdx);
                            context.getCurrentHandler().leaveAttribute(___uri, ___local, ___qname);
                            return ;
                        }
                        break;
                }
                super.leaveAttribute(___uri, ___local, ___qname);
                break;
            }
        }

        public void handleText(final java.lang.String value)
            throws org.xml.sax.SAXException
        {
            int attIdx;
            outer:
            while (true) {
                try {
                    switch (state) {
                        case  3 :
                            revertToParentFromText(value);
                            return ;
                        // Text outside states 1 and 3, or in state 1 without the attribute, leaves
                        // the switch and is dropped with no report. A RuntimeException from the
                        // forwarded handler is instead reported as recoverable unexpected text.
                        case  1 :
                            attIdx = context.getAttribute("", "protocol-package-ui");
                            if (attIdx >= 0) {
                                context.consumeAttribute(attIdx);
                                context.getCurrentHandler().text(value);
                                return ;
                            }
                            break;
                    }
                } catch (java.lang.RuntimeException e) {
                    handleUnexpectedTextException(value, e);
                }
                break;
            }
        }

    }

}
