package unnamed;

import java.util.Hashtable;
import java.util.Properties;

public class ReturnVariable implements f0.b.e.e {
	public String code;
	public String value;
	
	public ReturnVariable() {
		super();
	}
	
	
	public ReturnVariable (f0.b.e.h response) {
		if (response == null) return;
		Object objCod;
		if ((response.u("codVarRetornoSTS"))) {
			objCod = response.s("codVarRetornoSTS");
			if (objCod != null && objCod.getClass().equals(f0.b.e.i.class)) {
				this.code=((f0.b.e.i) objCod).toString();
			} else if (objCod != null && (objCod instanceof String)) {
				this.code=(String)objCod;
			}
		}if ((response.u("valorVarRetornoSTS"))) {
			objCod = response.s("valorVarRetornoSTS");
			if (objCod != null && objCod.getClass().equals(f0.b.e.i.class)) {
				this.value=((f0.b.e.i) objCod).toString();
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
				props.setProperty(returnVars[ index ].code , returnVars[ index ].value);
			}
		}
		return props;
	}
	public static ReturnVariable[] parseArray (f0.b.e.h array) {
		if (array == null) return null;
		ReturnVariable[] res = null;
		if ( array != null ) {
	
			int max = array.a();
			res = new ReturnVariable[max];
			for ( int i = 0;i < max; i++ ) {
				final Object anyType = array.j(i);
				if ( anyType != null && anyType.getClass().equals( f0.b.e.h.class ) ) {
					final f0.b.e.h soapRes = (f0.b.e.h)array.j(i);
					res[i] = new ReturnVariable(soapRes);
				}
			}
		}
		return res;
	}
	
	public int a() {
		return 2;
	}

	public String getCode() {
		return code;
	}

	public void e(int arg0, Object arg1) {

	}

	public String getValue() {
		return value;
	}

	public void g(int index, Hashtable properties, f0.b.e.g info) {
		switch (index) {
		case 0:
			info.e = f0.b.e.g.i;
			info.a = "codVarRetornoSTS";
			break;
		case 1:
			info.e = f0.b.e.g.i;
			info.a = "valorVarRetornoSTS";
			break;
		default:
			break;
		}
	}

	public Object j(int index) {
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
