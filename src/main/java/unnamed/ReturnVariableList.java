package unnamed;

import java.util.Hashtable;
import java.util.Properties;
import java.util.Vector;

public class ReturnVariableList extends Vector implements f0.b.e.e {
	
	public ReturnVariableList(f0.b.e.h array) {
		if (array == null) return;
		if ( array != null ) {
			int max = array.a();
			for ( int i = 0;i < max; i++ ) {
				final Object anyType = array.j(i);
				if ( anyType != null && anyType.getClass().equals( f0.b.e.h.class ) ) {
					final f0.b.e.h soapRes = (f0.b.e.h)array.j(i);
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
				props.setProperty(
						(((ReturnVariable)rvl.get( index )).getCode()).trim() , 
						(((ReturnVariable)rvl.get( index )).getValue()).trim()
						);
			}
		}
		return props;
	}
	
	public int a() {
		return this.size();
	}

	public void e(int arg0, Object arg1) {

	}

	public void g(int index, Hashtable properties, f0.b.e.g info) {
		info.a = "VariableRetornoSTS";
		info.e = ReturnVariable.class;
	}

	public Object j(int index) {
		return this.get( index );
	}

}
