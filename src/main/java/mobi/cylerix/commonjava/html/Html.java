/*
 * The html root element, always written with a closing tag after its content.
 */
package mobi.cylerix.commonjava.html;

public class Html extends Tag {

	public Html() {
		super("html", true);
	}
}
