package com.ixnotor.semsources.sources.build.gen.impl;

import com.ixnotor.semsources.sources.build.gen.ValidationType;
import com.ixnotor.semsources.sources.build.gen.impl.runtime.AbstractUnmarshallingEventHandlerImpl;
import com.ixnotor.semsources.sources.build.gen.impl.runtime.UnmarshallableObject;
import com.ixnotor.semsources.sources.build.gen.impl.runtime.UnmarshallingContext;
import com.ixnotor.semsources.sources.build.gen.impl.runtime.UnmarshallingEventHandler;
import com.ixnotor.semsources.sources.build.gen.impl.runtime.ValidatableObject;
import com.ixnotor.semsources.sources.build.gen.impl.runtime.XMLSerializable;
import com.ixnotor.semsources.sources.build.gen.impl.runtime.XMLSerializer;
import com.sun.msv.grammar.Grammar;
import com.sun.msv.verifier.DocumentDeclaration;
import com.sun.msv.verifier.regexp.REDocumentDeclaration;
import com.sun.xml.bind.JAXBObject;
import com.sun.xml.bind.WhiteSpaceProcessor;
import com.sun.xml.bind.serializer.Util;
import com.sun.xml.bind.util.ListImpl;
import com.sun.xml.bind.validator.SchemaDeserializer;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.DatatypeConverter;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 * Holds the data bound to a validation element: an integer error code and an error message read
 * from attributes, plus a list of nested validator children. The nested Unmarshaller fills these
 * fields from parse events, and the serialize methods write them back out.
 */
public class ValidationTypeImpl implements ValidationType, JAXBObject, UnmarshallableObject, XMLSerializable, ValidatableObject {

    /**
     * Holds the ValidatorTypeImpl children in document order. The constructor creates it and it is
     * never replaced, so the list returned by getValidatorList always reflects later additions
     * from unmarshalling.
     */
    protected ListImpl _ValidatorList;
    /**
     * Has no presence flag, unlike the error code, so it stays null until set or parsed, and a
     * null is passed as is to the serializer.
     */
    protected String _ErrorMessage;
    /**
     * Is set only by setErrorCode or by a successful parse in eatText1. While it is false, each
     * serialize method reports a missing-object error for ErrorCode.
     */
    protected boolean has_ErrorCode;
    /**
     * Keeps its value even when has_ErrorCode is false, so 0 here does not mean the attribute was
     * present.
     */
    protected int _ErrorCode;
    public final static Class version = (JAXBVersion.class);
    /**
     * Is shared by all instances and filled lazily on the first createRawValidator call.
     */
    private static Grammar schemaFragment;

    private final static Class PRIMARY_INTERFACE_CLASS() {
        return ValidationType.class;
    }

    /**
     * Wraps a fresh ArrayList so each instance starts with an empty validator list of its own.
     */
    public ValidationTypeImpl() {
        _ValidatorList = new ListImpl(new ArrayList());
    }

    /**
     * Returns the live list itself, so callers add or remove validators directly.
     */
    public List getValidatorList() {
        return _ValidatorList;
    }

    public String getErrorMessage() {
        return _ErrorMessage;
    }

    public void setErrorMessage(String value) {
        _ErrorMessage = value;
    }

    public int getErrorCode() {
        return _ErrorCode;
    }

    /**
     * Marking the flag here stops serialization from reporting the error code as missing, even
     * when the value set is 0.
     */
    public void setErrorCode(int value) {
        _ErrorCode = value;
        has_ErrorCode = true;
    }

    /**
     * Each call builds a new handler that starts in the initial state and writes into this same
     * object.
     */
    public UnmarshallingEventHandler createUnmarshaller(UnmarshallingContext context) {
        return new ValidationTypeImpl.Unmarshaller(context);
    }

    /**
     * Writes one validator element per list entry. For each child it sends namespace URIs, then
     * attributes, then body, in that order, before closing the element.
     */
    public void serializeBody(XMLSerializer context)
        throws SAXException
    {
        int idx = 0;
        int len = _ValidatorList.size();
        if (!has_ErrorCode) {
            context.reportError(Util.createMissingObjectError(this, "ErrorCode"));
        }
        // The loop ends when idx reaches len. For example, two validators give idx 0 to 1 to 2,
        // which emits two elements.
        while (idx!= len) {
            context.startElement("", "validator");
            // uriIdx and i are throwaway copies, so only the childAsBody call below advances idx,
            // exactly once for each element.
            int uriIdx = idx;
            context.childAsURIs(((JAXBObject) _ValidatorList.get((uriIdx ++))), "ValidatorList");
            context.endNamespaceDecls();
            int i = idx;
            context.childAsAttributes(((JAXBObject) _ValidatorList.get((i ++))), "ValidatorList");
            context.endAttributes();
            context.childAsBody(((JAXBObject) _ValidatorList.get((idx ++))), "ValidatorList");
            context.endElement();
        }
    }

