/*
 * Holds an argument's name and value and moves them to and from XML, where both appear as
 * unqualified attributes of the element. Serialization writes the name attribute, then the value
 * attribute, and no body. Reading is driven by the inner Unmarshaller, a state machine whose state
 * field advances from 0 (name expected) through 3 (value expected) to 6 (done); after that, any
 * event is handed back to the parent handler. Each event method first tries to consume a pending
 * attribute from the context, and otherwise follows explicit attribute start, text and end events
 * through states 1, 2, 4 and 5.
 */
package com.ixnotor.semsources.sources.build.gen.impl;

import com.ixnotor.semsources.sources.build.gen.ArgumentType;
import com.ixnotor.semsources.sources.build.gen.impl.runtime.AbstractUnmarshallingEventHandlerImpl;
import com.ixnotor.semsources.sources.build.gen.impl.runtime.UnmarshallableObject;
import com.ixnotor.semsources.sources.build.gen.impl.runtime.UnmarshallingContext;
import com.ixnotor.semsources.sources.build.gen.impl.runtime.UnmarshallingEventHandler;
import com.ixnotor.semsources.sources.build.gen.impl.runtime.Util;
import com.ixnotor.semsources.sources.build.gen.impl.runtime.ValidatableObject;
import com.ixnotor.semsources.sources.build.gen.impl.runtime.XMLSerializable;
import com.ixnotor.semsources.sources.build.gen.impl.runtime.XMLSerializer;
import com.sun.msv.grammar.Grammar;
import com.sun.msv.verifier.DocumentDeclaration;
import com.sun.msv.verifier.regexp.REDocumentDeclaration;
import com.sun.xml.bind.JAXBObject;
import com.sun.xml.bind.validator.SchemaDeserializer;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class ArgumentTypeImpl implements ArgumentType, JAXBObject, UnmarshallableObject, XMLSerializable, ValidatableObject
{

    /**
     * Fields are set by the setters or by the Unmarshaller's eatText methods, and read by the
     * getters and by serializeAttributes.
     */
    protected String _Name;
    protected String _Value;
    public final static Class version = JAXBVersion.class;

    public java.lang.String getName() {
        return _Name;
    }

    public void setName(java.lang.String value) {
        _Name = value;
    }

    public java.lang.String getValue() {
        return _Value;
    }

    public void setValue(java.lang.String value) {
        _Value = value;
    }

    public UnmarshallingEventHandler createUnmarshaller(UnmarshallingContext context) {
        return new ArgumentTypeImpl.Unmarshaller(context);
    }

    /**
     * Empty because the argument carries all its data in attributes, so no child content is
     * written.
     */
    public void serializeBody(XMLSerializer context)
        throws SAXException
    {
    }

    public void serializeAttributes(XMLSerializer context)
        throws SAXException
    {
        context.startAttribute("", "name");
        // A conversion failure is passed to the print conversion handler; unless that handler
        // throws, endAttribute still runs afterwards, so the attribute start stays matched.
        try {
            context.text(((String) _Name), "Name");
        } catch (Exception e) {
            Util.handlePrintConversionException(this, e, context);
        }
        context.endAttribute();
        context.startAttribute("", "value");
        try {
            context.text(((String) _Value), "Value");
        } catch (Exception e) {
            Util.handlePrintConversionException(this, e, context);
        }
        context.endAttribute();
    }

    public void serializeURIs(XMLSerializer context)
        throws SAXException
    {
    }

    /**
     * Tells the runtime which content interface this object implements.
     */
    public Class getPrimaryInterface() {
        return ArgumentType.class;
    }

    /**
     * The schema fragment is deserialized on the first call and cached in a static field shared by
     * all instances; each call still wraps it in a new declaration.
     */
    public DocumentDeclaration createRawValidator() {
        if (schemaFragment == null) {
            schemaFragment = SchemaDeserializer.deserialize("");
        }
        return new REDocumentDeclaration(schemaFragment);
    }

    private static Grammar schemaFragment;

    private static final Class PRIMARY_INTERFACE_CLASS() {
        return ArgumentType.class;
    }

    public class Unmarshaller
        extends AbstractUnmarshallingEventHandlerImpl
    {


        public Unmarshaller(UnmarshallingContext context) {
            super(context, "-------");
        }

        /**
         * Used to resume at a given state: the delegated constructor runs first, then state is
         * overwritten.
         */
        protected Unmarshaller(UnmarshallingContext context, int startState) {
            this(context);
            state = startState;
        }

        /**
         * Returns the enclosing instance whose fields this handler fills.
         */
        public Object owner() {
            return ArgumentTypeImpl.this;
        }

        /**
         * Both attributes are consumed here if the context still holds them. Suppose the pending
         * attributes are name="a" and value="b". State 0 eats name, sets _Name to a and moves to
         * 3. It loops, eats value, sets _Value to b and moves to 6. It loops again and passes the
         * event to the parent.
         */
        public void enterElement(String ___uri, String ___local, String ___qname, Attributes __atts)
            throws SAXException
        {
            int attIdx;
            outer:
            while (true) {
                switch (state) {
                    case  0 :
                        attIdx = context.getAttribute("", "name");
                        if (attIdx >= 0) {
                            String tmp = context.eatAttribute(attIdx);
                            eatText1(tmp);
                            state = 3;
                            continue outer;
                        }
                        // Breaking out of the switch falls through to the base handler below,
                        // which receives an event this state cannot use, such as a start tag while
                        // name is still missing.
                        break;
                    case  3 :
                        attIdx = context.getAttribute("", "value");
                        if (attIdx >= 0) {
                            String tmp = context.eatAttribute(attIdx);
                            eatText2(tmp);
                            state = 6;
                            continue outer;
                        }
                        break;
                    case  6 :
                        revertToParentFromEnterElement(___uri, ___local, ___qname, __atts);
                        return ;
                }
                super.enterElement(___uri, ___local, ___qname, __atts);
                return ;
            }
        }

        /**
         * Stores the text as the name; an exception during conversion goes to the parse conversion
         * handler instead of propagating directly.
         */
        private void eatText1(String value)
            throws SAXException
        {
            try {
                _Name = ((String) value);
            } catch (Exception e) {
                handleParseConversionException(e);
            }
        }

        /**
         * Same as eatText1, but for the value attribute.
         */
        private void eatText2(String value)
            throws SAXException
        {
            try {
                _Value = ((String) value);
            } catch (Exception e) {
                handleParseConversionException(e);
            }
        }

        /**
         * Same attribute-draining steps as enterElement, ending in a hand-back to the parent from
         * state 6.
         */
        public void leaveElement(String ___uri, String ___local, String ___qname)
            throws SAXException
        {
            int attIdx;
            outer:
            while (true) {
                switch (state) {
                    case  0 :
                        attIdx = context.getAttribute("", "name");
                        if (attIdx >= 0) {
                            String tmp = context.eatAttribute(attIdx);
                            eatText1(tmp);
                            state = 3;
                            continue outer;
                        }
                        break;
                    case  3 :
                        attIdx = context.getAttribute("", "value");
                        if (attIdx >= 0) {
                            String tmp = context.eatAttribute(attIdx);
                            eatText2(tmp);
                            state = 6;
                            continue outer;
                        }
                        break;
                    case  6 :
                        revertToParentFromLeaveElement(___uri, ___local, ___qname);
                        return ;
                }
                super.leaveElement(___uri, ___local, ___qname);
                return ;
            }
        }

        public void enterAttribute(String ___uri, String ___local, String ___qname)
            throws SAXException
        {
            // Explicit attribute events: a name attribute in state 0 moves to 1, and a value
            // attribute in state 3 moves to 4, where handleText will read their text.
            switch (state) {
                case  0 :
                    // Compared by reference, so a match needs the same string instances as these
                    // literals, as interned names provide.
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
                    return ;
            }
            super.enterAttribute(___uri, ___local, ___qname);
        }

        /**
         * Handles both the attribute-draining states and the end of an explicitly opened
         * attribute.
         */
        public void leaveAttribute(String ___uri, String ___local, String ___qname)
            throws SAXException
        {
            int attIdx;
            outer:
            while (true) {
                switch (state) {
                    case  0 :
                        attIdx = context.getAttribute("", "name");
                        if (attIdx >= 0) {
                            String tmp = context.eatAttribute(attIdx);
                            eatText1(tmp);
                            state = 3;
                            continue outer;
                        }
                        break;
                    // States 2 and 5 mean the attribute's text has been read; its end event
                    // advances to the next expected attribute or to done.
                    case  2 :
                        if (("name" == ___local)&&("" == ___uri)) {
                            state = 3;
                            return ;
                        }
                        break;
                    case  3 :
                        attIdx = context.getAttribute("", "value");
                        if (attIdx >= 0) {
                            String tmp = context.eatAttribute(attIdx);
                            eatText2(tmp);
                            state = 6;
                            continue outer;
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
                        return ;
                }
                super.leaveAttribute(___uri, ___local, ___qname);
                return ;
            }
        }

        /**
         * Text events do one of three things: trigger draining of pending attributes, fill the
         * attribute currently open, or, at state 6, go back to the parent.
         */
        public void handleText(String value)
            throws SAXException
        {
            try {
                int attIdx;
                outer:
                while (true) {
                    switch (state) {
                        case  0 :
                            attIdx = context.getAttribute("", "name");
                            if (attIdx >= 0) {
                                String tmp = context.eatAttribute(attIdx);
                                eatText1(tmp);
                                state = 3;
                                continue outer;
                            }
                            // Unlike the other event methods, a missing attribute here does not
                            // reach the base handler; the text is dropped.
                            return ;
                        case  1 :
                            eatText1(value);
                            state = 2;
                            return ;
                        case  3 :
                            attIdx = context.getAttribute("", "value");
                            if (attIdx >= 0) {
                                String tmp = context.eatAttribute(attIdx);
                                eatText2(tmp);
                                state = 6;
                                continue outer;
                            }
                            return ;
                        case  4 :
                            eatText2(value);
                            state = 5;
                            return ;
                        case  6 :
                            revertToParentFromText(value);
                            return ;
                    }
                    // Reached only from states without a case, such as 2 and 5, where the text is
                    // ignored.
                    break;
                }
            } catch (RuntimeException e) {
                handleUnexpectedTextException(value, e);
            }
        }

    }


}
