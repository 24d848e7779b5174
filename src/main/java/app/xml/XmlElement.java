/*
 * Represents one parsed XML element with its attributes, text, namespace prefixes and children,
 * and serializes the tree back to XML text. Children are grouped by a key built with
 * qualifiedName; the keys are kept in first-seen order, and children are found by key and
 * position. Each child holds its parent, so prefix lookup climbs toward the root. toXmlString
 * drives appendTo, which writes the start tag with appendStartTag, then either escaped text or
 * each child group recursively, then appendEndTag, passing down the default namespace in effect.
 */
package app.xml;

import app.log2.Logger;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.TimeZone;
import java.util.Vector;

import org.xml.sax.Attributes;

public class XmlElement {
	/**
	 * Text that can be built from pieces: appends collect in a builder, and the first getText
	 * afterwards folds them into one trimmed string and caches it.
	 */
	public class TextContent {
		private String text;
		private StringBuilder textBuilder;
		
		public TextContent() {
			this.text = null;
			this.textBuilder = null;
		}
		
		public TextContent(String text) {
			this.setText(text);
		}
		
		/**
		 * Any existing text seeds the new builder, so after getText returns "ab", append("c")
		 * leads to "abc". Setting text to null marks the cache stale for getText.
		 */
		protected void append(String text) {
			if( text != null ) {
				if( textBuilder == null ) {
					textBuilder = new StringBuilder();
					if( this.text != null ) {
						textBuilder.append(this.text.toString());
					}
				}
				textBuilder.append(text);
				this.text = null;
			}			
		}
		
		/**
		 * Trimming applies only to appended text, not to a value given through setText. Appends "
		 * a" and "b " give "ab".
		 */
		public String getText() {
			if( text == null && textBuilder != null ) {
				text = textBuilder.toString().trim();
				textBuilder = null;
			}
			return text;
		}
		
		public void setText(String text) {
			this.text = text;
			this.textBuilder = null;
		}
		
		@Override
		public String toString() {
			if( this.text == null ) {
				return "";
			}
			return this.text;
		}
	}
	/**
	 * Keeps uri and localName apart from the value so that appendStartTag can pick a prefix for
	 * the namespace.
	 */
	public class XmlAttribute extends TextContent {
		private String uri;
		private String localName;
		
		public XmlAttribute(String uri,String localName,String text) {
			super(text);
			this.uri = uri;
			this.localName = localName;
		}
	}
	
	private static Hashtable dateFormats;
	/**
	 * Maps each attribute's qualifiedName key to its XmlAttribute; null when the element had no
	 * attributes.
	 */
	private Hashtable attributes;
	/**
	 * Child keys in the order their first child was added; appendTo writes the groups in this
	 * order.
	 */
	private Vector childNames;
	/**
	 * Maps a child key to a Vector of the children with that key, in insertion order.
	 */
	private Hashtable childrenByName;
	private String localName;
	/**
	 * qualifiedName of namespaceUri and localName. A null key makes the element a bare container
	 * whose own tags are never written.
	 */
	private String key;	
	private XmlElement parent;
	/**
	 * Namespace URI to prefix, as handed in by setNamespaces; every entry is declared as xmlns on
	 * this element's start tag.
	 */
	private Hashtable prefixByUri;

	private TextContent textContent;

	private String namespaceUri;

	private Hashtable uriByPrefix;


	
	static {		
		dateFormats = new Hashtable();

		Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
		final SimpleDateFormat sdf = new SimpleDateFormat();
		
		dateFormats.put(	"yyyy-MM-dd'T'HH:mm:ss",
				new Object() {
				});

		dateFormats.put(	"yyyy-MM-dd",
						new Object() {
		});

		dateFormats.put(	"yyyyMMdd",
				new Object() {
		});

	}
	
	/**
	 * Children added here get this element as parent, so their prefix lookups at serialization
	 * time reach its namespace map.
	 */
	private XmlElement(Hashtable namespaces,String namespaceUri,String localName,Attributes attributes,XmlElement[] children) {
		this.namespaceUri = namespaceUri;
		this.localName = localName;
		this.key = qualifiedName(namespaceUri,localName);
		
		this.setNamespaces(namespaces);

		this.readAttributes(attributes);

		this.addChildren(children);
	}
	
	private void appendIndent(StringBuilder builder, int level) {
		for( int i = 0 ; i < level; i++ ) {
			builder.append("  ");
		}
	}
	
	/**
	 * Uses the same prefix choice as appendStartTag, keyed on the parent's default namespace, so
	 * the end tag's name matches the start tag's.
	 */
	private void appendEndTag(StringBuilder builder, String parentUri, int level) { 
		if( level != -2 && level != -1 ) {
			this.appendIndent(builder,level);
		}
		String prefix = this.namespaceUri != null && this.namespaceUri.equals(parentUri) ? null : this.resolvePrefix(this.namespaceUri);
		if( prefix == null ) {
			builder.append("</");
			builder.append(this.localName);
			builder.append(">");
		}
		else {
			builder.append("</");
			builder.append(prefix);
			builder.append(':');
			builder.append(this.localName);
			builder.append(">");
		}
	}

