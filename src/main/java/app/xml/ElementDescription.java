/*
 * Describes the expected shape of an XML element as a tree: a namespace and a name, an optional
 * map from namespace name to URI, and child descriptions keyed by the qualified name XmlElement
 * builds from each child's namespace and name. findChild looks children up by that same key, which
 * is how ElementParser decides whether an incoming element is known.
 */
package app.xml;

import java.util.Hashtable;

public class ElementDescription
{
    private Hashtable namespaces;

    protected Hashtable children;
    protected String namespace;
    protected String name;

    public ElementDescription(String name)
    {
        this(null, name, null);
    }

    /**
     * Returns null when there are no children or the qualified name comes back null; the key must
     * be built exactly as in the four-argument constructor or lookups miss.
     */
    public ElementDescription findChild(String namespace, String name)
    {
        ElementDescription child = null;

        if (children != null)
        {
            String tag = XmlElement.qualifiedName(namespace, name);
            if (tag != null)
            {
                child = (ElementDescription) children.get(tag);
            }
        }

        return(child);
    }

    public String getName()
    {
        return(name);
    }

    public String getNamespace()
    {
        return(namespace);
    }

    public Hashtable getNamespaces()
    {
        return(namespaces);
    }

    /**
     * Does nothing unless both arguments are non-null; the name is the key, so a repeated name
     * replaces the earlier URI. Returns this for chaining.
     */
    public ElementDescription addNamespace(String uri, String name)
    {
        if (uri != null && name != null)
        {
            if (namespaces == null)
            {
                namespaces = new Hashtable();
            }

            namespaces.put(name, uri);
        }

        return(this);
    }

    public ElementDescription(String name, ElementDescription[] children)
    {
        this(null, name, children);
    }

    public ElementDescription(String namespace,
                              String name, ElementDescription[] children)
    {
        this(null, namespace, name, children);
    }

    /**
     * Null entries in the array are skipped, and two children with the same namespace and name
     * share one key, so the later replaces the earlier. A null array leaves children null.
     */
    public ElementDescription(String namespaceUri, String namespace,
                              String name, ElementDescription[] children)
    {
        this.namespace = namespace;
        this.name = name;

        this.addNamespace(namespaceUri, namespace);

        this.children = null;

        if (children != null)
        {
            this.children = new Hashtable();

            int count = children.length;
            for (int i = 0; i < count; i++)
            {
                if (children[i] != null)
                {
                    String tag = XmlElement.qualifiedName(children[i].namespace,
                                                          children[i].name);
                    this.children.put(tag, children[i]);
                }
            }
        }
    }
}
