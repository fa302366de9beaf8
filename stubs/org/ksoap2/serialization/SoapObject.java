// Stand-in for the kSOAP2 class SoapObject: only the members this app calls (constructor, addProperty, getProperty).
package org.ksoap2.serialization;

import java.util.ArrayList;
import java.util.List;

/** An element of a SOAP body (namespace and name) with its child elements as named properties, in order. */
public class SoapObject {
    final String namespace;
    final String name;
    final List<String> propertyNames = new ArrayList<String>();
    final List<Object> propertyValues = new ArrayList<Object>();

    public SoapObject(String namespace, String name) {
        this.namespace = namespace;
        this.name = name;
    }

    public SoapObject addProperty(String name, Object value) {
        propertyNames.add(name);
        propertyValues.add(value);
        return this;
    }

    public Object getProperty(int index) {
        return propertyValues.get(index);
    }
}
