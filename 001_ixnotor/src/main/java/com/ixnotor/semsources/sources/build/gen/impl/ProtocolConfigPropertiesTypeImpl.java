/*
 * Binds one protocol configuration record to and from XML: four attributes (a UI package, an
 * integer id, a name and a package) plus repeated override and property child elements kept in two
 * lists. Writing is split into separate URI, attribute and body passes on an XMLSerializer, and
 * serializeBody drives the same three passes for each child element it writes. Reading goes
 * through the inner Unmarshaller, a numbered state machine. It takes the four attributes in a
 * fixed order, then any number of override elements followed by any number of property elements,
 * and then hands control back to its parent. Each override and property is built by a spawned
 * child handler and appended to the matching list. has_ProtocolId records whether an id was ever
 * set or parsed, and all three serialize passes report an error when it was not.
 */
package com.ixnotor.semsources.sources.build.gen.impl;

import com.ixnotor.semsources.sources.build.gen.ProtocolConfigPropertiesType;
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
 * Holds the parsed values directly in protected fields. The inner Unmarshaller writes them through
 * the enclosing instance, and the serialize methods read them back in the same attribute order the
 * Unmarshaller expects.
 */
public class ProtocolConfigPropertiesTypeImpl implements ProtocolConfigPropertiesType, JAXBObject, UnmarshallableObject, XMLSerializable, ValidatableObject
{

    protected String _ProtocolPackage;
    /**
     * Tracks whether _ProtocolId holds a real value, because an int field cannot be null and its
     * default of 0 would look like a valid id; only setProtocolId and a successful parse set it to
     * true.
     */
    protected boolean has_ProtocolId;
    protected int _ProtocolId;
    protected String _ProtocolName;
    protected String _ProtocolPackageUi;
    /**
     * Returned as is by getOverrideList, so callers add and remove overrides through that list.
     * The Unmarshaller appends an OverrideTypeImpl for each override element, and serializeBody
     * casts every entry to JAXBObject, so entries must implement it.
     */
    protected ListImpl _OverrideList = new ListImpl(new ArrayList());
    /**
     * Same contract as _OverrideList, but for property elements; the Unmarshaller appends
     * PropertyTypeImpl children here.
     */
    protected ListImpl _PropertyList = new ListImpl(new ArrayList());
    public final static java.lang.Class version = (com.ixnotor.semsources.sources.build.gen.impl.JAXBVersion.class);

    private static final java.lang.Class PRIMARY_INTERFACE_CLASS() {
        return com.ixnotor.semsources.sources.build.gen.ProtocolConfigPropertiesType.class;
    }

    public String getProtocolPackage() {
        return _ProtocolPackage;
    }

    public void setProtocolPackage(String value) {
        _ProtocolPackage = value;
    }

    /**
     * Returns 0 when no id has been set or parsed; check has_ProtocolId-backed validation rather
     * than this value to tell a missing id from a real 0.
     */
    public int getProtocolId() {
        return _ProtocolId;
    }

    /**
     * Also marks the id as present, which suppresses the missing-object error in every serialize
     * pass; there is no way to clear the flag again.
     */
    public void setProtocolId(int value) {
        _ProtocolId = value;
        has_ProtocolId = true;
    }

    public String getProtocolName() {
        return _ProtocolName;
    }

    public void setProtocolName(String value) {
        _ProtocolName = value;
    }

    public String getProtocolPackageUi() {
        return _ProtocolPackageUi;
    }

    public void setProtocolPackageUi(String value) {
        _ProtocolPackageUi = value;
    }

    /**
     * Exposes the backing list itself rather than a copy, which is the only way to change
     * overrides since there is no setter.
     */
    public List getOverrideList() {
        return _OverrideList;
    }

    public List getPropertyList() {
        return _PropertyList;
    }

    /**
     * Each call returns a fresh state-machine handler starting in state 0 and bound to this
     * instance, so parsed values land in this object.
     */
    public UnmarshallingEventHandler createUnmarshaller(UnmarshallingContext context) {
        return new com.ixnotor.semsources.sources.build.gen.impl.ProtocolConfigPropertiesTypeImpl.Unmarshaller(context);
    }

