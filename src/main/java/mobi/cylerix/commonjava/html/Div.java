/*
 * An HTML div element that always writes a closing tag after its content.
 */
package mobi.cylerix.commonjava.html;

public class Div extends Tag {

	public Div() {
		super("div", true);
	}
}
