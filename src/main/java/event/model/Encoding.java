/*
 * Immutable value object holding a non-null name and built through create. Equality, hashCode and
 * toString all depend only on the name, so two encodings with the same name can stand in for each
 * other as map keys or set members.
 */
package event.model;

import java.util.Objects;

public final class Encoding {
    private final String name;
    private Encoding(String name) {
      Objects.requireNonNull(name, "name is null");
	  this.name = name;
    }
    
    public static Encoding create(String name)
    {
    	return new Encoding(name);
    }
    
    public String getName()
    {
    	return this.name;
    }
    
    @Override
    public boolean equals (Object obj)
    {
    	if (this == obj) return true;
    	if (!(obj instanceof Encoding)) return false;
    	Encoding en = (Encoding) obj;
    	return (this.name.equals(en.name));
    }
    
    @Override
    public int hashCode ()
    {
    	int hc = 1000003;
    	hc ^= this.name.hashCode();
    	return hc;
    }
    
    @Override
    public String toString()
    {
    	return "Encoding{"
    			+ "name=" + "\""+this.name+"\""
    			+ "}";
    }
}