    /**
     * Writes every override element before every property element, which matches the order the
     * Unmarshaller accepts: once it has moved past overrides, it no longer takes an override
     * element.
     */
    public void serializeBody(XMLSerializer context)
        throws SAXException
    {
        // Only reports the problem through the context and keeps going; the protocol-id attribute
        // is still written from _ProtocolId, which is 0 unless set.
        if (!has_ProtocolId) {
            context.reportError(Util.createMissingObjectError(this, "ProtocolId"));
        }
        int idx_1 = 0;
        int len_1 = _OverrideList.size();
        int idx_2 = 0;
        int len_2 = _PropertyList.size();
        // Both loops share one pattern per child: open the element, let the child add namespace
        // URIs, close the declarations, let it add attributes, close them, then write its body and
        // end the element. Reordering these calls would break the serializer's phase sequence.
        while (idx_1 != len_1) {
            context.startElement("", "override");
            int idx_3 = idx_1;
            context.childAsURIs(((JAXBObject) _OverrideList.get(idx_3)), "OverrideList");
            context.endNamespaceDecls();
            int idx_4 = idx_1;
            context.childAsAttributes(((JAXBObject) _OverrideList.get(idx_4)), "OverrideList");
            context.endAttributes();
            // The index is advanced only here, in the body phase, so the URI and attribute phases
            // above read the same list entry before moving on to the next.
            context.childAsBody(((JAXBObject) _OverrideList.get(idx_1++)), "OverrideList");
            context.endElement();
        }
        // Property elements follow the same three-phase pattern. With empty lists, for example
        // len_1 = 0 and len_2 = 0, neither loop runs and the body stays empty.
        while (idx_2 != len_2) {
            context.startElement("", "property");
            int idx_5 = idx_2;
            context.childAsURIs(((JAXBObject) _PropertyList.get(idx_5)), "PropertyList");
            context.endNamespaceDecls();
            int idx_6 = idx_2;
            context.childAsAttributes(((JAXBObject) _PropertyList.get(idx_6)), "PropertyList");
            context.endAttributes();
            context.childAsBody(((JAXBObject) _PropertyList.get(idx_2++)), "PropertyList");
            context.endElement();
        }
    }

    /**
     * Emits the four attributes in the order protocol-package-ui, protocol-id, protocol-name,
     * protocol-package. Each text conversion is wrapped so that a failure goes to the runtime Util
     * handler instead of aborting the remaining attributes.
     */
    public void serializeAttributes(XMLSerializer context)
        throws SAXException
    {
        if (!has_ProtocolId) {
            context.reportError(Util.createMissingObjectError(this, "ProtocolId"));
        }
        int idx_1 = 0;
        int len_1 = _OverrideList.size();
        int idx_2 = 0;
        int len_2 = _PropertyList.size();
        context.startAttribute("", "protocol-package-ui");
        try {
            context.text(((String) _ProtocolPackageUi), "ProtocolPackageUi");
        } catch (Exception e) {
            com.ixnotor.semsources.sources.build.gen.impl.runtime.Util.handlePrintConversionException(this, e, context);
        }
        context.endAttribute();
        context.startAttribute("", "protocol-id");
        try {
            // Prints the int in XML Schema lexical form, for example 42 becomes "42". Without a
            // prior set, the value written is 0.
            context.text(DatatypeConverter.printInt(_ProtocolId), "ProtocolId");
        } catch (Exception e) {
            com.ixnotor.semsources.sources.build.gen.impl.runtime.Util.handlePrintConversionException(this, e, context);
        }
        context.endAttribute();
        context.startAttribute("", "protocol-name");
        try {
            context.text(((String) _ProtocolName), "ProtocolName");
        } catch (Exception e) {
            com.ixnotor.semsources.sources.build.gen.impl.runtime.Util.handlePrintConversionException(this, e, context);
        }
        context.endAttribute();
        context.startAttribute("", "protocol-package");
        try {
            context.text(((String) _ProtocolPackage), "ProtocolPackage");
        } catch (Exception e) {
            com.ixnotor.semsources.sources.build.gen.impl.runtime.Util.handlePrintConversionException(this, e, context);
        }
        context.endAttribute();
        for (; idx_1 != len_1; idx_1++) {
        }
        for (; idx_2 != len_2; idx_2++) {
        }
    }

