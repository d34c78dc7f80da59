/*
 * Holds four integer channel values (red, green, blue, alpha) that the constructor sets once and
 * the getters read back; nothing here limits their range.
 */
package mobi.cylerix.cameraGL.model;

public class BackgroundColor {

	// ********************************** VARIABLES **********************************
	private int 
		mR,
		mG,
		mB,
		mA;

	// ********************************** METHODS ************************************
	public BackgroundColor(int _r, int _g, int _b, int _a) {
		mR = _r;
		mG = _g;
		mB = _b;
		mA = _a;
	}

	public int 
		getA() {
			return mA;
		}
	public int 
		getB() {
			return mB;
		}
	public int 
		getG() {
			return mG;
		}
	public int 
		getR() {
			return mR;
		}
}
