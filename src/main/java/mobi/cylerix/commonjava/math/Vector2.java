package mobi.cylerix.commonjava.math;

import java.io.Serializable;

/** A point or a direction in the plane. */
public class Vector2 implements Serializable {
	public float x;
	public float y;

	public Vector2() {
	}

	public Vector2(float x, float y) {
		this.set(x, y);
	}

	public Vector2 set(float x, float y) {
		this.x = x;
		this.y = y;
		return this;
	}
}
