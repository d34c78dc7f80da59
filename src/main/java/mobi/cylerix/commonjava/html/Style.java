/*
 * A style element whose content is its Css rules followed by any added children.
 */
package mobi.cylerix.commonjava.html;

public class Style extends Tag {

	private final Css css = new Css();

	public Style() {
		super("style", true);
	}

	public Css getCss() {
		return css;
	}

	@Override
	protected String inner() {
		return css + super.inner();
	}
}
