package mobi.cylerix.commonjava.math;

public class Circle {
	public float x;
	public float y;
	public float radius;

	/** The largest circle inside the rectangle, at its centre. */
	public Circle fitInside(Rectangle rectangle) {
		x = rectangle.x + rectangle.width / 2;
		y = rectangle.y + rectangle.height / 2;
		radius = Math.min(rectangle.width, rectangle.height) / 2;
		return this;
	}
}
