/*
 * Turns a view's measure spec sizes into a final width and height, using the ratio settings of a
 * host AspectRatioLayout. init must run before getMeasuredDimension, because host is lateinit. The
 * host's properties are read on every call, so a change takes effect at the next measure.
 */
package mobi.cylerix.commonandroid.widget.newaspectratio

import android.view.View

class Measurement {
    lateinit var host:AspectRatioLayout
    /**
     * Every branch below reads this value as width over height. With inverse set, a ratio of 2
     * becomes 0.5, which gives a portrait shape.
     */
    private val dimensionRatioValueWhenInverse:Float get() = if(!host.dimensionRatioInverse) host.dimensionRatioValue else 1.0f/host.dimensionRatioValue
    fun init(host:AspectRatioLayout){
        this.host = host
    }
    /**
     * Only the size part of each spec is read, and the mode is ignored. The result holds width and
     * then height, each truncated toward zero.
     */
    fun getMeasuredDimension(widthMeasureSpec:Int, heightMeasureSpec:Int):IntArray{
        var width:Int = View.MeasureSpec.getSize(widthMeasureSpec)
        var height:Int = View.MeasureSpec.getSize(heightMeasureSpec)
        // apply aspect ratio
        when(host.dimensionRatioSide){
            // Fits the ratio inside both sizes. For 400x300 with ratio 2, sideByWidth is 200, so
            // the result is 400x200. For 400x100, sideByWidth 200 is above 100, so width becomes
            // 200 and the result is 200x100.
            AspectRatioLayout.DimensionRatioSide.AUTO->{
                val sideByWidth:Int = (width.toFloat()/this.dimensionRatioValueWhenInverse).toInt()
                if(sideByWidth>height){
                    width = (height.toFloat()*this.dimensionRatioValueWhenInverse).toInt()
                }else{
                    height = sideByWidth
                }
            }
            // The longer spec size becomes the ratio's longer side, so 400x300 with ratio 2 gives
            // 400x200.
            AspectRatioLayout.DimensionRatioSide.LONGER->{
                val side:Float = Math.max(width,height).toFloat()
                if(this.dimensionRatioValueWhenInverse>=1.0f){
                    width = side.toInt()
                    height = (side / this.dimensionRatioValueWhenInverse).toInt()
                }else{
                    width = (side * this.dimensionRatioValueWhenInverse).toInt()
                    height = side.toInt()
                }
            }
            // The shorter spec size becomes the ratio's shorter side, so the other side can exceed
            // its spec: 400x300 with ratio 2 gives 600x300.
            AspectRatioLayout.DimensionRatioSide.SHORTER->{
                val side:Float = Math.min(width,height).toFloat()
                if(this.dimensionRatioValueWhenInverse>=1.0f){
                    width = (side * this.dimensionRatioValueWhenInverse).toInt()
                    height = side.toInt()
                }else{
                    width = side.toInt()
                    height = (side / this.dimensionRatioValueWhenInverse).toInt()
                }
            }
            AspectRatioLayout.DimensionRatioSide.WIDTH->{
                height = (width.toFloat() / this.dimensionRatioValueWhenInverse).toInt()
            }
            AspectRatioLayout.DimensionRatioSide.HEIGHT->{
                width = (height.toFloat()* this.dimensionRatioValueWhenInverse).toInt()
            }
        }
        // apply factor
        width = (width.toFloat()*host.widthFactor).toInt()
        height = (height.toFloat()*host.heightFactor).toInt()
        return intArrayOf(width,height)
    }
}