	private TextContent ensureTextContent() {
		if( this.textContent == null ) {
			this.textContent = new TextContent();
		}
		return this.textContent;
	}

	private String getPrefix(String namespaceUri) {
		if( namespaceUri != null && this.prefixByUri != null ) {
			return (String) this.prefixByUri.get(namespaceUri);
		}
		return null;
	}

	/**
	 * A non-empty URI is joined with a colon: ("urn:x", " item") gives "urn:x:item". A null or
	 * empty URI gives just the trimmed local name, so both match getChild("item"). Both null gives
	 * null.
	 */
	public static String qualifiedName(String namespaceUri,String localName) {
		String fullName = null;
		if( namespaceUri != null ) {
			StringBuilder builder = new StringBuilder();			
			if( namespaceUri.length() > 0 ) {
				builder.append(namespaceUri);
				builder.append(":");
			}
			if( localName != null ) {
				builder.append(localName.trim());
			}
			fullName = builder.toString();
		}
		else if( localName != null ) {
			fullName = localName.trim();
		}
		return fullName;
	}

	public void setLogger(Logger logger) {
		
	}
	
	/**
	 * Null gives "". CR, LF and tab become character references (e.g. "a\nb" gives "a&#10;b") so
	 * XML parsers don't normalize them to spaces inside attribute values. Both quote kinds are
	 * escaped so the result fits either attribute delimiter.
	 */
	public static String escapeXml(String text) {
		String escaped = "";
		if( text != null ) {
			StringBuilder builder = new StringBuilder();

			for( int i = 0; i < text.length(); i++ ) {
				char ch = text.charAt(i);
				if( ch == '\r' || ch == '\n' || ch == '\t' ) {
					builder.append("&#" + (int) ch + ";");					
				}
				else if( ch == '"' || ch == '\'' ) {
					builder.append(ch=='"'?"&quot;":"&apos;");
				}
				else if( ch == '<' ) {
					builder.append("&lt;");
				}
				else if( ch == '>' ) {
					builder.append("&gt;");
				}
				else if( ch == '&' ) {
					builder.append("&amp;");
				}
				else {
					builder.append(ch);
				}
			}
			escaped = builder.toString();
		}
		return escaped;
	}

	/**
	 * Pairs with a null key or value are skipped, and a later attribute with the same key replaces
	 * an earlier one.
	 */
	private void readAttributes(Attributes attributes) {
		if( attributes != null ) {
			int n = attributes.getLength();
			if( n > 0 ) {
				this.attributes = new Hashtable();
				for( int i = 0; i < n ; i++ ) {
					String namespaceUri = attributes.getURI(i);
					String localName = attributes.getLocalName(i);
					String value = attributes.getValue(i);

					String key = qualifiedName(namespaceUri,localName);
					
					if( key != null && value != null ) {
						XmlAttribute xmlAttribute = new XmlAttribute(namespaceUri,localName,value);
						this.attributes.put(key, xmlAttribute);
					}
				}
			}
		}
	}

	/**
	 * A non-null empty array still creates the maps, so appendTo treats the element as a parent:
	 * it writes the open and close tags on separate lines and no text.
	 */
	private void addChildren(XmlElement[] children) {
		if( children != null ) {
			this.childrenByName = new Hashtable();
			this.childNames = new Vector();
			for( XmlElement child: children ) {
				this.addChild(child);
			}
		}
	}

	/**
	 * Stores the given map itself as prefixByUri and builds the inverse map. When two URIs share a
	 * prefix, whichever is enumerated last wins in uriByPrefix. A null map clears both.
	 */
	private void setNamespaces(Hashtable namespaces) {
		this.prefixByUri = namespaces;
		
		if( namespaces != null ) {
			if( this.uriByPrefix == null ) {				
				this.uriByPrefix = new Hashtable();
			}
			else {
				this.uriByPrefix.clear();
			}
			
			Enumeration e = this.prefixByUri.keys();
			while( e.hasMoreElements() ) {
				String namespaceUri = (String) e.nextElement();
				if( namespaceUri != null ) {
					Object anyPrefix = this.prefixByUri.get(namespaceUri);
					if( anyPrefix instanceof String ) {
						String prefix = (String) anyPrefix;
						this.uriByPrefix.put(prefix,namespaceUri);
					}
				}
			}
		}
		else {
			this.uriByPrefix = null;
		}
	}

