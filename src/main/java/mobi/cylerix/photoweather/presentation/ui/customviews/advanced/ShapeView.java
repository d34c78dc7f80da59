package mobi.cylerix.photoweather.presentation.ui.customviews.advanced;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.RadialGradient;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.View;

/**
 * The overlay's background: a solid colour or a linear (top to bottom) or radial gradient, as its
 * Schema says; radial gradients are scaled around the centre by the schema's scale.
 */
public class ShapeView extends View {

    public enum GradientType { LINEAR_GRADIENT, RADIAL_GRADIENT }

    public static class Schema implements java.io.Serializable {
        public String name;
        public int solidColor;
        public int[] gradientColors;
        public float[] positions;
        public GradientType gradientType = GradientType.LINEAR_GRADIENT;
        public float scaleX = 1f;
        public float scaleY = 1f;

        public Schema() {}

        /** A copy of another schema (the background list's preview of a choice). */
        public Schema(Schema other) {
            name = other.name;
            solidColor = other.solidColor;
            gradientColors = other.gradientColors == null ? null : other.gradientColors.clone();
            positions = other.positions == null ? null : other.positions.clone();
            gradientType = other.gradientType;
            scaleX = other.scaleX;
            scaleY = other.scaleY;
        }

        public String getName() { return name; }
        public void setName(String name) { this.name = name; }
        public int getSolidColor() { return solidColor; }
        public void setSolidColor(int solidColor) { this.solidColor = solidColor; }
        public int[] getGradientColors() { return gradientColors; }
        public void setGradientColors(int[] colors) { gradientColors = colors; }
        public int[] getColors() { return gradientColors; }
        public void setColors(int[] colors) { gradientColors = colors; }
        public float[] getPositions() { return positions; }
        public void setPositions(float[] positions) { this.positions = positions; }
        public GradientType getGradientType() { return gradientType; }
        public void setGradientType(GradientType type) { gradientType = type; }
        public float getScaleX() { return scaleX; }
        public void setScaleX(float scaleX) { this.scaleX = scaleX; }
        public float getScaleY() { return scaleY; }
        public void setScaleY(float scaleY) { this.scaleY = scaleY; }
    }

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Schema schema;

    public ShapeView(Context context) { super(context); }

    public ShapeView(Context context, AttributeSet attrs) { super(context, attrs); }

    public Schema getSchema() { return schema; }

    public void setSchema(Schema schema) {
        this.schema = schema;
        invalidateShape();
    }

    public void setColorFilter(ColorFilter filter) {
        paint.setColorFilter(filter);
        invalidate();
    }

    /** Rebuilds the paint from the schema and redraws. */
    public void invalidateShape() {
        int[] colors = schema == null ? null : schema.gradientColors;
        if (colors == null || getWidth() == 0 || getHeight() == 0) {
            paint.setShader(null);
        } else if (schema.gradientType == GradientType.RADIAL_GRADIENT) {
            paint.setShader(new RadialGradient(getWidth() / 2f, getHeight() / 2f,
                    Math.max(getWidth() * schema.scaleX, getHeight() * schema.scaleY) / 2f,
                    colors, schema.positions, Shader.TileMode.CLAMP));
        } else {
            paint.setShader(new LinearGradient(0, 0, 0, getHeight(), colors, schema.positions, Shader.TileMode.CLAMP));
        }
        paint.setColor(schema == null ? 0 : schema.solidColor);
        invalidate();
    }

    /** The older code's name for invalidateShape. */
    public void update() {
        invalidateShape();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        invalidateShape();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (schema != null) canvas.drawRect(0, 0, getWidth(), getHeight(), paint);
    }
}
