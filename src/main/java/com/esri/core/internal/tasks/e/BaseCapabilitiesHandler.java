package com.esri.core.internal.tasks.e;

import java.io.Serializable;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Base of the capabilities handlers: element name and attribute helpers.
 */
public class BaseCapabilitiesHandler extends DefaultHandler implements Serializable {
    private static final long serialVersionUID = 1L;

    @Override
    public void startElement(String uri, String localName, String qName, Attributes attr) {
    }

    @Override
    public void endElement(String uri, String localName, String qName) {
    }

    @Override
    public void characters(char[] ch, int start, int length) {
    }

    /**
     * The element's name without its prefix.
     */
    protected String a(String uri, String localName, String qName) {
        String name = localName != null && localName.length() > 0 ? localName : qName;
        return name.substring(name.indexOf(':') + 1);
    }

    /**
     * The value of the attribute with this qualified name, or null.
     */
    protected String a(Attributes attr, String name) {
        return attr.getValue(name);
    }

    protected String[] a(Attributes attr, String... names) {
        String[] values = new String[names.length];
        for (int i = 0; i < names.length; i++) {
            values[i] = a(attr, names[i]);
        }
        return values;
    }
}
