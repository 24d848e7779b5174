/*
 * Holds one code/value pair read from a ksoap2 response and exposes it back to ksoap2 as two
 * string properties: index 0 is the code and index 1 the value. The read path runs through
 * parseArray, which builds one instance per nested SoapObject through the SoapObject constructor.
 * toProperties then folds such an array into a Properties table keyed by code.
 */
package unnamed;

import org.ksoap2.serialization.KvmSerializable;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapPrimitive;

import java.util.Hashtable;
import java.util.Properties;

public class ReturnVariable implements KvmSerializable {
	public String code;
	public String value;
	
	public ReturnVariable() {
		super();
	}
	
	
	/**
	 * A null response, or a missing or non-string property, leaves the field null; only an exact
	 * SoapPrimitive or a String is accepted.
	 */
	public ReturnVariable (SoapObject response) {
		if (response == null) return;
		Object objCod;
		if ((response.hasProperty("codVarRetornoSTS"))) {
			objCod = response.getProperty("codVarRetornoSTS");
			if (objCod != null && objCod.getClass().equals(SoapPrimitive.class)) {
				this.code=((SoapPrimitive) objCod).toString();
			} else if (objCod != null && (objCod instanceof String)) {
				this.code=(String)objCod;
			}
		}if ((response.hasProperty("valorVarRetornoSTS"))) {
			objCod = response.getProperty("valorVarRetornoSTS");
			if (objCod != null && objCod.getClass().equals(SoapPrimitive.class)) {
				this.value=((SoapPrimitive) objCod).toString();
			} else if (objCod != null && (objCod instanceof String)) {
				this.value=(String)objCod;
			}
		}
	}
	public static Properties toProperties(ReturnVariable[] returnVars) {
		if (returnVars == null) return null;
		Properties props = null;
		if ( returnVars != null ) {
			props= new Properties();
			for ( int index = 0; index < returnVars.length; index++ ) {
				// Entries with a null slot, code or value are skipped, and a later entry with the
				// same code overwrites an earlier one.
				if ( returnVars[ index ] != null && returnVars[ index ].code != null && returnVars[ index ].value != null )
					props.setProperty(returnVars[ index ].code , returnVars[ index ].value);
			}
		}
		return props;
	}
	public static ReturnVariable[] parseArray (SoapObject array) {
		if (array == null) return null;
		ReturnVariable[] res = null;
		if ( array != null ) {
	
			int max = array.getPropertyCount();
			// The array keeps the response's full property count, so positions whose element is
			// not a SoapObject stay null, and toProperties skips them.
			res = new ReturnVariable[max];
			for ( int i = 0;i < max; i++ ) {
				final Object anyType = array.getProperty(i);
				if ( anyType != null && anyType.getClass().equals( SoapObject.class ) ) {
					final SoapObject soapRes = (SoapObject)array.getProperty(i);
					res[i] = new ReturnVariable(soapRes);
				}
			}
		}
		return res;
	}
	
	public int getPropertyCount() {
		return 2;
	}

	public String getCode() {
		return code;
	}

	public void setProperty(int arg0, Object arg1) {

	}

	public String getValue() {
		return value;
	}

	/**
	 * Any index other than 0 or 1 leaves info unchanged.
	 */
	public void getPropertyInfo(int index, Hashtable properties, PropertyInfo info) {
		switch (index) {
		case 0:
			info.type = PropertyInfo.STRING_CLASS;
			info.name = "codVarRetornoSTS";
			break;
		case 1:
			info.type = PropertyInfo.STRING_CLASS;
			info.name = "valorVarRetornoSTS";
			break;
		default:
			break;
		}
	}

	public Object getProperty(int index) {
		switch (index) {
		case 0:
			return code;
		case 1:
			return value;
		default:
			break;
		}
		return null;
	}


}
