/*
 * Computes x and y scale factors that stretch an image of one aspect ratio to cover a layout of
 * another. Each ratio is long side over short side, so orientation is ignored. Example: a 640x480
 * image (1.333) in a 1080x1920 layout (1.778) gives scaleX 1 and scaleY (int)(0.5625*640)/480 =
 * 360/480 = 0.75.
 */
package mobi.cylerix.cameraGL.main.common;

public class ImageScale {
	protected float mScaleX;
	protected float mScaleY;

	public ImageScale(int widthImage, int heightImage, int widthLayout, int heightLayout){
		setScale(widthImage, heightImage, widthLayout, heightLayout);
	}
	
	/**
	 * Returns 0 when either side is 0.
	 */
	private float getRatio(int width, int height){
		float ratio = 0;
		
		if (0 != width && 0 != height){
			ratio = width > height ? (float) width / height : (float) height / width;
		}
		
		return ratio;
	}
	
	private void setScale(int widthImage, int heightImage, int widthLayout, int heightLayout){
		// A zero-sized layout leaves both scales at their default of 0.
		if (0 == widthLayout || 0 == heightLayout){
			return;
		}
		
		final float preview = getRatio(widthImage, heightImage);
		final float fullscreen = getRatio(widthLayout, heightLayout);
		
		if (fullscreen > preview) {
			mScaleX = 1f;
			// The scaled side is truncated to an int before dividing, so the factor maps a whole
			// pixel count.
			mScaleY = (int) (((float) widthLayout / heightLayout) * widthImage) / (float) heightImage;
		} else if (fullscreen < preview) {
			mScaleX = (int) (heightImage / ((float) widthLayout / heightLayout)) / (float) widthImage;
			mScaleY = 1f;
		} else {
			mScaleX = 1f;
			mScaleY = 1f;
		}
	}
	
	public float getX(){
		return mScaleX;
	}
	
	public float getY(){
		return mScaleY;
	}
}
