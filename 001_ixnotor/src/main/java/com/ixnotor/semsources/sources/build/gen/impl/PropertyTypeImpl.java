/*
 * Holds one property definition and moves it between objects and XML. The fields cover name,
 * param-type, ui-label, default-value, depends-on, an optional boolean create-on-change-event
 * flag, and a list of validation entries. serializeAttributes writes the scalar fields as
 * attributes. serializeBody writes one validation-error element per list entry. The nested
 * Unmarshaller reads the same XML back through a numbered state machine: it takes the attributes
 * in a fixed order, then collects validation-error children. For each child it hands an error-code
 * attribute to a ValidationTypeImpl handler and adds the result to the list.
 */
package com.ixnotor.semsources.sources.build.gen.impl;

import com.ixnotor.semsources.sources.build.gen.PropertyType;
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
import com.sun.xml.bind.DatatypeConverterImpl;
import com.sun.xml.bind.JAXBObject;
import com.sun.xml.bind.WhiteSpaceProcessor;
import com.sun.xml.bind.util.ListImpl;
import com.sun.xml.bind.validator.SchemaDeserializer;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.DatatypeConverter;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 * Carries the interfaces the binding runtime uses to serialize, unmarshal and validate this
 * object. The getters and setters work on the protected fields, and the Unmarshaller writes those
 * same fields directly.
 */
public class PropertyTypeImpl implements PropertyType, JAXBObject, UnmarshallableObject, XMLSerializable, ValidatableObject
{

    /**
     * Name and param-type are written on every serializeAttributes call, with no null check.
     * During unmarshalling they are the only attributes without a skip path: in states 6 and 9, a
     * missing value falls through to the superclass handler instead of moving on.
     */
    protected String _Name;
    protected String _UiLabel;
    protected String _ParamType;
    protected String _DefaultValue;
    /**
     * Separates "never set" from "set to false". The setter and eatText1 turn it on. While it is
     * off, isCreateOnChangeEvent returns the default and serializeAttributes leaves the attribute
     * out, so an explicit false still gets written.
     */
    protected boolean has_CreateOnChangeEvent;
    protected boolean _CreateOnChangeEvent;
    protected String _DependsOn;
    /**
     * A live list shared by getValidationList, serializeBody and the Unmarshaller, which appends a
     * ValidationTypeImpl for each validation-error child. serializeBody casts every entry to
     * JAXBObject, so any other kind of element added through the getter makes serialization throw
     * ClassCastException.
     */
    protected ListImpl _ValidationList = new ListImpl(new ArrayList());
    public final static Class version = (com.ixnotor.semsources.sources.build.gen.impl.JAXBVersion.class);

    /**
     * Static, so one grammar is shared by all instances. It is built by the first
     * createRawValidator call and reused after that.
     */
    private static Grammar schemaFragment;

    private final static Class PRIMARY_INTERFACE_CLASS() {
        return PropertyType.class;
    }

    public String getName() {
        return _Name;
    }

    public void setName(String value) {
        _Name = value;
    }

    /**
     * Returns an empty string when no label was set. serializeAttributes tests the field rather
     * than this getter, so an unset label is left out of the output rather than written as an
     * empty attribute.
     */
    public String getUiLabel() {
        if (_UiLabel == null) {
            return "";
        } else {
            return _UiLabel;
        }
    }

    public void setUiLabel(String value) {
        _UiLabel = value;
    }

    public String getParamType() {
        return _ParamType;
    }

    public void setParamType(String value) {
        _ParamType = value;
    }

    public String getDefaultValue() {
        return _DefaultValue;
    }

    public void setDefaultValue(String value) {
        _DefaultValue = value;
    }

    /**
     * When the flag was never set, the default comes from parsing the literal "false" with
     * DatatypeConverter, so an unset flag reads as false. has_CreateOnChangeEvent stays off, so
     * the attribute is still not serialized.
     */
    public boolean isCreateOnChangeEvent() {
        if (!has_CreateOnChangeEvent) {
            return DatatypeConverter.parseBoolean(DatatypeConverterImpl.installHook("false"));
        } else {
            return _CreateOnChangeEvent;
        }
    }