    /**
     * Contributes no namespace URIs of its own. Apart from the missing-id check it does nothing,
     * because all names used here are unqualified, with an empty namespace.
     */
    public void serializeURIs(XMLSerializer context)
        throws SAXException
    {
        if (!has_ProtocolId) {
            context.reportError(Util.createMissingObjectError(this, "ProtocolId"));
        }
        int idx_1 = 0;
        int len_1 = _OverrideList.size();
        int idx_2 = 0;
        int len_2 = _PropertyList.size();
        for (; idx_1 != len_1; idx_1++) {
        }
        for (; idx_2 != len_2; idx_2++) {
        }
    }

    @Override
    public Class getPrimaryInterface() {
        return com.ixnotor.semsources.sources.build.gen.ProtocolConfigPropertiesType.class;
    }

    /**
     * Static, so a single deserialized Grammar is shared by every instance once createRawValidator
     * has run.
     */
    private static Grammar schemaFragment;

    /**
     * Deserializes the grammar on the first call only and caches it. Every call returns a new
     * REDocumentDeclaration wrapping that shared grammar.
     */
    public DocumentDeclaration createRawValidator() {
        if (schemaFragment == null) {
            schemaFragment = SchemaDeserializer.deserialize((   ""
 ));
        }
        return new REDocumentDeclaration(schemaFragment);
    }

