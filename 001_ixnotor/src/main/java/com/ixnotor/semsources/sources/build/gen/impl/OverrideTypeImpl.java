/*
 * Holds an override entry as a name enum plus a string value, and converts it to and from XML
 * attributes named name and value. Serialization writes both as attributes on the enclosing
 * element and writes nothing in the body. Unmarshalling runs through the inner Unmarshaller, a
 * state machine driven by SAX-style callbacks that reads name first and then value. Each callback
 * either takes the attribute straight from the UnmarshallingContext or follows enterAttribute,
 * text and leaveAttribute events, and once both are read it hands events back to the parent
 * handler. A schema grammar, built on first use and cached in a static field, backs the validator.
 */
package com.ixnotor.semsources.sources.build.gen.impl;

import com.ixnotor.semsources.sources.build.gen.OverrideType;
import com.ixnotor.semsources.sources.build.gen.OverridesTypeEnum;
import com.ixnotor.semsources.sources.build.gen.impl.runtime.AbstractUnmarshallingEventHandlerImpl;
import com.ixnotor.semsources.sources.build.gen.impl.runtime.UnmarshallableObject;
import com.ixnotor.semsources.sources.build.gen.impl.runtime.UnmarshallingContext;
import com.ixnotor.semsources.sources.build.gen.impl.runtime.UnmarshallingEventHandler;
import com.ixnotor.semsources.sources.build.gen.impl.runtime.Util;
import com.ixnotor.semsources.sources.build.gen.impl.runtime.ValidatableObject;
import com.ixnotor.semsources.sources.build.gen.impl.runtime.XMLSerializable;
import com.ixnotor.semsources.sources.build.gen.impl.runtime.XMLSerializer;
import com.sun.msv.verifier.DocumentDeclaration;
import com.sun.xml.bind.JAXBObject;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class OverrideTypeImpl
    implements OverrideType, JAXBObject, UnmarshallableObject, XMLSerializable, ValidatableObject
{

    /**
     * Parsed from the name attribute through OverridesTypeEnum.fromString and written back in its
     * toString form.
     */
    protected OverridesTypeEnum _Name;
    /**
     * Raw text of the value attribute, stored without conversion.
     */
    protected String _Value;
    public final static Class version = (com.ixnotor.semsources.sources.build.gen.impl.JAXBVersion.class);
    /**
     * Shared by all instances; built on the first createRawValidator call and reused after that.
     */
    private static com.sun.msv.grammar.Grammar schemaFragment;

    private final static Class PRIMARY_INTERFACE_CLASS() {
        return (OverrideType.class);
    }

    public OverridesTypeEnum getName() {
        return _Name;
    }

    public void setName(OverridesTypeEnum value) {
        _Name = value;
    }

    public String getValue() {
        return _Value;
    }

    public void setValue(String value) {
        _Value = value;
    }

    /**
     * Each call returns a new handler in its initial state, bound to this object so parsed values
     * land in its fields.
     */
    public UnmarshallingEventHandler createUnmarshaller(UnmarshallingContext context) {
        return new Unmarshaller(context);
    }

    /**
     * Empty because both properties are written as attributes, not as child content.
     */
    public void serializeBody(XMLSerializer context)
        throws SAXException
    {
    }

    public void serializeAttributes(XMLSerializer context)
        throws SAXException
    {
        // Name is written before value; a null _Name makes toString throw, and the catch passes
        // that to the print conversion handler.
        context.startAttribute("", "name");
        try {
            context.text(_Name.toString(), "Name");
        } catch (Exception e) {
            Util.handlePrintConversionException(this, e, context);
        }
        // The attribute is closed even when conversion failed, so start and end calls stay paired.
        context.endAttribute();
        context.startAttribute("", "value");
        try {
            // A String needs no conversion, so the value is written as it is.
            context.text(_Value, "Value");
        } catch (Exception e) {
            Util.handlePrintConversionException(this, e, context);
        }
        context.endAttribute();
    }

    public void serializeURIs(XMLSerializer context)
        throws SAXException
    {
    }

    public Class getPrimaryInterface() {
        return (OverrideType.class);
    }

    /**
     * The grammar is built only once, then each call wraps the cached copy in a new declaration.
     */
    public DocumentDeclaration createRawValidator() {
        if (schemaFragment == null) {
            schemaFragment = com.sun.xml.bind.validator.SchemaDeserializer.deserialize("");
        }
        return new com.sun.msv.verifier.regexp.REDocumentDeclaration(schemaFragment);
    }

    /**
     * States: 0 awaits name, 1 is inside the name attribute, 2 has read its text, 3 awaits value,
     * 4 is inside value, 5 has read its text, 6 is finished. For example, an element carrying both
     * attributes goes 0, 3, 6 when they are taken from the context, or 0 through 6 in order when
     * they come as attribute events.
     */
    public class Unmarshaller
        extends AbstractUnmarshallingEventHandlerImpl
    {


        public Unmarshaller(UnmarshallingContext context) {
            super(context, "-------");
        }

        /**
         * Lets a caller resume mid-parse; state is set after this(context), so it replaces the
         * state the constructor chain left.
         */
        protected Unmarshaller(UnmarshallingContext context, int startState) {
            this(context);
            state = startState;
        }

        public Object owner() {
            return (OverrideTypeImpl.this);
        }

        public void enterElement(String ___uri, String ___local, String ___qname, Attributes __atts)
            throws SAXException
        {
            // The loop lets one event take several attributes: after eating name it continues in
            // state 3, may eat value too, and reaches state 6 within the same call.
            while (true) {
                String v;
                int attIdx;
                switch (state) {
                    case  0 :
                        // A negative index means the attribute is absent; the break then falls
                        // through to the base handler.
                        attIdx = context.getAttribute("", "name");
                        if (attIdx >= 0) {
                            v = context.eatAttribute(attIdx);
                            eatText2(v);
                            state = 3;
                            continue;
                        }
                        break;
                    case  3 :
                        attIdx = context.getAttribute("", "value");
                        if (attIdx >= 0) {
                            v = context.eatAttribute(attIdx);
                            eatText1(v);
                            state = 6;
                            continue;
                        }
                        break;
                    case  6 :
                        // Both attributes are read, so the element belongs to the parent handler
                        // and control returns to it.
                        revertToParentFromEnterElement(___uri, ___local, ___qname, __atts);
                        return;
                }
                // Reached only when the expected attribute is missing in state 0 or 3, or when the
                // state is one this switch does not list.
                super.enterElement(___uri, ___local, ___qname, __atts);
                return;
            }
        }

        private void eatText1(String value)
            throws SAXException
        {
            try {
                _Value = value;
            } catch (Exception e) {
                handleParseConversionException(e);
            }
        }

        /**
         * A failed enum lookup goes to handleParseConversionException instead of being thrown from
         * here.
         */
        private void eatText2(String value)
            throws SAXException
        {
            try {
                _Name = OverridesTypeEnum.fromString(value);
            } catch (Exception e) {
                handleParseConversionException(e);
            }
        }

        public void leaveElement(String ___uri, String ___local, String ___qname)
            throws SAXException
        {
            // Uses the same attribute-draining steps as enterElement, so an element that ends
            // before any other event still has both attributes read.
            while (true) {
                String v;
                int attIdx;
                switch (state) {
                    case  0 :
                        attIdx = context.getAttribute("", "name");
                        if (attIdx >= 0) {
                            v = context.eatAttribute(attIdx);
                            eatText2(v);
                            state = 3;
                            continue;
                        }
                        break;
                    case  3 :
                        attIdx = context.getAttribute("", "value");
                        if (attIdx >= 0) {
                            v = context.eatAttribute(attIdx);
                            eatText1(v);
                            state = 6;
                            continue;
                        }
                        break;
                    case  6 :
                        revertToParentFromLeaveElement(___uri, ___local, ___qname);
                        return;
                }
                super.leaveElement(___uri, ___local, ___qname);
                return;
            }
        }

        public void enterAttribute(String ___uri, String ___local, String ___qname)
            throws SAXException
        {
            switch (state) {
                case  0 :
                    // Moves to state 1 so the next text event is taken as the name; any other
                    // attribute falls through to the base handler.
                    if (("name" == ___local)&&("" == ___uri)) {
                        state = 1;
                        return ;
                    }
                    break;
                case  3 :
                    if (("value" == ___local)&&("" == ___uri)) {
                        state = 4;
                        return ;
                    }
                    break;
                case  6 :
                    revertToParentFromEnterAttribute(___uri, ___local, ___qname);
                    return;
            }
            super.enterAttribute(___uri, ___local, ___qname);
        }

        public void leaveAttribute(String ___uri, String ___local, String ___qname)
            throws SAXException
        {
            while (true) {
                String v;
                int attIdx;
                switch (state) {
                    case  0 :
                        attIdx = context.getAttribute("", "name");
                        if (attIdx >= 0) {
                            v = context.eatAttribute(attIdx);
                            eatText2(v);
                            state = 3;
                            continue;
                        }
                        break;
                    // States 2 and 5 close the attribute whose text was read and advance to the
                    // next expected one, here from name to value.
                    case  2 :
                        if (("name" == ___local)&&("" == ___uri)) {
                            state = 3;
                            return ;
                        }
                        break;
                    case  3 :
                        attIdx = context.getAttribute("", "value");
                        if (attIdx >= 0) {
                            v = context.eatAttribute(attIdx);
                            eatText1(v);
                            state = 6;
                            continue;
                        }
                        break;
                    case  5 :
                        if (("value" == ___local)&&("" == ___uri)) {
                            state = 6;
                            return ;
                        }
                        break;
                    case  6 :
                        revertToParentFromLeaveAttribute(___uri, ___local, ___qname);
                        return;
                }
                super.leaveAttribute(___uri, ___local, ___qname);
                return;
            }
        }

        public void handleText(String value)
            throws SAXException
        {
            try {
                // In states 0 and 3 the text first triggers draining of pending attributes; the
                // loop then re-checks the new state, so text arriving once both are read reaches
                // the parent through state 6.
                while (true) {
                    int attIdx;
                    switch (state) {
                        case  0 :
                            attIdx = context.getAttribute("", "name");
                            if (attIdx >= 0) {
                                String v = context.eatAttribute(attIdx);
                                eatText2(v);
                                state = 3;
                                continue;
                            }
                            // With no name attribute in the context, the text is dropped and the
                            // state stays at 0.
                            return ;
                        case  1 :
                            eatText2(value);
                            state = 2;
                            return ;
                        case  4 :
                            eatText1(value);
                            state = 5;
                            return ;
                        case  3 :
                            attIdx = context.getAttribute("", "value");
                            if (attIdx >= 0) {
                                String v = context.eatAttribute(attIdx);
                                eatText1(v);
                                state = 6;
                                continue;
                            }
                            return ;
                        case  6 :
                            revertToParentFromText(value);
                            return ;
                        // Text arriving in states 2 and 5, between an attribute's value and its
                        // end, is ignored.
                        default:
                            return ;
                    }
                }
            } catch (RuntimeException e) {
                // Runtime failures while handling text, including those from conversion code, are
                // reported together with the text that caused them instead of being rethrown.
                handleUnexpectedTextException(value, e);
            }
        }

    }

}
