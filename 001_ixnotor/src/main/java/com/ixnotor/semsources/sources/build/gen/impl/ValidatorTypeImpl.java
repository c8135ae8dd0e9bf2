/*
 * Holds an impl attribute string and a list of argument children, and writes them back as XML and
 * rebuilds them from parser events. serializeAttributes writes impl, serializeBody writes one
 * argument element per list entry by delegating to each child object, and serializeURIs adds
 * nothing. The inner Unmarshaller walks states 0 to 6: it reads impl first, takes zero or more
 * argument elements, and spawns an ArgumentTypeImpl for each one, appending it to the list. It
 * then hands the first event it cannot use back to the parent handler. Both directions share the
 * _Impl and _ArgumentList fields.
 */
package com.ixnotor.semsources.sources.build.gen.impl;

public class ValidatorTypeImpl implements com.ixnotor.semsources.sources.build.gen.ValidatorType, com.sun.xml.bind.JAXBObject, com.ixnotor.semsources.sources.build.gen.impl.runtime.UnmarshallableObject, com.ixnotor.semsources.sources.build.gen.impl.runtime.XMLSerializable, com.ixnotor.semsources.sources.build.gen.impl.runtime.ValidatableObject
{

    protected java.lang.String _Impl;
    /**
     * Stays null until first accessed through _getArgumentList. The serialize methods treat null
     * as an empty list.
     */
    protected com.sun.xml.bind.util.ListImpl _ArgumentList;
    public final static java.lang.Class version = (com.ixnotor.semsources.sources.build.gen.impl.JAXBVersion.class);
    private static com.sun.msv.grammar.Grammar schemaFragment;

    private final static java.lang.Class PRIMARY_INTERFACE_CLASS() {
        return (com.ixnotor.semsources.sources.build.gen.ValidatorType.class);
    }

    public java.lang.String getImpl() {
        return _Impl;
    }

    public void setImpl(java.lang.String value) {
        _Impl = value;
    }

    /**
     * Creates the backing list on first use, so reading code never sees null. Unmarshalling
     * appends children through this same method.
     */
    protected com.sun.xml.bind.util.ListImpl _getArgumentList() {
        if (_ArgumentList == null) {
            _ArgumentList = new com.sun.xml.bind.util.ListImpl(new java.util.ArrayList());
        }
        return _ArgumentList;
    }

    /**
     * Returns the same list object that serialization reads and unmarshalling fills, so entries
     * added here are the ones written out. Every entry must be a JAXBObject, or the casts in
     * serializeBody fail.
     */
    public java.util.List getArgumentList() {
        return _getArgumentList();
    }

    public com.ixnotor.semsources.sources.build.gen.impl.runtime.UnmarshallingEventHandler createUnmarshaller(com.ixnotor.semsources.sources.build.gen.impl.runtime.UnmarshallingContext context) {
        return new com.ixnotor.semsources.sources.build.gen.impl.ValidatorTypeImpl.Unmarshaller(context);
    }

    public void serializeBody(com.ixnotor.semsources.sources.build.gen.impl.runtime.XMLSerializer context)
        throws org.xml.sax.SAXException
    {
        int idx2 = 0;
        // The length is read once before the loop. With no list yet, it is 0 and no argument
        // elements are written.
        final int len2 = ((_ArgumentList == null)? 0 :_ArgumentList.size());
        while (idx2 != len2) {
            context.startElement("", "argument");
            // idx_0 and idx_1 are copies of idx2, so their increments only fetch the current
            // entry. Only the final get(idx2++) advances the loop. With two entries, idx2 goes 0
            // to 1 to 2 and the loop stops at len2 = 2, after writing each child's URIs,
            // attributes and body in that order.
            int idx_0 = idx2;
            context.childAsURIs(((com.sun.xml.bind.JAXBObject) _ArgumentList.get(idx_0 ++)), "ArgumentList");
            context.endNamespaceDecls();
            int idx_1 = idx2;
            context.childAsAttributes(((com.sun.xml.bind.JAXBObject) _ArgumentList.get(idx_1 ++)), "ArgumentList");
            context.endAttributes();
            context.childAsBody(((com.sun.xml.bind.JAXBObject) _ArgumentList.get(idx2 ++)), "ArgumentList");
            context.endElement();
        }
    }

    public void serializeAttributes(com.ixnotor.semsources.sources.build.gen.impl.runtime.XMLSerializer context)
        throws org.xml.sax.SAXException
    {
        int idx2 = 0;
        final int len2 = ((_ArgumentList == null)? 0 :_ArgumentList.size());
        // impl is always written, whatever _Impl holds. Any exception from converting it is caught
        // and passed to Util.handlePrintConversionException instead of ending serialization.
        context.startAttribute("", "impl");
        try {
            context.text(((java.lang.String) _Impl), "Impl");
        } catch (java.lang.Exception e) {
            com.ixnotor.semsources.sources.build.gen.impl.runtime.Util.handlePrintConversionException(this, e, context);
        }
        context.endAttribute();
        // This loop only advances the index. Arguments are written as child elements in
        // serializeBody and add no attributes to this tag.
        while (idx2 != len2) {
            idx2 += 1;
        }
    }