    /**
     * Non-static inner class, so every handler is tied to the ProtocolConfigPropertiesTypeImpl
     * that created it and writes into that object. States 0 to 11 cover the four attributes in
     * three steps each: waiting, text, and close. 12 to 14 handle override elements, 15 chooses
     * the next child, 16 and 17 handle property elements, and 18 returns control to the parent.
     */
    public class Unmarshaller
        extends AbstractUnmarshallingEventHandlerImpl
    {


        public Unmarshaller(UnmarshallingContext context) {
            super(context, ("-------------------"));
        }

        /**
         * Lets a caller resume parsing at a given state; the state is assigned after the normal
         * constructor has run, so the startState passed in is the one that takes effect.
         */
        protected Unmarshaller(UnmarshallingContext context, int startState) {
            this(context);
            state = startState;
        }

        /**
         * Returns the enclosing instance, which is the object that the eatText methods fill in.
         */
        public Object owner() {
            return com.ixnotor.semsources.sources.build.gen.impl.ProtocolConfigPropertiesTypeImpl.this;
        }

        /**
         * Each case either consumes input and returns, moves to another state and loops with
         * continue, or breaks to super.enterElement. Breaking to super happens when the current
         * state cannot accept this element.
         */
        public void enterElement(String ___uri, String ___local, String ___qname, Attributes __atts)
            throws SAXException
        {
            int attIdx;
            attIdx = 0;
            while (true) {
                switch (state) {
                    // In states 0, 3, 6 and 9 an element start means the attribute is not arriving
                    // as a separate event, so it is looked up among the pushed attributes. If
                    // found, it is eaten and parsed directly, and the loop moves on to the next
                    // attribute state.
                    case  0:
                        attIdx = context.getAttribute("", "protocol-package-ui");
                        if (attIdx >= 0) {
                            final String value = context.eatAttribute(attIdx);
                            eatText1(value);
                            state = 3;
                            continue;
                        }
                        break;
                    case  3:
                        attIdx = context.getAttribute("", "protocol-id");
                        if (attIdx >= 0) {
                            final String value = context.eatAttribute(attIdx);
                            eatText3(value);
                            state = 6;
                            continue;
                        }
                        break;
                    case  6:
                        attIdx = context.getAttribute("", "protocol-name");
                        if (attIdx >= 0) {
                            final String value = context.eatAttribute(attIdx);
                            eatText4(value);
                            state = 9;
                            continue;
                        }
                        break;
                    case  9:
                        attIdx = context.getAttribute("", "protocol-package");
                        if (attIdx >= 0) {
                            final String value = context.eatAttribute(attIdx);
                            eatText2(value);
                            state = 12;
                            continue;
                        }
                        break;
                    // An override start tag pushes its attributes and waits in state 13; any other
                    // element skips straight to state 15 without consuming anything.
                    case  12:
                        if (("override" == ___local)&&("" == ___uri)) {
                            context.pushAttributes(__atts, false);
                            state = 13;
                            return;
                        }
                        state = 15;
                        continue;
                    // The override child is identified by its name attribute. consumeAttribute
                    // runs first, so the event is then forwarded to whatever handler is current
                    // after that consumption; with no name attribute the element falls through to
                    // super.
                    case  13:
                        attIdx = context.getAttribute("", "name");
                        if (attIdx >= 0) {
                            context.consumeAttribute(attIdx);
                            context.getCurrentHandler().enterElement(___uri, ___local, ___qname, __atts);
                            return;
                        }
                        break;
                    // From here another override loops back to state 13, a property moves to state
                    // 16, and anything else moves to state 18.
                    case  15:
                        if (("override" == ___local)&&("" == ___uri)) {
                            context.pushAttributes(__atts, false);
                            state = 13;
                            return;
                        }
                        if (("property" == ___local)&&("" == ___uri)) {
                            context.pushAttributes(__atts, false);
                            state = 16;
                            return;
                        }
                        state = 18;
                        continue;
                    // A property child is identified by whichever of create-on-change-event,
                    // default-value or name appears first in that order. If none is present, the
                    // event falls through to super.
                    case  16:
                        attIdx = context.getAttribute("", "create-on-change-event");
                        if (attIdx >= 0) {
                            context.consumeAttribute(attIdx);
                            context.getCurrentHandler().enterElement(___uri, ___local, ___qname, __atts);
                            return;
                        }
                        attIdx = context.getAttribute("", "default-value");
                        if (attIdx >= 0) {
                            context.consumeAttribute(attIdx);
                            context.getCurrentHandler().enterElement(___uri, ___local, ___qname, __atts);
                            return;
                        }
                        attIdx = context.getAttribute("", "name");
                        if (attIdx >= 0) {
                            context.consumeAttribute(attIdx);
                            context.getCurrentHandler().enterElement(___uri, ___local, ___qname, __atts);
                            return;
                        }
                        break;
                    // Only further property elements are accepted here, not overrides. Any other
                    // element ends this object's content and goes back to the parent handler.
                    case  18:
                        if (("property" == ___local)&&("" == ___uri)) {
                            context.pushAttributes(__atts, false);
                            state = 16;
                            return;
                        }
                        // Reverting gives the parent the same element event, so the element that
                        // ended this object's content is still processed by the parent.
                        revertToParentFromEnterElement(___uri, ___local, ___qname, __atts);
                        return;
                }
                super.enterElement(___uri, ___local, ___qname, __atts);
                break;
            }
        }

        /**
         * Copies the raw attribute text without trimming; the cast cannot fail for a String, so
         * the catch only routes an unexpected exception to the conversion error handler.
         */
        private void eatText1(final String value)
            throws SAXException
        {
            try {
                com.ixnotor.semsources.sources.build.gen.impl.ProtocolConfigPropertiesTypeImpl.this._ProtocolPackageUi = ((String) value);
            } catch (Exception e) {
                handleParseConversionException(e);
            }
        }

        private void eatText2(final String value)
            throws SAXException
        {
            try {
                com.ixnotor.semsources.sources.build.gen.impl.ProtocolConfigPropertiesTypeImpl.this._ProtocolPackage = ((String) value);
            } catch (Exception e) {
                handleParseConversionException(e);
            }
        }

        /**
         * The flag is set only after parseInt succeeds, because both assignments sit in the same
         * try. For example, " 42 " is collapsed to "42", stored as 42, and the flag becomes true.
         * A value such as "abc" or "3000000000", which is outside the int range, fails parsing,
         * leaves both fields unchanged and is reported as a conversion error.
         */
        private void eatText3(final String value)
            throws SAXException
        {
            try {
                com.ixnotor.semsources.sources.build.gen.impl.ProtocolConfigPropertiesTypeImpl.this._ProtocolId = DatatypeConverter.parseInt(WhiteSpaceProcessor.collapse(value));
                com.ixnotor.semsources.sources.build.gen.impl.ProtocolConfigPropertiesTypeImpl.this.has_ProtocolId = true;
            } catch (Exception e) {
                handleParseConversionException(e);
            }
        }

        private void eatText4(final String value)
            throws SAXException
        {
            try {
                com.ixnotor.semsources.sources.build.gen.impl.ProtocolConfigPropertiesTypeImpl.this._ProtocolName = ((String) value);
            } catch (Exception e) {
                handleParseConversionException(e);
            }
        }

        /**
         * States 14 and 17 close an override or property element and pop the attributes pushed
         * when it opened. States 12 and 15 fall through to 18, so an end tag with no children left
         * goes straight back to the parent.
         */
        public void leaveElement(String ___uri, String ___local, String ___qname)
            throws SAXException
        {
            int attIdx;
            attIdx = 0;
            while (true) {
                switch (state) {
                    case  0:
                        attIdx = context.getAttribute("", "protocol-package-ui");
                        if (attIdx >= 0) {
                            final String value = context.eatAttribute(attIdx);
                            eatText1(value);
                            state = 3;
                            continue;
                        }
                        break;
                    case  3:
                        attIdx = context.getAttribute("", "protocol-id");
                        if (attIdx >= 0) {
                            final String value = context.eatAttribute(attIdx);
                            eatText3(value);
                            state = 6;
                            continue;
                        }
                        break;
                    case  6:
                        attIdx = context.getAttribute("", "protocol-name");
                        if (attIdx >= 0) {
                            final String value = context.eatAttribute(attIdx);
                            eatText4(value);
                            state = 9;
                            continue;
                        }
                        break;
                    case  9:
                        attIdx = context.getAttribute("", "protocol-package");
                        if (attIdx >= 0) {
                            final String value = context.eatAttribute(attIdx);
                            eatText2(value);
                            state = 12;
                            continue;
                        }
                        break;
                    case  12:
                        state = 15;
                        continue;
                    case  13:
                        attIdx = context.getAttribute("", "name");
                        if (attIdx >= 0) {
                            context.consumeAttribute(attIdx);
                            context.getCurrentHandler().leaveElement(___uri, ___local, ___qname);
                            return;
                        }
                        break;
                    // Reached after the spawned override child returns. Only the matching end tag
                    // pops the pushed attributes; otherwise the event goes to super.
                    case  14:
                        if (("override" == ___local)&&("" == ___uri)) {
                            context.popAttributes();
                            state = 15;
                            return;
                        }
                        break;
                    case  15:
                        state = 18;
                        continue;
                    case  16:
                        attIdx = context.getAttribute("", "create-on-change-event");
                        if (attIdx >= 0) {
                            context.consumeAttribute(attIdx);
                            context.getCurrentHandler().leaveElement(___uri, ___local, ___qname);
                            return;
                        }
                        attIdx = context.getAttribute("", "default-value");
                        if (attIdx >= 0) {
                            context.consumeAttribute(attIdx);
                            context.getCurrentHandler().leaveElement(___uri, ___local, ___qname);
                            return;
                        }
                        attIdx = context.getAttribute("", "name");
                        if (attIdx >= 0) {
                            context.consumeAttribute(attIdx);
                            context.getCurrentHandler().leaveElement(___uri, ___local, ___qname);
                            return;
                        }
                        break;
                    case  17:
                        if (("property" == ___local)&&("" == ___uri)) {
                            context.popAttributes();
                            state = 18;
                            return;
                        }
                        break;
                    // The end tag belongs to the parent element, so control and the event return
                    // to the parent handler.
                    case  18:
                        revertToParentFromLeaveElement(___uri, ___local, ___qname);
                        return;
                }
                super.leaveElement(___uri, ___local, ___qname);
                break;
            }
        }

        /**
         * States 0, 3, 6 and 9 each accept only their own attribute name and move into its text
         * state. A different attribute name arriving in those states is handed to super.
         */
        public void enterAttribute(String ___uri, String ___local, String ___qname)
            throws SAXException
        {
            while (true) {
                switch (state) {
                    case  0:
                        if (("protocol-package-ui" == ___local)&&("" == ___uri)) {
                            state = 1;
                            return;
                        }
                        break;
                    case  3:
                        if (("protocol-id" == ___local)&&("" == ___uri)) {
                            state = 4;
                            return;
                        }
                        break;
                    case  6:
                        if (("protocol-name" == ___local)&&("" == ___uri)) {
                            state = 7;
                            return;
                        }
                        break;
                    case  9:
                        if (("protocol-package" == ___local)&&("" == ___uri)) {
                            state = 10;
                            return;
                        }
                        break;
                    case  12:
                        state = 15;
                        continue;
                    case  13:
                        if (("name" == ___local)&&("" == ___uri)) {
                            // Spawns an OverrideTypeImpl child to parse the override, telling it
                            // to return this handler to state 14 when it finishes, and appends the
                            // child to _OverrideList at once.
                            _OverrideList.add(((com.ixnotor.semsources.sources.build.gen.impl.OverrideTypeImpl) spawnChildFromEnterAttribute((com.ixnotor.semsources.sources.build.gen.impl.OverrideTypeImpl.class), 14, ___uri, ___local, ___qname)));
                            return;
                        }
                        break;
                    case  15:
                        state = 18;
                        continue;
                    case  16:
                        if (("create-on-change-event" == ___local)&&("" == ___uri)) {
                            // All three property attribute names spawn the same PropertyTypeImpl
                            // child with return state 17. Whichever arrives first creates the list
                            // entry, and the child is expected to handle the remaining attributes.
                            _PropertyList.add(((com.ixnotor.semsources.sources.build.gen.impl.PropertyTypeImpl) spawnChildFromEnterAttribute((com.ixnotor.semsources.sources.build.gen.impl.PropertyTypeImpl.class), 17, ___uri, ___local, ___qname)));
                            return;
                        }
                        if (("default-value" == ___local)&&("" == ___uri)) {
                            _PropertyList.add(((com.ixnotor.semsources.sources.build.gen.impl.PropertyTypeImpl) spawnChildFromEnterAttribute((com.ixnotor.semsources.sources.build.gen.impl.PropertyTypeImpl.class), 17, ___uri, ___local, ___qname)));
                            return;
                        }
                        if (("name" == ___local)&&("" == ___uri)) {
                            _PropertyList.add(((com.ixnotor.semsources.sources.build.gen.impl.PropertyTypeImpl) spawnChildFromEnterAttribute((com.ixnotor.semsources.sources.build.gen.impl.PropertyTypeImpl.class), 17, ___uri, ___local, ___qname)));
                            return;
                        }
                        break;
                    case  18:
                        revertToParentFromEnterAttribute(___uri, ___local, ___qname);
                        return;
                }
                super.enterAttribute(___uri, ___local, ___qname);
                break;
            }
        }

        /**
         * States 2, 5, 8 and 11 close the attribute whose text has just been read and advance to
         * the next attribute state. The even states repeat the pushed-attribute lookup used by the
         * other events.
         */
        public void leaveAttribute(String ___uri, String ___local, String ___qname)
            throws SAXException
        {
            int attIdx;
            attIdx = 0;
            while (true) {
                switch (state) {
                    case  0:
                        attIdx = context.getAttribute("", "protocol-package-ui");
                        if (attIdx >= 0) {
                            final String value = context.eatAttribute(attIdx);
                            eatText1(value);
                            state = 3;
                            continue;
                        }
                        break;
                    case  2:
                        if (("protocol-package-ui" == ___local)&&("" == ___uri)) {
                            state = 3;
                            return;
                        }
                        break;
                    case  3:
                        attIdx = context.getAttribute("", "protocol-id");
                        if (attIdx >= 0) {
                            final String value = context.eatAttribute(attIdx);
                            eatText3(value);
                            state = 6;
                            continue;
                        }
                        break;
                    case  5:
                        if (("protocol-id" == ___local)&&("" == ___uri)) {
                            state = 6;
                            return;
                        }
                        break;
                    case  6:
                        attIdx = context.getAttribute("", "protocol-name");
                        if (attIdx >= 0) {
                            final String value = context.eatAttribute(attIdx);
                            eatText4(value);
                            state = 9;
                            continue;
                        }
                        break;
                    case  8:
                        if (("protocol-name" == ___local)&&("" == ___uri)) {
                            state = 9;
                            return;
                        }
                        break;
                    case  9:
                        attIdx = context.getAttribute("", "protocol-package");
                        if (attIdx >= 0) {
                            final String value = context.eatAttribute(attIdx);
                            eatText2(value);
                            state = 12;
                            continue;
                        }
                        break;
                    case  11:
                        if (("protocol-package" == ___local)&&("" == ___uri)) {
                            state = 12;
                            return;
                        }
                        break;
                    case  12:
                        state = 15;
                        continue;
                    case  13:
                        attIdx = context.getAttribute("", "name");
                        if (attIdx >= 0) {
                            context.consumeAttribute(attIdx);
                            context.getCurrentHandler().leaveAttribute(___uri, ___local, ___qname);
                            return;
                        }
                        break;
                    case  15:
                        state = 18;
                        continue;
                    case  16:
                        attIdx = context.getAttribute("", "create-on-change-event");
                        if (attIdx >= 0) {
                            context.consumeAttribute(attIdx);
                            context.getCurrentHandler().leaveAttribute(___uri, ___local, ___qname);
                            return;
                        }
                        attIdx = context.getAttribute("", "default-value");
                        if (attIdx >= 0) {
                            context.consumeAttribute(attIdx);
                            context.getCurrentHandler().leaveAttribute(___uri, ___local, ___qname);
                            return;
                        }
                        attIdx = context.getAttribute("", "name");
                        if (attIdx >= 0) {
                            context.consumeAttribute(attIdx);
                            context.getCurrentHandler().leaveAttribute(___uri, ___local, ___qname);
                            return;
                        }
                        break;
                    case  18:
                        revertToParentFromLeaveAttribute(___uri, ___local, ___qname);
                        return;
                }
                super.leaveAttribute(___uri, ___local, ___qname);
                break;
            }
        }

        /**
         * States 1, 4, 7 and 10 hold the text of the attribute just entered and parse it with the
         * matching eatText method. The attribute states 0, 3, 6 and 9 can also pull their values
         * from the pushed attributes here.
         */
        public void handleText(final String value)
            throws SAXException
        {
            try {
                int attIdx = 0;
                while (true) {
                    switch (state) {
                        case  0:
                            attIdx = context.getAttribute("", "protocol-package-ui");
                            if (attIdx >= 0) {
                                final String v = context.eatAttribute(attIdx);
                                eatText1(v);
                                state = 3;
                                continue;
                            }
                            // Text arriving while no protocol-package-ui attribute is pending is
                            // ignored rather than treated as an error.
                            return;
                        case  1:
                            eatText1(value);
                            state = 2;
                            return;
                        case  3:
                            attIdx = context.getAttribute("", "protocol-id");
                            if (attIdx >= 0) {
                                final String v = context.eatAttribute(attIdx);
                                eatText3(v);
                                state = 6;
                                continue;
                            }
                            return;
                        case  4:
                            eatText3(value);
                            state = 5;
                            return;
                        case  6:
                            attIdx = context.getAttribute("", "protocol-name");
                            if (attIdx >= 0) {
                                final String v = context.eatAttribute(attIdx);
                                eatText4(v);
                                state = 9;
                                continue;
                            }
                            return;
                        case  7:
                            eatText4(value);
                            state = 8;
                            return;
                        case  9:
                            attIdx = context.getAttribute("", "protocol-package");
                            if (attIdx >= 0) {
                                final String v = context.eatAttribute(attIdx);
                                eatText2(v);
                                state = 12;
                                continue;
                            }
                            return;
                        case  10:
                            eatText2(value);
                            state = 11;
                            return;
                        case  12:
                            state = 15;
                            continue;
                        // As with element events, the attribute that identifies the child is
                        // consumed first, and the text is then passed to the handler that is
                        // current afterwards.
                        case  13:
                            attIdx = context.getAttribute("", "name");
                            if (attIdx >= 0) {
                                context.consumeAttribute(attIdx);
                                context.getCurrentHandler().text(value);
                                return;
                            }
                            return;
                        case  15:
                            state = 18;
                            continue;
                        case  16:
                            attIdx = context.getAttribute("", "create-on-change-event");
                            if (attIdx >= 0) {
                                context.consumeAttribute(attIdx);
                                context.getCurrentHandler().text(value);
                                return;
                            }
                            attIdx = context.getAttribute("", "default-value");
                            if (attIdx >= 0) {
                                context.consumeAttribute(attIdx);
                                context.getCurrentHandler().text(value);
                                return;
                            }
                            attIdx = context.getAttribute("", "name");
                            if (attIdx >= 0) {
                                context.consumeAttribute(attIdx);
                                context.getCurrentHandler().text(value);
                                return;
                            }
                            return;
                        case  18:
                            revertToParentFromText(value);
                            return;
                        // States with no text meaning, such as 2, 5, 14 and 17, silently drop the
                        // text.
                        default:
                            return;
                    }
                }
            } catch (RuntimeException e) {
                // Only RuntimeExceptions are caught here. A SAXException from the eatText handlers
                // or a child handler still propagates to the caller.
                handleUnexpectedTextException(value, e);
            }
        }

    }

}