    /**
     * Writes error-code and error-message as attributes of the current element. The integer is
     * printed with DatatypeConverter, so 42 is written as "42".
     */
    public void serializeAttributes(XMLSerializer context)
        throws SAXException
    {
        int idx = 0;
        int len = _ValidatorList.size();
        if (!has_ErrorCode) {
            context.reportError(Util.createMissingObjectError(this, "ErrorCode"));
        }
        context.startAttribute("", "error-code");
        try {
            context.text(DatatypeConverter.printInt(_ErrorCode), "ErrorCode");
        } catch (Exception e) {
            // A conversion failure is passed to the runtime handler instead of being thrown, so
            // the attribute is still closed by the endAttribute call that follows.
            com.ixnotor.semsources.sources.build.gen.impl.runtime.Util.handlePrintConversionException(this, e, context);
        }
        context.endAttribute();
        // Written even when _ErrorMessage is null; how the serializer treats a null value is
        // decided by the serializer.
        context.startAttribute("", "error-message");
        try {
            context.text(_ErrorMessage, "ErrorMessage");
        } catch (Exception e) {
            com.ixnotor.semsources.sources.build.gen.impl.runtime.Util.handlePrintConversionException(this, e, context);
        }
        context.endAttribute();
        // Validators add no attributes to this element, so this loop only advances the index to
        // the list size.
        while (idx!= len) {
            idx += 1;
        }
    }

    /**
     * The element declares no namespace URIs of its own; this method only repeats the missing
     * ErrorCode check.
     */
    public void serializeURIs(XMLSerializer context)
        throws SAXException
    {
        int idx = 0;
        int len = _ValidatorList.size();
        if (!has_ErrorCode) {
            context.reportError(Util.createMissingObjectError(this, "ErrorCode"));
        }
        while (idx!= len) {
            idx += 1;
        }
    }

    public Class getPrimaryInterface() {
        return com.ixnotor.semsources.sources.build.gen.ValidationType.class;
    }

    /**
     * Each call returns a new declaration, but all of them share the same cached grammar.
     */
    public DocumentDeclaration createRawValidator() {
        // Deserializes only on the first call; later calls reuse the cached grammar.
        if (schemaFragment == null) {
            schemaFragment = SchemaDeserializer.deserialize((""));
        }
        return new REDocumentDeclaration(schemaFragment);
    }

