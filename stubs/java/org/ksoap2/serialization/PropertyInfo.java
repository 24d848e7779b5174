// Stand-in for kSOAP2 (org.ksoap2, not served by Maven Central): name and type of one property.
package org.ksoap2.serialization;

public class PropertyInfo {

    public static final Class STRING_CLASS = String.class;

    public String name;

    public Object type;
}
