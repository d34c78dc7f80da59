/*
 * Draws one circle per item of a SingleSelectionModel, in a row centred on the view, and paints
 * the selected item's circle with its own paint. The view keeps its size in bounds, taken from
 * onSizeChanged. Each draw rebuilds the cells and circles from that size, the model's item count
 * and the spaceDivider inset read from attributes. With no model set, nothing beyond the base view
 * is drawn.
 */
package mobi.cylerix.commonandroid.widget.indicator;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Build;
import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import mobi.cylerix.commonandroid.R;
import mobi.cylerix.commonjava.control.SelectableImpl;
import mobi.cylerix.commonjava.control.SingleSelectionModel;
import mobi.cylerix.commonjava.math.Circle;
import mobi.cylerix.commonjava.math.Rectangle;
import mobi.cylerix.commonjava.math.Vector2;

public class CircleIndicator extends View {

    private static final boolean DRAW_RECTANGLE = false;
    private static final boolean DYNAMIC = false;
    /**
     * Inset applied to every cell before its circle is fitted. It is read through getDimension, so
     * it is already in pixels, and it stays 0 when the attribute is absent.
     */
    private float spaceDivider;
    private Paint fillPaint;
    private Paint strokePaint;
    private Paint selectedPaint;
    /**
     * Supplies both the number of circles and the selected index; it may be null.
     */
    private SingleSelectionModel<SelectableImpl> selectionModel;
    /**
     * Box the size of the view, updated only in onSizeChanged.
     */
    private Rectangle bounds = new Rectangle();
    /**
     * Rebuilt on every adjust call. The circle at each index is fitted into the rectangle at the
     * same index, so both lists follow the model's item order.
     */
    private List<Rectangle> rectangleList = new ArrayList<>();
    private List<Circle> circleList = new ArrayList<>();

    public CircleIndicator(Context context) {
        super(context);
        onCreate(context, null, 0, 0);
    }

    @SuppressWarnings("ResourceType")
    public CircleIndicator(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        onCreate(context, attrs, 0, 0);
    }

    @SuppressWarnings("ResourceType")
    public CircleIndicator(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        onCreate(context, attrs, defStyleAttr, 0);
    }

    @SuppressWarnings("ResourceType")
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public CircleIndicator(Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        onCreate(context, attrs, defStyleAttr, defStyleRes);
    }

    /**
     * Clears both lists first, so with a null model they stay empty and draw paints no circles.
     */
    private void adjust() {
        rectangleList.clear();
        circleList.clear();

        if (selectionModel != null) {
            // Each cell is a square whose side is the view height. The row's width therefore grows
            // with the item count and can exceed the view's width.
            Rectangle cell = new Rectangle(0, 0, bounds.height, bounds.height);
            Rectangle row = new Rectangle();
            row.width = cell.width * selectionModel.size();
            row.height = cell.height;
            Vector2 vector2 = new Vector2();
            bounds.getCenter(vector2);
            row.setCenter(vector2);

            for (int index = 0; index < selectionModel.size(); index++) {
                Rectangle rectangle = new Rectangle();
                // index × row.width / size equals index × cell.width, so the cells sit side by
                // side. At height 20 with three items, the offsets from row.x are 0, 20 and 40.
                rectangle.x = row.x + index * row.width / selectionModel.size();
                // cell.y is 0, so every cell starts at the view's top edge.
                rectangle.y = cell.y;
                rectangle.width = cell.width;
                rectangle.height = cell.height;
                rectangleList.add(rectangle);
            }

            // Insetting runs as a separate pass after all cells are placed, so the positions above
            // are computed from the full cell width.
            for (int index = 0; index < rectangleList.size(); index++) {
                Rectangle rectangle = rectangleList.get(index);
                rectangle.inset(spaceDivider);
            }

            // Each circle is fitted to its cell after the inset, so spaceDivider controls the gap
            // between neighbouring circles.
            for (Rectangle rectangle : rectangleList) {
                Circle circle = new Circle();
                circle.fitInside(rectangle);
                circleList.add(circle);
            }
        }
    }

    private void handleStyledAttributes(TypedArray typedArray) {
        spaceDivider = typedArray.getDimension(R.styleable.CircleIndicator_CircleIndicator_spaceDivider, spaceDivider);
    }

    private int randomColor() {
        Random random = new Random();
        return Color.rgb(random.nextInt(255), random.nextInt(255), random.nextInt(255));
    }

    /**
     * Geometry is rebuilt on every draw, so a size or model change shows at the next redraw
     * without any extra call.
     */
    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);

        adjust();

        for (int index = 0; index < circleList.size(); index++) {
            Circle circle = circleList.get(index);
            // selectionModel cannot be null here, because circles only exist when adjust found a
            // model.
            if (index == selectionModel.getSelectedIndex()) {
                canvas.drawCircle(circle.x, circle.y, circle.radius, selectedPaint);
            } else {
                canvas.drawCircle(circle.x, circle.y, circle.radius, fillPaint);
            }
        }
    }

    public SingleSelectionModel<SelectableImpl> getSelectionModel() {
        return selectionModel;
    }

    /**
     * Attributes are read and the TypedArray recycled before the paints are created; the array is
     * not touched after recycle.
     */
    protected void onCreate(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.CircleIndicator, defStyleAttr, defStyleRes);
        handleStyledAttributes(typedArray);
        typedArray.recycle();

        fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        fillPaint.setColor(0x8A9E9E9E);

        strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setStrokeWidth(2);
        strokePaint.setColor(Color.RED);

        selectedPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        selectedPaint.setColor(Color.WHITE);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Keeps bounds in step with the view's size; adjust reads only this box, not getWidth or
        // getHeight.
        bounds.set(0, 0, w, h);
    }

    /**
     * Stores the model without invalidating, so the new model appears at the next draw.
     */
    public void setSelectionModel(SingleSelectionModel<SelectableImpl> selectionModel) {
        this.selectionModel = selectionModel;
    }
}