    /**
     * Drives a state machine over SAX-style events. State 0 reads error-code and moves to 3. State
     * 3 reads error-message and moves to 6. State 6 accepts a validator element, which leads to 7,
     * or else moves to 9. State 7 spawns a child on the impl attribute. State 8 closes the
     * validator and moves to 9. State 9 returns control to the parent.
     */
    public class Unmarshaller
        extends AbstractUnmarshallingEventHandlerImpl
    {

        public Unmarshaller(UnmarshallingContext context) {
            super(context, "----------");
        }

        /**
         * Sets the starting state, so a handler can resume partway through the machine.
         */
        protected Unmarshaller(UnmarshallingContext context, int state) {
            this(context);
            this.state = state;
        }

        /**
         * The owner is the enclosing object whose fields the handler fills.
         */
        public Object owner() {
            return ValidationTypeImpl.this;
        }

        /**
         * Names are compared by identity with ==, so the context must pass the same String
         * instances as these literals for a match. States 0 and 3 take their attribute from the
         * context's pushed attributes when it is not sent as its own event.
         */
        public void enterElement(String ___uri, String ___local, String ___qname, Attributes __atts)
            throws SAXException
        {
            int attIdx;
            while (true) {
                switch (state) {
                    // Consuming impl replays it as attribute events, which spawns the child
                    // handler in enterAttribute. The current element event is then forwarded to
                    // that child.
                    case  7 :
                        attIdx = context.getAttribute("", "impl");
                        if (attIdx >= 0) {
                            context.consumeAttribute(attIdx);
                            context.getCurrentHandler().enterElement(___uri, ___local, ___qname, __atts);
                            return ;
                        }
                        break;
                    // State 9 still accepts another validator, which is how a second and later
                    // validators are read. Any other element hands control back to the parent.
                    case  9 :
                        if ("validator" == ___local) {
                            if ("" == ___uri) {
                                context.pushAttributes(__atts, false);
                                state = 7;
                                return ;
                            }
                        }
                        revertToParentFromEnterElement(___uri, ___local, ___qname, __atts);
                        return ;
                    // The first validator is optional. If the element is anything else, state 9 is
                    // tried on the same event through continue.
                    case  6 :
                        if ("validator" == ___local) {
                            if ("" == ___uri) {
                                context.pushAttributes(__atts, false);
                                state = 7;
                                return ;
                            }
                        }
                        state = 9;
                        continue;
                    // Eating the attribute here skips states 4 and 5, going straight to 6 as if
                    // the enter, text and leave attribute events had arrived.
                    case  3 :
                        attIdx = context.getAttribute("", "error-message");
                        if (attIdx >= 0) {
                            String ___v = context.eatAttribute(attIdx);
                            eatText2(___v);
                            state = 6;
                            continue;
                        }
                        break;
                    // Example: with error-code="7" pushed, the value is parsed, the state becomes
                    // 3, and the loop continues so error-message can be eaten on the same event.
                    case  0 :
                        attIdx = context.getAttribute("", "error-code");
                        if (attIdx >= 0) {
                            String ___v = context.eatAttribute(attIdx);
                            eatText1(___v);
                            state = 3;
                            continue;
                        }
                        break;
                    default:
                        break;
                }
                break;
            }
            // Reached when no state matched; the event goes to the base handler.
            super.enterElement(___uri, ___local, ___qname, __atts);
        }

        /**
         * A parse failure goes to handleParseConversionException. has_ErrorCode then stays false
         * because the throw happens before the flag is set.
         */
        private void eatText1(String value)
            throws SAXException
        {
            try {
                // Whitespace is collapsed before parsing, so " 42 " becomes 42.
                _ErrorCode = DatatypeConverter.parseInt(((String) WhiteSpaceProcessor.collapse(value)));
                has_ErrorCode = true;
            } catch (Exception e) {
                handleParseConversionException(e);
            }
        }

        /**
         * The message is stored as received, with no whitespace processing, unlike the error code.
         */
        private void eatText2(String value)
            throws SAXException
        {
            try {
                _ErrorMessage = value;
            } catch (Exception e) {
                handleParseConversionException(e);
            }
        }

        /**
         * Mirrors enterElement. States 0 and 3 eat pending attributes first, so an element holding
         * only attributes still fills both fields before it ends.
         */
        public void leaveElement(String ___uri, String ___local, String ___qname)
            throws SAXException
        {
            int attIdx;
            while (true) {
                switch (state) {
                    case  7 :
                        attIdx = context.getAttribute("", "impl");
                        if (attIdx >= 0) {
                            context.consumeAttribute(attIdx);
                            context.getCurrentHandler().leaveElement(___uri, ___local, ___qname);
                            return ;
                        }
                        break;
                    // Reached after the child handler returns with state 8. Popping the attributes
                    // pushed in state 6 or 9 keeps the context's attribute stack balanced.
                    case  8 :
                        if ("validator" == ___local) {
                            if ("" == ___uri) {
                                context.popAttributes();
                                state = 9;
                                return ;
                            }
                        }
                        break;
                    // The end tag that reaches this state closes the whole validation element, so
                    // control returns to the parent.
                    case  9 :
                        revertToParentFromLeaveElement(___uri, ___local, ___qname);
                        return ;
                    // No validator element was present, so the end is handled as state 9.
                    case  6 :
                        state = 9;
                        continue;
                    case  3 :
                        attIdx = context.getAttribute("", "error-message");
                        if (attIdx >= 0) {
                            String ___v = context.eatAttribute(attIdx);
                            eatText2(___v);
                            state = 6;
                            continue;
                        }
                        break;
                    case  0 :
                        attIdx = context.getAttribute("", "error-code");
                        if (attIdx >= 0) {
                            String ___v = context.eatAttribute(attIdx);
                            eatText1(___v);
                            state = 3;
                            continue;
                        }
                        break;
                }
                break;
            }
            super.leaveElement(___uri, ___local, ___qname);
        }

        /**
         * Explicit attribute events move 0 to 1 and 3 to 4. The value then arrives through
         * handleText.
         */
        public void enterAttribute(String ___uri, String ___local, String ___qname)
            throws SAXException
        {
            while (true) {
                switch (state) {
                    case  7 :
                        if ("impl" == ___local) {
                            if ("" == ___uri) {
                                // The child handler is spawned with return state 8. The new
                                // ValidatorTypeImpl is added to the list at this point, before its
                                // own content is unmarshalled.
                                _ValidatorList.add(((ValidatorTypeImpl) spawnChildFromEnterAttribute(ValidatorTypeImpl.class, 8, ___uri, ___local, ___qname)));
                                return ;
                            }
                        }
                        break;
                    case  9 :
                        revertToParentFromEnterAttribute(___uri, ___local, ___qname);
                        return ;
                    case  6 :
                        state = 9;
                        continue;
                    // The event form of error-message is taken only after error-code has been
                    // handled.
                    case  3 :
                        if ("error-message" == ___local) {
                            if ("" == ___uri) {
                                state = 4;
                                return ;
                            }
                        }
                        break;
                    // Matches only an unqualified error-code; a namespaced attribute of the same
                    // local name falls through to the base handler.
                    case  0 :
                        if ("error-code" == ___local) {
                            if ("" == ___uri) {
                                state = 1;
                                return ;
                            }
                        }
                        break;
                }
                break;
            }
            super.enterAttribute(___uri, ___local, ___qname);
        }

        /**
         * States 2 and 5 close the attribute-event paths opened in enterAttribute. The other
         * states mirror enterElement's attribute eating.
         */
        public void leaveAttribute(String ___uri, String ___local, String ___qname)
            throws SAXException
        {
            int attIdx;
            while (true) {
                switch (state) {
                    case  7 :
                        attIdx = context.getAttribute("", "impl");
                        if (attIdx >= 0) {
                            context.consumeAttribute(attIdx);
                            context.getCurrentHandler().leaveAttribute(___uri, ___local, ___qname);
                            return ;
                        }
                        break;
                    case  9 :
                        revertToParentFromLeaveAttribute(___uri, ___local, ___qname);
                        return ;
                    case  6 :
                        state = 9;
                        continue;
                    // Completes the path 3 to 4 to 5 to 6 for an error-message sent as events.
                    case  5 :
                        if ("error-message" == ___local) {
                            if ("" == ___uri) {
                                state = 6;
                                return ;
                            }
                        }
                        break;
                    case  3 :
                        attIdx = context.getAttribute("", "error-message");
                        if (attIdx >= 0) {
                            String ___v = context.eatAttribute(attIdx);
                            eatText2(___v);
                            state = 6;
                            continue;
                        }
                        break;
                    // Completes the path 0 to 1 to 2 to 3 for an error-code sent as events.
                    case  2 :
                        if ("error-code" == ___local) {
                            if ("" == ___uri) {
                                state = 3;
                                return ;
                            }
                        }
                        break;
                    case  0 :
                        attIdx = context.getAttribute("", "error-code");
                        if (attIdx >= 0) {
                            String ___v = context.eatAttribute(attIdx);
                            eatText1(___v);
                            state = 3;
                            continue;
                        }
                        break;
                }
                break;
            }
            super.leaveAttribute(___uri, ___local, ___qname);
        }

        /**
         * Text in states 1 and 4 is an attribute value. In other states it can trigger eating of
         * pending attributes or a return to the parent.
         */
        public void handleText(String value)
            throws SAXException
        {
            try {
                int attIdx;
                while (true) {
                    switch (state) {
                        case  7 :
                            attIdx = context.getAttribute("", "impl");
                            if (attIdx >= 0) {
                                context.consumeAttribute(attIdx);
                                context.getCurrentHandler().text(value);
                                return ;
                            }
                            break;
                        case  9 :
                            revertToParentFromText(value);
                            return ;
                        case  6 :
                            state = 9;
                            continue;
                        // Takes the error-message value sent between the enter and leave attribute
                        // events.
                        case  4 :
                            eatText2(value);
                            state = 5;
                            return ;
                        case  3 :
                            attIdx = context.getAttribute("", "error-message");
                            if (attIdx >= 0) {
                                String ___v = context.eatAttribute(attIdx);
                                eatText2(___v);
                                state = 6;
                                continue;
                            }
                            break;
                        // Takes the error-code text and parses it through eatText1.
                        case  1 :
                            eatText1(value);
                            state = 2;
                            return ;
                        case  0 :
                            attIdx = context.getAttribute("", "error-code");
                            if (attIdx >= 0) {
                                String ___v = context.eatAttribute(attIdx);
                                eatText1(___v);
                                state = 3;
                                continue;
                            }
                            break;
                    }
                    break;
                }
            } catch (RuntimeException e) {
                handleUnexpectedTextException(value, e);
            }
        }

    }

}
