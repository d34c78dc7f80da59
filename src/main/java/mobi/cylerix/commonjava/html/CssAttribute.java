/*
 * A style declaration written as name:value; with no quoting, e.g. color:red;.
 */
package mobi.cylerix.commonjava.html;

public class CssAttribute extends Attribute {

	public CssAttribute(String name, String value) {
		super(name, value);
	}

	@Override
	public String toString() {
		return name + ":" + value + ";";
	}
}
