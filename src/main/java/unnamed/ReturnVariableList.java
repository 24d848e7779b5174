/*
 * Collects the ReturnVariable entries of a ksoap2 response into a Vector and presents them to
 * ksoap2 as repeated "VariableRetornoSTS" elements. toProperties turns the list into a
 * code-to-value Properties table.
 */
package unnamed;

import org.ksoap2.serialization.KvmSerializable;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;

import java.util.Hashtable;
import java.util.Properties;
import java.util.Vector;

public class ReturnVariableList extends Vector implements KvmSerializable {
	
	public ReturnVariableList(SoapObject array) {
		if (array == null) return;
		if ( array != null ) {
			int max = array.getPropertyCount();
			for ( int i = 0;i < max; i++ ) {
				final Object anyType = array.getProperty(i);
				// Children that are not SoapObjects are dropped rather than kept as null, so list
				// indexes can differ from the response's property indexes.
				if ( anyType != null && anyType.getClass().equals( SoapObject.class ) ) {
					final SoapObject soapRes = (SoapObject)array.getProperty(i);
					add(new ReturnVariable(soapRes));
				}
			}
		}
	}
	
	public static Properties toProperties(ReturnVariableList rvl) {
		if (rvl == null) return null;
		Properties props = null;
		if ( rvl != null ) {
			props= new Properties();
			for ( int index = 0; index < rvl.size(); index++ ) {
				// Pairs missing a code or value are skipped. Both are trimmed, so codes that
				// differ only by surrounding spaces collide, and the later one wins.
				if ( ((ReturnVariable)rvl.get( index )).getCode() == null || ((ReturnVariable)rvl.get( index )).getValue() == null ) continue;
				props.setProperty(
						((ReturnVariable)rvl.get( index )).getCode().trim() , 
						((ReturnVariable)rvl.get( index )).getValue().trim()
						);
			}
		}
		return props;
	}
	
	public int getPropertyCount() {
		return this.size();
	}

	public void setProperty(int arg0, Object arg1) {

	}

	public void getPropertyInfo(int index, Hashtable properties, PropertyInfo info) {
		info.name = "VariableRetornoSTS";
		info.type = ReturnVariable.class;
	}

	public Object getProperty(int index) {
		return this.get( index );
	}

}
