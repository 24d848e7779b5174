/*
 * ElementDescription holding only child descriptions, first two constructor arguments null.
 */
package app.xml;

public class ParserConfig extends ElementDescription {
	
	public ParserConfig(ElementDescription[] childDescriptions) {
		super(null,null,childDescriptions);
	}
	
}