	/**
	 * Checks this element, then each ancestor in turn; the nearest declaration wins, and null
	 * means no element up to the root maps the URI.
	 */
	private String resolvePrefix(String namespaceUri) {
		String prefix = this.getPrefix(namespaceUri);
		
		if( prefix == null && this.parent != null ) {
			prefix = this.parent.resolvePrefix(namespaceUri);
		}

		return prefix;
	}

	/**
	 * Returns the default namespace children should assume: the inherited one, or this element's
	 * URI when it had to declare it with xmlns. Example: URI "urn:a" with no prefix anywhere and
	 * no inherited default writes <item xmlns="urn:a"> and returns "urn:a", so a child in "urn:a"
	 * is written as <sub>.
	 */
	private String appendStartTag(StringBuilder builder, String replacementParentUri,int level) {
		String parentUri = replacementParentUri;
		if( level != -2 && level != -1 ) {
			this.appendIndent(builder,level);
		}
		builder.append("<");
		if( this.namespaceUri != null ) {
			if( this.namespaceUri.equals(replacementParentUri) ) {
				builder.append(this.localName);
			}
			else {
				String prefix = this.getPrefix(this.namespaceUri);
				if( prefix == null ) {
					prefix = this.resolvePrefix(this.namespaceUri);
					if( prefix == null ) {
						parentUri = this.namespaceUri;
						builder.append(this.localName);
						builder.append(" xmlns=\"");
						builder.append(this.namespaceUri);
						builder.append("\"");
					}
					else {
						builder.append(prefix);
						builder.append(':');
						builder.append(this.localName);
					}
				}
				else {
					builder.append(prefix);
					builder.append(':');
					builder.append(this.localName);
				}
			}			
		}
		else {
			builder.append(this.localName);
			// An element without a namespace under an inherited default undeclares it, so it is
			// not read as being in the parent's namespace.
			if( replacementParentUri != null ) {
				builder.append(" xmlns=\"\"");
			}
		}
		// Every prefix in this element's own map is declared here, whether or not anything below
		// uses it.
		if( prefixByUri != null ) {
			Enumeration e = this.prefixByUri.keys();
			while( e.hasMoreElements() ) {
				String elementNamespaceUri = (String) e.nextElement();
				String prefix = (String) this.prefixByUri.get(elementNamespaceUri);
				builder.append(" xmlns:");
				builder.append(prefix);
				builder.append("=\"");
				builder.append(elementNamespaceUri);
				builder.append("\"");								
			}
		}
		
		if( this.attributes != null ) {
			Enumeration e = this.attributes.keys();
			while( e.hasMoreElements() ) {
				String key = (String) e.nextElement();
				XmlAttribute attribute = (XmlAttribute) this.attributes.get(key);
				if( attribute != null ) {
					String namespaceUri = attribute.uri;
					String localName = attribute.localName;
					String text = attribute.getText();
					String value;
					if( text != null ) {
						value = escapeXml(text);
					}
					else {
						value = "";
					}
					String prefix = null;
					
					if( namespaceUri != null ) {
						prefix = this.resolvePrefix(namespaceUri);
					}
					// An attribute with no namespace, or whose namespace has no prefix up the
					// tree, is written with its bare local name.
					if( prefix != null ) {
						builder.append(" ");
						builder.append(prefix);
						builder.append(":");
						builder.append(localName);
						builder.append("=\"");
						builder.append(value);
						builder.append("\"");								
					}
					else {
						builder.append(" ");
						builder.append(localName);
						builder.append("=\"");
						builder.append(value);
						builder.append("\"");								
					}
				}
			}
		}
		builder.append(">");
		return parentUri;
	}

	/**
	 * Sets parent even for a keyless child, but only children with a key are stored. A repeat key
	 * joins the existing group without changing the childNames order.
	 */
	protected void addChild(XmlElement child) {
		if( child != null ) {
			child.parent = this;
			String key = child.key;
			if( key != null ) {
				if( this.childrenByName == null ) {
					this.childrenByName = new Hashtable();
					this.childNames = new Vector();
				}
				Vector childGroup = (Vector) this.childrenByName.get(key);
				if( childGroup == null ) {
					childGroup = new Vector();
					this.childrenByName.put(key,childGroup);
				}
				
				childGroup.addElement(child);

				if( this.childNames == null ) {
					this.childNames = new Vector();
				}
				
				if( !this.childNames.contains(key) ) {
					this.childNames.addElement(key);
				}
			}
		}
	}

	protected void appendText(String text) {
		TextContent textContent = this.ensureTextContent();
		textContent.append(text);
	}