    /**
     * Turning on the presence flag here makes even setCreateOnChangeEvent(false) produce
     * create-on-change-event="false" on output. Nothing turns the flag back off.
     */
    public void setCreateOnChangeEvent(boolean value) {
        _CreateOnChangeEvent = value;
        has_CreateOnChangeEvent = true;
    }

    public String getDependsOn() {
        return _DependsOn;
    }

    public void setDependsOn(String value) {
        _DependsOn = value;
    }

    /**
     * There is no setter. Callers change validations through this returned list, and every add or
     * remove shows up in the next serializeBody call.
     */
    public List getValidationList() {
        return _ValidationList;
    }

    /**
     * Each call creates a new handler bound to this instance, so unmarshalled values land in this
     * object's fields and list rather than in a copy.
     */
    public UnmarshallingEventHandler createUnmarshaller(UnmarshallingContext context) {
        return new com.ixnotor.semsources.sources.build.gen.impl.PropertyTypeImpl.Unmarshaller(context);
    }

    /**
     * Writes one validation-error element per list entry, in list order. The serializer needs each
     * element's parts in a fixed sequence: namespace URIs, endNamespaceDecls, attributes,
     * endAttributes, then body and endElement. For example, a list of two entries produces two
     * sibling validation-error elements. An empty list writes nothing.
     */
    public void serializeBody(XMLSerializer context)
        throws SAXException
    {
        int idx = 0;
        final int len = _ValidationList.size();
        while (idx!= len) {
            context.startElement("", "validation-error");
            // The same entry is read three times, once per phase. idx only moves forward inside
            // the last get.
            context.childAsURIs(((JAXBObject) _ValidationList.get(idx)), "ValidationList");
            context.endNamespaceDecls();
            context.childAsAttributes(((JAXBObject) _ValidationList.get(idx)), "ValidationList");
            context.endAttributes();
            // The post-increment is placed in the final phase so that the URI, attribute and body
            // calls all refer to one entry. Moving it earlier would split one element across two
            // entries.
            context.childAsBody(((JAXBObject) _ValidationList.get(idx++)), "ValidationList");
            context.endElement();
        }
    }

    /**
     * Writes attributes in the same order the Unmarshaller expects them: create-on-change-event,
     * default-value, name, param-type, depends-on, ui-label. The optional ones are skipped when
     * unset or null. Each value is written inside its own try block, so a conversion failure goes
     * to Util.handlePrintConversionException and endAttribute still closes the attribute.
     */
    public void serializeAttributes(XMLSerializer context)
        throws SAXException
    {
        int idx = 0;
        final int len = _ValidationList.size();
        if (has_CreateOnChangeEvent) {
            context.startAttribute("", "create-on-change-event");
            try {
                // printBoolean produces the lexical form, true or false, from the stored
                // primitive.
                context.text(DatatypeConverter.printBoolean(_CreateOnChangeEvent), "CreateOnChangeEvent");
            } catch (Exception e) {
                Util.handlePrintConversionException(this, e, context);
            }
            context.endAttribute();
        }
        if (_DefaultValue!= null) {
            context.startAttribute("", "default-value");
            try {
                context.text(_DefaultValue, "DefaultValue");
            } catch (Exception e) {
                Util.handlePrintConversionException(this, e, context);
            }
            context.endAttribute();
        }
        // Name is written even when null. The text call is wrapped like the others, so any failure
        // is reported through the conversion handler and does not escape directly.
        context.startAttribute("", "name");
        try {
            context.text(_Name, "Name");
        } catch (Exception e) {
            Util.handlePrintConversionException(this, e, context);
        }
        context.endAttribute();
        context.startAttribute("", "param-type");
        try {
            context.text(_ParamType, "ParamType");
        } catch (Exception e) {
            Util.handlePrintConversionException(this, e, context);
        }
        context.endAttribute();
        if (_DependsOn!= null) {
            context.startAttribute("", "depends-on");
            try {
                context.text(_DependsOn, "DependsOn");
            } catch (Exception e) {
                Util.handlePrintConversionException(this, e, context);
            }
            context.endAttribute();
        }
        if (_UiLabel!= null) {
            context.startAttribute("", "ui-label");
            try {
                context.text(_UiLabel, "UiLabel");
            } catch (Exception e) {
                Util.handlePrintConversionException(this, e, context);
            }
            context.endAttribute();
        }
        while (idx!= len) {
            idx++;
        }
    }

