/*
 * A mutable three-component float vector with unit-axis and zero constants. Every constructor and
 * set overload ends in set(x, y, z), which returns this so that calls can be chained. set changes
 * the instance in place, so call cpy before changing a shared vector such as X.
 */
package mobi.cylerix.commonjava.math;

import java.io.Serializable;

public class Vector3 implements Serializable {

	public static final Vector3 X = new Vector3(1, 0, 0);
	public static final Vector3 Y = new Vector3(0, 1, 0);
	public static final Vector3 Z = new Vector3(0, 0, 1);
	public static final Vector3 Zero = new Vector3(0, 0, 0);

	public float x;
	public float y;
	public float z;

	public Vector3() {
	}

	public Vector3(float x, float y, float z) {
		this.set(x, y, z);
	}

	public Vector3(Vector2 v, float z) {
		this.set(v.x, v.y, z);
	}

	public Vector3(Vector3 v) {
		this.set(v);
	}

	/**
	 * The array needs at least three elements; any elements after the third are ignored.
	 */
	public Vector3(float arr[]) {
		this.set(arr[0], arr[1], arr[2]);
	}

	public Vector3 cpy() {
		return new Vector3(this);
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;

		// Because classes are compared exactly, a subclass instance never equals a plain Vector3
		// with the same components.
		if (obj == null || getClass() != obj.getClass())
			return false;

		Vector3 vector3 = (Vector3) obj;

		// Float.compare counts NaN as equal to NaN and tells 0.0f apart from -0.0f.
		if (Float.compare(vector3.x, x) != 0)
			return false;
		if (Float.compare(vector3.y, y) != 0)
			return false;
		return Float.compare(vector3.z, z) == 0;

	}

	@Override
	public int hashCode() {
		// Both 0.0f and -0.0f compare equal to +0.0f, so both hash to 0. This stays consistent
		// with equals, which tells them apart.
		int result = (x != +0.0f ? Float.floatToIntBits(x) : 0);
		result = 31 * result + (y != +0.0f ? Float.floatToIntBits(y) : 0);
		result = 31 * result + (z != +0.0f ? Float.floatToIntBits(z) : 0);
		return result;
	}

	public Vector3 set(float x, float y, float z) {
		this.x = x;
		this.y = y;
		this.z = z;
		return this;
	}

	public Vector3 set(Vector2 vector2, float z) {
		return this.set(vector2.x, vector2.y, z);
	}

	public Vector3 set(Vector3 vector3) {
		return this.set(vector3.x, vector3.y, vector3.z);
	}

	public Vector3 set(float arr[]) {
		return this.set(arr[0], arr[1], arr[2]);
	}

	@Override
	public String toString() {
		return "(" + x + "," + y + "," + z + ")";
	}
}