	/**
	 * Level -2 writes everything on one line. Level -1 adds line breaks without indentation, and
	 * any other level indents two spaces per step and raises the level for children. Text is
	 * written only when there are no child groups.
	 */
	protected void appendTo(StringBuilder builder,String parentUri,int level) {
		String newUri = null;

		if( this.childNames != null ) {

			if( this.key != null ) {
				newUri = this.appendStartTag(builder,parentUri,level);
				if( level != -2 ) {
					builder.append("\n");
				}
			}

			int cn = this.childNames.size();
			// Children are written group by group, so children added as a, b, a come out as a, a,
			// b.
			for( int ci = 0; ci < cn ; ci++ ) {
				String ckey = (String) this.childNames.elementAt(ci);
				Vector children = (Vector) this.childrenByName.get(ckey);				
				if( children != null ) {
					int cl = level;
					if( level != -2 && level != -1 ) {
						cl++;
					}
					int csn = children.size();
					for( int cni = 0; cni < csn ; cni++ ) {
						XmlElement child = (XmlElement) children.elementAt(cni);
						if( child != null ) {
							child.appendTo(builder,newUri,cl);
						}
					}
				}
			}

			if( this.key != null ) {
				this.appendEndTag(builder,parentUri,level);
				if( level != -2 ) {
					builder.append("\n");
				}
			}
		}
		else if( this.key != null ) {
			newUri = this.appendStartTag(builder,parentUri,level);
			String value = this.getTextValue();
			if( value != null ) {
				builder.append(escapeXml(value));
			}
			// Passing -2 keeps the end tag right after the text, with no indent or line break
			// before it.
			this.appendEndTag(builder,parentUri,-2);
			if( level != -2 ) {
				builder.append("\n");
			}
		}
	}
	
	public XmlElement getChild(String key) {
		return this.findChild(null,key,0);
	}

	public XmlElement getChildAt(String localName,int pos) {
		return this.findChild(null,localName,pos);
	}
	
	/**
	 * The key is rebuilt with qualifiedName, so a namespaced child needs its URI here. A position
	 * outside the group, including a negative one, gives null.
	 */
	public XmlElement findChild(String childUri,String localName,int pos) {
		XmlElement xmlElement = null;

		if( this.childrenByName != null ) {
			String key = qualifiedName(childUri,localName);
			Vector children = (Vector) this.childrenByName.get(key);
			if( children != null ) {
				int n = children.size();
				if( pos >= 0 && pos < n ) {
					xmlElement = (XmlElement) children.elementAt(pos);
				}
			}
		}

		return xmlElement;
	}

	public int countChildren(String key) {
		return this.countChildrenNs(null,key);
	}
	
	public int countChildrenNs(String namespaceUri,String localName) {
		int count = 0;
		if( this.childrenByName != null ) {
			String key = qualifiedName(namespaceUri,localName);
			Vector children = (Vector) this.childrenByName.get(key);
			if( children != null ) {
				count =  children.size(); 
			}
		}
		return count;
	}

	/**
	 * Since key order and group order both follow insertion, this is the first keyed child ever
	 * added.
	 */
	public XmlElement getFirstChild() {
		XmlElement child = null;
		if( this.childNames != null ) {
			int n = this.childNames.size();
			if( n > 0 ) {
				String firstChildName = (String) this.childNames.elementAt(0);
				Vector firstChildren = (Vector) this.childrenByName.get(firstChildName);
				if( firstChildren != null ) {
					int size = firstChildren.size();
					if( size > 0 ) {
						child = (XmlElement) firstChildren.elementAt(0);						
					}
				}
			}
		}
		return child;
	}

	public String getLocalName() {
		return this.localName;
	}

	/**
	 * Null when no text was appended or set; appended text comes back trimmed.
	 */
	public String getTextValue() {
		TextContent textContent = this.textContent;
		String text = null;

		if( textContent != null ) {
			text = textContent.getText();
		}

		return text;
	}
	
	public String getChildText(String key) {
		return this.findChildText(null,key,0);
	}
	
	public String findChildText(String namespaceUri,String key,int pos) {		
		XmlElement child = this.findChild(namespaceUri,key,pos);

		return child != null?child.getTextValue():null;
	}

	@Override
	public String toString() {
		return this.toXmlString(0);
	}
	
	/**
	 * depth is the starting level for appendTo, such as 0 for indented output or -2 for one line.
	 * Output starts with no inherited default namespace.
	 */
	public String toXmlString(int depth) {
		StringBuilder builder = new StringBuilder();
		this.appendTo(builder,null,depth);
		return builder.toString();
	}

	/**
	 * A null description gives null namespaces, URI and name, and so a null key. Attributes still
	 * come from the SAX list, and children are added later through addChild.
	 */
	protected XmlElement(ElementDescription elementDescription,Attributes attributes) {
		this(
				elementDescription != null ? elementDescription.getNamespaces(): null,
				elementDescription != null ? elementDescription.getNamespace(): null,
				elementDescription != null ? elementDescription.getName(): null,
				attributes,
				null
			);
	}
		

}