    public void serializeURIs(com.ixnotor.semsources.sources.build.gen.impl.runtime.XMLSerializer context)
        throws org.xml.sax.SAXException
    {
        int idx2 = 0;
        final int len2 = ((_ArgumentList == null)? 0 :_ArgumentList.size());
        // Like the attribute pass, this writes nothing: argument entries add no namespace
        // declarations at this level.
        while (idx2 != len2) {
            idx2 += 1;
        }
    }

    public java.lang.Class getPrimaryInterface() {
        return (com.ixnotor.semsources.sources.build.gen.ValidatorType.class);
    }

    /**
     * The grammar is deserialized on the first call and cached in the static field for all later
     * validators of this class.
     */
    public com.sun.msv.verifier.DocumentDeclaration createRawValidator() {
        if (schemaFragment == null) {
            schemaFragment = com.sun.xml.bind.validator.SchemaDeserializer.deserialize((""));
        }
        return new com.sun.msv.verifier.regexp.REDocumentDeclaration(schemaFragment);
    }

    public class Unmarshaller
        extends com.ixnotor.semsources.sources.build.gen.impl.runtime.AbstractUnmarshallingEventHandlerImpl
    {


        public Unmarshaller(com.ixnotor.semsources.sources.build.gen.impl.runtime.UnmarshallingContext context) {
            // Has one character per state, 0 to 6. None is 'L', so text is never split into tokens
            // before reaching handleText.
            super(context, "-------");
        }

        protected Unmarshaller(com.ixnotor.semsources.sources.build.gen.impl.runtime.UnmarshallingContext context, int startState) {
            this(context);
            state = startState;
        }

        public java.lang.Object owner() {
            return com.ixnotor.semsources.sources.build.gen.impl.ValidatorTypeImpl.this;
        }

        /**
         * Example trace for an enclosing tag with impl set and two argument children. State 0
         * finds impl among the pushed attributes and stores it. It moves to 3, and the same event
         * is replayed there. The first argument tag moves to 4, the child ends in 5, the end tag
         * reaches 6, and the second argument goes 6 to 4 to 5 to 6. The next unmatched event then
         * returns control to the parent.
         */
        public void enterElement(java.lang.String ___uri, java.lang.String ___local, java.lang.String ___qname, org.xml.sax.Attributes __atts)
            throws org.xml.sax.SAXException
        {
            int attIdx;
            outer:
            while (true) {
                switch (state) {
                    case  0 :
                        // If impl is among the attributes pushed by the enclosing element, it is
                        // taken here. Then continue outer replays the current event in state 3
                        // instead of losing it.
                        attIdx = context.getAttribute("", "impl");
                        if (attIdx >= 0) {
                            final java.lang.String v = context.eatAttribute(attIdx);
                            state = 3;
                            eatText1(v);
                            continue outer;
                        }
                        break;
                    case  3 :
                        if (("argument" == ___local)&&("" == ___uri)) {
                            context.pushAttributes(__atts, false);
                            state = 4;
                            return ;
                        }
                        // Any element other than argument means the list is empty. State 6 is
                        // entered and the same event is re-examined there, which hands it to the
                        // parent.
                        state = 6;
                        continue outer;
                    case  4 :
                        // Inside an argument tag, the name attribute has to be consumed before the
                        // event is forwarded to the current handler. When it is absent, the base
                        // class reports the event as unexpected.
                        attIdx = context.getAttribute("", "name");
                        if (attIdx >= 0) {
                            context.consumeAttribute(attIdx);
                            context.getCurrentHandler().enterElement(___uri, ___local, ___qname, __atts);
                            return ;
                        }
                        break;
                    case  6 :
                        // Repeating this acceptance from state 6 is what allows any number of
                        // argument elements one after another.
                        if (("argument" == ___local)&&("" == ___uri)) {
                            context.pushAttributes(__atts, false);
                            state = 4;
                            return ;
                        }
                        revertToParentFromEnterElement(___uri, ___local, ___qname, __atts);
                        return ;
                }
                super.enterElement(___uri, ___local, ___qname, __atts);
                break;
            }
        }

        /**
         * Storing impl is a plain string assignment. Any exception is still routed to
         * handleParseConversionException, which rethrows runtime exceptions and reports others as
         * recoverable parse-conversion events.
         */
        private void eatText1(final java.lang.String value)
            throws org.xml.sax.SAXException
        {
            try {
                _Impl = value;
            } catch (java.lang.Exception e) {
                handleParseConversionException(e);
            }
        }

        public void leaveElement(java.lang.String ___uri, java.lang.String ___local, java.lang.String ___qname)
            throws org.xml.sax.SAXException
        {
            int attIdx;
            outer:
            while (true) {
                switch (state) {
                    case  0 :
                        attIdx = context.getAttribute("", "impl");
                        if (attIdx >= 0) {
                            final java.lang.String v = context.eatAttribute(attIdx);
                            state = 3;
                            eatText1(v);
                            continue outer;
                        }
                        break;
                    case  3 :
                        state = 6;
                        continue outer;
                    case  5 :
                        // Closing an argument tag is accepted only in state 5. This pops the
                        // attribute set pushed on entry and moves to 6, ready for another argument
                        // or for the hand-back.
                        if (("argument" == ___local)&&("" == ___uri)) {
                            context.popAttributes();
                            state = 6;
                            return ;
                        }
                        break;
                    case  4 :
                        attIdx = context.getAttribute("", "name");
                        if (attIdx >= 0) {
                            context.consumeAttribute(attIdx);
                            context.getCurrentHandler().leaveElement(___uri, ___local, ___qname);
                            return ;
                        }
                        break;
                    // In state 6 nothing more belongs to this object, so the enclosing element's
                    // end tag is passed back to the parent handler.
                    case  6 :
                        revertToParentFromLeaveElement(___uri, ___local, ___qname);
                        return ;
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
                    case  0 :
                        // This is the attribute-event route for impl. State 1 then waits for its
                        // text, state 2 for its end, and leaving it reaches state 3, the same
                        // result as the eatAttribute shortcut.
                        if (("impl" == ___local)&&("" == ___uri)) {
                            state = 1;
                            return ;
                        }
                        break;
                    case  3 :
                        state = 6;
                        continue outer;
                    case  4 :
                        if (("name" == ___local)&&("" == ___uri)) {
                            // The ArgumentTypeImpl is added to the list as soon as it is spawned,
                            // before it has read any content. The memento 5 is handed to
                            // leaveChild, which sets state to 5 so that the closing argument tag
                            // is accepted.
                            _getArgumentList().add(((com.ixnotor.semsources.sources.build.gen.impl.ArgumentTypeImpl) spawnChildFromEnterAttribute((com.ixnotor.semsources.sources.build.gen.impl.ArgumentTypeImpl.class), 5, ___uri, ___local, ___qname)));
                            return ;
                        }
                        break;
                    case  6 :
                        revertToParentFromEnterAttribute(___uri, ___local, ___qname);
                        return ;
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
                    case  2 :
                        if (("impl" == ___local)&&("" == ___uri)) {
                            state = 3;
                            return ;
                        }
                        break;
                    case  0 :
                        attIdx = context.getAttribute("", "impl");
                        if (attIdx >= 0) {
                            final java.lang.String v = context.eatAttribute(attIdx);
                            state = 3;
                            eatText1(v);
                            continue outer;
                        }
                        break;
                    case  3 :
                        state = 6;
                        continue outer;
                    case  4 :
                        attIdx = context.getAttribute("", "name");
                        if (attIdx >= 0) {
                            context.consumeAttribute(attIdx);
                            context.getCurrentHandler().leaveAttribute(___uri, ___local, ___qname);
                            return ;
                        }
                        break;
                    case  6 :
                        revertToParentFromLeaveAttribute(___uri, ___local, ___qname);
                        return ;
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
                        // The impl attribute's value arrives as text in state 1. It is stored, and
                        // state moves to 2 to wait for the attribute's end.
                        case  1 :
                            state = 2;
                            eatText1(value);
                            return ;
                        case  0 :
                            attIdx = context.getAttribute("", "impl");
                            if (attIdx >= 0) {
                                final java.lang.String v = context.eatAttribute(attIdx);
                                state = 3;
                                eatText1(v);
                                continue outer;
                            }
                            break;
                        case  3 :
                            state = 6;
                            continue outer;
                        case  4 :
                            attIdx = context.getAttribute("", "name");
                            if (attIdx >= 0) {
                                context.consumeAttribute(attIdx);
                                context.getCurrentHandler().text(value);
                                return ;
                            }
                            break;
                        // Text in any state without a matching case, such as state 0 without impl,
                        // leaves the switch and is dropped without an error. Runtime exceptions
                        // are instead reported as recoverable unexpected text.
                        case  6 :
                            revertToParentFromText(value);
                            return ;
                    }
                } catch (java.lang.RuntimeException e) {
                    handleUnexpectedTextException(value, e);
                }
                break;
            }
        }

    }

}