    /**
     * No namespace declarations are added for this element: every attribute and the
     * validation-error child use the empty namespace.
     */
    public void serializeURIs(XMLSerializer context)
        throws SAXException
    {
        int idx = 0;
        final int len = _ValidationList.size();
        while (idx!= len) {
            idx++;
        }
    }

    public Class getPrimaryInterface() {
        return PropertyType.class;
    }

    /**
     * Fills the shared grammar on first use. Each call then wraps that grammar in a new
     * REDocumentDeclaration, so callers get separate verifier declarations built on one parsed
     * grammar.
     */
    public DocumentDeclaration createRawValidator() {
        if (schemaFragment == null) {
            schemaFragment = SchemaDeserializer.deserialize((""));
        }
        return new REDocumentDeclaration(schemaFragment);
    }

    /**
     * Reads this element through a state number that every event method shares. States 0, 3, 6, 9,
     * 12 and 15 each look for one attribute. States 1, 4, 7, 10, 13 and 16 wait for that
     * attribute's text, and 2, 5, 8, 11, 14 and 17 wait for it to close. State 18 decides whether
     * children follow. 19 is inside a validation-error, 20 waits for its end tag, and 21 accepts
     * another child or returns to the parent.
     */
    public class Unmarshaller
        extends AbstractUnmarshallingEventHandlerImpl
    {


        public Unmarshaller(UnmarshallingContext context) {
            super(context, "----------------------");
        }

        /**
         * Lets a caller resume the machine at a chosen state instead of the state set by the first
         * constructor.
         */
        protected Unmarshaller(UnmarshallingContext context, int startState) {
            this(context);
            state = startState;
        }

        /**
         * Returns the enclosing PropertyTypeImpl, the object whose fields this handler fills.
         */
        public Object owner() {
            return com.ixnotor.semsources.sources.build.gen.impl.PropertyTypeImpl.this;
        }

        /**
         * Before acting on the new element, runs the attribute preamble. Each checking state eats
         * its attribute from the context if present, and optional ones are skipped. Example: a
         * start tag with only name and param-type goes 0 to 3 to 6 (eats name) to 9 (eats
         * param-type) to 12, 15 and 18. A validation-error child then pushes its attributes and
         * stops in state 19.
         */
        public void enterElement(String ___uri, String ___local, String ___qname, Attributes __atts)
            throws SAXException
        {
            int attIdx;
            while (true) {
                switch (state) {
                    case  0 :
                        attIdx = context.getAttribute((""), "create-on-change-event");
                        if (attIdx >= 0) {
                            final String $value = context.eatAttribute(attIdx);
                            eatText1($value);
                            state = 3;
                            continue;
                        }
                        state = 3;
                        continue;
                    case  3 :
                        attIdx = context.getAttribute((""), "default-value");
                        if (attIdx >= 0) {
                            final String $value = context.eatAttribute(attIdx);
                            eatText3($value);
                            state = 6;
                            continue;
                        }
                        state = 6;
                        continue;
                    case  6 :
                        attIdx = context.getAttribute((""), "name");
                        if (attIdx >= 0) {
                            final String $value = context.eatAttribute(attIdx);
                            eatText2($value);
                            state = 9;
                            continue;
                        }
                        // Name is required, so there is no jump ahead here. A missing name leaves
                        // the loop and the event goes to the superclass handler.
                        break;
                    case  9 :
                        attIdx = context.getAttribute((""), "param-type");
                        if (attIdx >= 0) {
                            final String $value = context.eatAttribute(attIdx);
                            eatText4($value);
                            state = 12;
                            continue;
                        }
                        break;
                    case  12 :
                        attIdx = context.getAttribute((""), "depends-on");
                        if (attIdx >= 0) {
                            final String $value = context.eatAttribute(attIdx);
                            eatText5($value);
                            state = 15;
                            continue;
                        }
                        state = 15;
                        continue;
                    case  15 :
                        attIdx = context.getAttribute((""), "ui-label");
                        if (attIdx >= 0) {
                            final String $value = context.eatAttribute(attIdx);
                            eatText6($value);
                            state = 18;
                            continue;
                        }
                        state = 18;
                        continue;
                    case  18 :
                        // Pushes the child element's attributes onto the context, so state 19 can
                        // find error-code with getAttribute on the next event.
                        if (("validation-error" == ___local)&&("" == ___uri)) {
                            context.pushAttributes(__atts, false);
                            state = 19;
                            return ;
                        }
                        state = 21;
                        continue;
                    case  19 :
                        // consumeAttribute runs the error-code attribute through this handler,
                        // where enterAttribute in state 19 creates a ValidationTypeImpl child. The
                        // element event is then forwarded to whatever handler is now current.
                        attIdx = context.getAttribute((""), "error-code");
                        if (attIdx >= 0) {
                            context.consumeAttribute(attIdx);
                            context.getCurrentHandler().enterElement(___uri, ___local, ___qname, __atts);
                            return ;
                        }
                        break;
                    case  21 :
                        // After one child is done, another validation-error starts a new cycle
                        // through state 19. Any other element ends this object, and the event is
                        // passed back to the parent handler.
                        if (("validation-error" == ___local)&&("" == ___uri)) {
                            context.pushAttributes(__atts, false);
                            state = 19;
                            return ;
                        }
                        revertToParentFromEnterElement(___uri, ___local, ___qname, __atts);
                        return ;
                    default:
                        break;
                }
                break;
            }
            super.enterElement(___uri, ___local, ___qname, __atts);
        }

        /**
         * Collapses whitespace before parsing, so " true " becomes "true" and then true. The
         * presence flag is set only after the parse returns. A failing conversion goes to
         * handleParseConversionException and leaves the flag as it was.
         */
        private void eatText1(final String $value)
            throws SAXException
        {
            try {
                _CreateOnChangeEvent = DatatypeConverter.parseBoolean(WhiteSpaceProcessor.collapse($value));
                has_CreateOnChangeEvent = true;
            } catch (Exception e) {
                handleParseConversionException(e);
            }
        }

        /**
         * Stores the raw attribute text as the name with no whitespace processing. The later
         * string setters in this class do the same for their own fields.
         */
        private void eatText2(final String $value)
            throws SAXException
        {
            try {
                _Name = $value;
            } catch (Exception e) {
                handleParseConversionException(e);
            }
        }

        private void eatText3(final String $value)
            throws SAXException
        {
            try {
                _DefaultValue = $value;
            } catch (Exception e) {
                handleParseConversionException(e);
            }
        }

        private void eatText4(final String $value)
            throws SAXException
        {
            try {
                _ParamType = $value;
            } catch (Exception e) {
                handleParseConversionException(e);
            }
        }

        private void eatText5(final String $value)
            throws SAXException
        {
            try {
                _DependsOn = $value;
            } catch (Exception e) {
                handleParseConversionException(e);
            }
        }

        private void eatText6(final String $value)
            throws SAXException
        {
            try {
                _UiLabel = $value;
            } catch (Exception e) {
                handleParseConversionException(e);
            }
        }

        /**
         * Runs the same attribute preamble as enterElement, so an element closed straight after
         * its attributes still has them eaten. State 18 moves to 21, which lets an element with no
         * validation children end at once.
         */
        public void leaveElement(String ___uri, String ___local, String ___qname)
            throws SAXException
        {
            int attIdx;
            while (true) {
                switch (state) {
                    case  0 :
                        attIdx = context.getAttribute((""), "create-on-change-event");
                        if (attIdx >= 0) {
                            final String $value = context.eatAttribute(attIdx);
                            eatText1($value);
                            state = 3;
                            continue;
                        }
                        state = 3;
                        continue;
                    case  3 :
                        attIdx = context.getAttribute((""), "default-value");
                        if (attIdx >= 0) {
                            final String $value = context.eatAttribute(attIdx);
                            eatText3($value);
                            state = 6;
                            continue;
                        }
                        state = 6;
                        continue;
                    case  6 :
                        attIdx = context.getAttribute((""), "name");
                        if (attIdx >= 0) {
                            final String $value = context.eatAttribute(attIdx);
                            eatText2($value);
                            state = 9;
                            continue;
                        }
                        break;
                    case  9 :
                        attIdx = context.getAttribute((""), "param-type");
                        if (attIdx >= 0) {
                            final String $value = context.eatAttribute(attIdx);
                            eatText4($value);
                            state = 12;
                            continue;
                        }
                        break;
                    case  12 :
                        attIdx = context.getAttribute((""), "depends-on");
                        if (attIdx >= 0) {
                            final String $value = context.eatAttribute(attIdx);
                            eatText5($value);
                            state = 15;
                            continue;
                        }
                        state = 15;
                        continue;
                    case  15 :
                        attIdx = context.getAttribute((""), "ui-label");
                        if (attIdx >= 0) {
                            final String $value = context.eatAttribute(attIdx);
                            eatText6($value);
                            state = 18;
                            continue;
                        }
                        state = 18;
                        continue;
                    // Reaching the end tag here means no validation-error child came, so the
                    // machine skips to the final state.
                    case  18 :
                        state = 21;
                        continue;
                    case  19 :
                        attIdx = context.getAttribute((""), "error-code");
                        if (attIdx >= 0) {
                            context.consumeAttribute(attIdx);
                            context.getCurrentHandler().leaveElement(___uri, ___local, ___qname);
                            return ;
                        }
                        break;
                    // The end of a validation-error pops the attributes pushed in enterElement,
                    // keeping the context's attribute stack balanced. The machine then returns to
                    // 21 for a possible next child.
                    case  20 :
                        if (("validation-error" == ___local)&&("" == ___uri)) {
                            context.popAttributes();
                            state = 21;
                            return ;
                        }
                        break;
                    // The end tag in this state belongs to this element itself, so control goes
                    // back to the parent handler.
                    case  21 :
                        revertToParentFromLeaveElement(___uri, ___local, ___qname);
                        return ;
                    default:
                        break;
                }
                break;
            }
            super.leaveElement(___uri, ___local, ___qname);
        }

        /**
         * Handles attributes delivered as separate events. An optional attribute whose name does
         * not match is skipped by moving to the next checking state. Required name and param-type
         * accept only their own attribute. Example: ui-label arriving in state 0 passes through 3,
         * 6 and so on only while each earlier state is optional.
         */
        public void enterAttribute(String ___uri, String ___local, String ___qname)
            throws SAXException
        {
            while (true) {
                switch (state) {
                    case  0 :
                        if (("create-on-change-event" == ___local)&&("" == ___uri)) {
                            state = 1;
                            return ;
                        }
                        state = 3;
                        continue;
                    case  3 :
                        if (("default-value" == ___local)&&("" == ___uri)) {
                            state = 4;
                            return ;
                        }
                        state = 6;
                        continue;
                    case  6 :
                        if (("name" == ___local)&&("" == ___uri)) {
                            state = 7;
                            return ;
                        }
                        break;
                    case  9 :
                        if (("param-type" == ___local)&&("" == ___uri)) {
                            state = 10;
                            return ;
                        }
                        break;
                    case  12 :
                        if (("depends-on" == ___local)&&("" == ___uri)) {
                            state = 13;
                            return ;
                        }
                        state = 15;
                        continue;
                    case  15 :
                        if (("ui-label" == ___local)&&("" == ___uri)) {
                            state = 16;
                            return ;
                        }
                        state = 18;
                        continue;
                    case  18 :
                        state = 21;
                        continue;
                    case  19 :
                        // Creates the ValidationTypeImpl child handler, which returns to state 20
                        // when done. The new object is added to the list at once, before its own
                        // contents are read.
                        if (("error-code" == ___local)&&("" == ___uri)) {
                            _ValidationList.add(((ValidationTypeImpl) spawnChildFromEnterAttribute((ValidationTypeImpl.class), 20, ___uri, ___local, ___qname)));
                            return ;
                        }
                        break;
                    case  21 :
                        revertToParentFromEnterAttribute(___uri, ___local, ___qname);
                        return ;
                    default:
                        break;
                }
                break;
            }
            super.enterAttribute(___uri, ___local, ___qname);
        }

        /**
         * States 2, 5, 8, 11, 14 and 17 are reached after an attribute's text has been stored. A
         * matching close moves on to the next attribute's checking state. The other cases repeat
         * the preamble so already-pushed attributes are taken in order.
         */
        public void leaveAttribute(String ___uri, String ___local, String ___qname)
            throws SAXException
        {
            int attIdx;
            while (true) {
                switch (state) {
                    case  0 :
                        attIdx = context.getAttribute((""), "create-on-change-event");
                        if (attIdx >= 0) {
                            final String $value = context.eatAttribute(attIdx);
                            eatText1($value);
                            state = 3;
                            continue;
                        }
                        state = 3;
                        continue;
                    case  2 :
                        if (("create-on-change-event" == ___local)&&("" == ___uri)) {
                            state = 3;
                            return ;
                        }
                        break;
                    case  3 :
                        attIdx = context.getAttribute((""), "default-value");
                        if (attIdx >= 0) {
                            final String $value = context.eatAttribute(attIdx);
                            eatText3($value);
                            state = 6;
                            continue;
                        }
                        state = 6;
                        continue;
                    case  5 :
                        if (("default-value" == ___local)&&("" == ___uri)) {
                            state = 6;
                            return ;
                        }
                        break;
                    case  6 :
                        attIdx = context.getAttribute((""), "name");
                        if (attIdx >= 0) {
                            final String $value = context.eatAttribute(attIdx);
                            eatText2($value);
                            state = 9;
                            continue;
                        }
                        break;
                    case  8 :
                        if (("name" == ___local)&&("" == ___uri)) {
                            state = 9;
                            return ;
                        }
                        break;
                    case  9 :
                        attIdx = context.getAttribute((""), "param-type");
                        if (attIdx >= 0) {
                            final String $value = context.eatAttribute(attIdx);
                            eatText4($value);
                            state = 12;
                            continue;
                        }
                        break;
                    case  11 :
                        if (("param-type" == ___local)&&("" == ___uri)) {
                            state = 12;
                            return ;
                        }
                        break;
                    case  12 :
                        attIdx = context.getAttribute((""), "depends-on");
                        if (attIdx >= 0) {
                            final String $value = context.eatAttribute(attIdx);
                            eatText5($value);
                            state = 15;
                            continue;
                        }
                        state = 15;
                        continue;
                    case  14 :
                        if (("depends-on" == ___local)&&("" == ___uri)) {
                            state = 15;
                            return ;
                        }
                        break;
                    case  15 :
                        attIdx = context.getAttribute((""), "ui-label");
                        if (attIdx >= 0) {
                            final String $value = context.eatAttribute(attIdx);
                            eatText6($value);
                            state = 18;
                            continue;
                        }
                        state = 18;
                        continue;
                    case  17 :
                        if (("ui-label" == ___local)&&("" == ___uri)) {
                            state = 18;
                            return ;
                        }
                        break;
                    case  18 :
                        state = 21;
                        continue;
                    case  19 :
                        attIdx = context.getAttribute((""), "error-code");
                        if (attIdx >= 0) {
                            context.consumeAttribute(attIdx);
                            // As in enterElement, consuming error-code sets up the child handler
                            // first, and the close event is then forwarded to it.
                            context.getCurrentHandler().leaveAttribute(___uri, ___local, ___qname);
                            return ;
                        }
                        break;
                    case  21 :
                        revertToParentFromLeaveAttribute(___uri, ___local, ___qname);
                        return ;
                    default:
                        break;
                }
                break;
            }
            super.leaveAttribute(___uri, ___local, ___qname);
        }

        /**
         * Text in states 1, 4, 7, 10, 13 and 16 is the value of the attribute opened by
         * enterAttribute, and is routed to the matching eatText method. Any RuntimeException
         * thrown while routing text is passed to handleUnexpectedTextException instead of
         * propagating.
         */
        public void handleText(final String $value)
            throws SAXException
        {
            try {
                while (true) {
                    int attIdx;
                    switch (state) {
                        case  0 :
                            attIdx = context.getAttribute((""), "create-on-change-event");
                            if (attIdx >= 0) {
                                final String attValue = context.eatAttribute(attIdx);
                                eatText1(attValue);
                                state = 3;
                                continue;
                            }
                            state = 3;
                            continue;
                        case  1 :
                            eatText1($value);
                            state = 2;
                            return ;
                        case  3 :
                            attIdx = context.getAttribute((""), "default-value");
                            if (attIdx >= 0) {
                                final String attValue = context.eatAttribute(attIdx);
                                eatText3(attValue);
                                state = 6;
                                continue;
                            }
                            state = 6;
                            continue;
                        case  4 :
                            eatText3($value);
                            state = 5;
                            return ;
                        case  6 :
                            attIdx = context.getAttribute((""), "name");
                            if (attIdx >= 0) {
                                final String attValue = context.eatAttribute(attIdx);
                                eatText2(attValue);
                                state = 9;
                                continue;
                            }
                            // When no name attribute is pending, this state returns without
                            // consuming the text. The required-attribute state then stays where it
                            // was.
                            return ;
                        case  7 :
                            eatText2($value);
                            state = 8;
                            return ;
                        case  9 :
                            attIdx = context.getAttribute((""), "param-type");
                            if (attIdx >= 0) {
                                final String attValue = context.eatAttribute(attIdx);
                                eatText4(attValue);
                                state = 12;
                                continue;
                            }
                            return ;
                        case  10 :
                            eatText4($value);
                            state = 11;
                            return ;
                        case  12 :
                            attIdx = context.getAttribute((""), "depends-on");
                            if (attIdx >= 0) {
                                final String attValue = context.eatAttribute(attIdx);
                                eatText5(attValue);
                                state = 15;
                                continue;
                            }
                            state = 15;
                            continue;
                        case  13 :
                            eatText5($value);
                            state = 14;
                            return ;
                        case  15 :
                            attIdx = context.getAttribute((""), "ui-label");
                            if (attIdx >= 0) {
                                final String attValue = context.eatAttribute(attIdx);
                                eatText6(attValue);
                                state = 18;
                                continue;
                            }
                            state = 18;
                            continue;
                        case  16 :
                            eatText6($value);
                            state = 17;
                            return ;
                        case  18 :
                            state = 21;
                            continue;
                        case  19 :
                            attIdx = context.getAttribute((""), "error-code");
                            if (attIdx >= 0) {
                                context.consumeAttribute(attIdx);
                                // The text is forwarded to the child handler that consuming
                                // error-code made current.
                                context.getCurrentHandler().text($value);
                                return ;
                            }
                            return ;
                        case  21 :
                            // Text after this element's content is finished belongs to the parent,
                            // so it is handed back up.
                            revertToParentFromText($value);
                            return ;
                        default:
                            break;
                    }
                    break;
                }
            } catch (RuntimeException e) {
                handleUnexpectedTextException($value, e);
            }
        }

    }

}
