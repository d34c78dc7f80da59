/*
 * The HTML script element as a Tag named "script"; addCustomExpression only delegates to Tag.
 */
package mobi.cylerix.commonjava.html;

public class Script extends Tag {

	public Script() {
		super("script", true);
	}

	@Override
	public void addCustomExpression(String expression) {
		super.addCustomExpression(expression);
	}

}
