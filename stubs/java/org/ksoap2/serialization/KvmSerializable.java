// Stand-in for kSOAP2 (org.ksoap2, not served by Maven Central): an object written as an element
// whose children are its indexed properties.
package org.ksoap2.serialization;

import java.util.Hashtable;

public interface KvmSerializable {

    Object getProperty(int index);

    int getPropertyCount();

    void setProperty(int index, Object value);

    /** Fills in the name (and type) of the property at index. */
    void getPropertyInfo(int index, Hashtable properties, PropertyInfo info);
}
