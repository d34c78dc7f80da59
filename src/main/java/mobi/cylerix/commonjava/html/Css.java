package mobi.cylerix.commonjava.html;

import java.util.LinkedHashMap;
import java.util.Map;

/** Style sheet classes by name, written in the order they were put. */
public class Css {

	private final Map<String, CssClass> classes = new LinkedHashMap<>();

	public void putCssClass(CssClass cssClass) {
		classes.put(cssClass.getName(), cssClass);
	}

	public CssClass getCssClass(String name) {
		return classes.get(name);
	}

	@Override
	public String toString() {
		StringBuilder builder = new StringBuilder();
		for (CssClass cssClass : classes.values()) {
			builder.append(cssClass);
		}
		return builder.toString();
	}
}
