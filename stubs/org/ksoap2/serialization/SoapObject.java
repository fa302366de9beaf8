// Stand-in for the kSOAP2 class SoapObject: only the members this app calls (constructor, addProperty, getProperty).
package org.ksoap2.serialization;

import java.util.ArrayList;
import java.util.List;

/**
 * An XML element of a SOAP body (namespace + name) with an ordered list of named properties
 * (its child elements). Property values are Strings, nested SoapObjects, or null (nil).
 */
public class SoapObject {
    final String namespace;
    final String name;
    final List<String> propertyNames = new ArrayList<String>();
    final List<Object> propertyValues = new ArrayList<Object>();

    public SoapObject(String namespace, String name) {
        if (name == null || name.length() == 0) {
            throw new IllegalArgumentException("element name is empty");
        }
        this.namespace = namespace;
        this.name = name;
    }

    /** Appends a property (a child element named {@code name} holding {@code value}). */
    public SoapObject addProperty(String name, Object value) {
        if (name == null || name.length() == 0) {
            throw new IllegalArgumentException("property name is empty");
        }
        propertyNames.add(name);
        propertyValues.add(value);
        return this;
    }

    /** The value of the index-th property, in document order. */
    public Object getProperty(int index) {
        if (index < 0 || index >= propertyValues.size()) {
            throw new IndexOutOfBoundsException("property " + index + " of <" + name + ">, which has "
                    + propertyValues.size() + " properties");
        }
        return propertyValues.get(index);
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder(name).append('{');
        for (int i = 0; i < propertyNames.size(); i++) {
            sb.append(propertyNames.get(i)).append('=').append(propertyValues.get(i)).append("; ");
        }
        return sb.append('}').toString();
    }
}
