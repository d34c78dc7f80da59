package mobi.cylerix.commonjava.math;

import java.io.Serializable;

/** An axis-aligned rectangle: x, y is its top-left corner. */
public class Rectangle implements Serializable {
	public float x;
	public float y;
	public float width;
	public float height;

	public Rectangle() {
	}

	public Rectangle(float x, float y, float width, float height) {
		set(x, y, width, height);
	}

	public Rectangle set(float x, float y, float width, float height) {
		this.x = x;
		this.y = y;
		this.width = width;
		this.height = height;
		return this;
	}

	public float area() {
		return width * height;
	}

	public Vector2 getCenter(Vector2 out) {
		return out.set(x + width / 2, y + height / 2);
	}

	public Rectangle setCenter(Vector2 center) {
		x = center.x - width / 2;
		y = center.y - height / 2;
		return this;
	}

	/** Shrinks each side by the amount, keeping the centre. */
	public Rectangle inset(float amount) {
		return set(x + amount, y + amount, width - 2 * amount, height - 2 * amount);
	}

	/** Scales this rectangle, keeping its aspect ratio, to the largest size that fits inside the other, centred in it. */
	public Rectangle fitInside(Rectangle other) {
		float scale = Math.min(other.width / width, other.height / height);
		width *= scale;
		height *= scale;
		return setCenter(other.getCenter(new Vector2()));
	}

	/** Width over height. */
	public float aspectRatio() {
		return width / height;
	}

	/** Cuts this rectangle down to the part that lies inside the other. */
	public Rectangle clampTo(Rectangle other) {
		float left = Math.max(x, other.x);
		float top = Math.max(y, other.y);
		float right = Math.min(x + width, other.x + other.width);
		float bottom = Math.min(y + height, other.y + other.height);
		return set(left, top, Math.max(0f, right - left), Math.max(0f, bottom - top));
	}

	public boolean overlaps(Rectangle other) {
		return x < other.x + other.width && other.x < x + width && y < other.y + other.height && other.y < y + height;
	}

	/** The part of this rectangle's area that the other covers, 0 to 1. */
	public float intersectionFactor(Rectangle other) {
		float w = Math.min(x + width, other.x + other.width) - Math.max(x, other.x);
		float h = Math.min(y + height, other.y + other.height) - Math.max(y, other.y);
		if (w <= 0 || h <= 0 || area() == 0) {
			return 0;
		}
		return w * h / area();
	}
}
