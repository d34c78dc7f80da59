/*
 * Models one falling snowflake with a whole-number size from 5 to 25, a random heading turned by
 * up to one radian, and a spin angle that SnowflakeSet.draw applies each frame.
 */
package app.snowflake

import particle.RotationData
import particle.Vector2
import kotlin.math.cos
import kotlin.math.sin
import kotlin.random.Random

class Snowflake(val snowflakeSet: SnowflakeSet, float1: Float, float2: Float)
    : RotationData(float1, float2, 1f) {

    val size = Random.nextInt(5, 26) / 1f
    val velocity = Vector2(2f * Random.nextFloat() - 1f, 0f)
    var spin: Int
    val speed: Float

    // Rotates the vector in place by the given angle in radians
    fun rotateVector(vector: Vector2, angle: Float) {
        val vx = vector.x
        val vy = vector.y
        vector.x = vx * cos(angle) - vy * sin(angle)
        vector.y = vx * sin(angle) + vy * cos(angle)
    }

    init {
        rotateVector(velocity, 2f * Random.nextFloat() - 1f)
        // Spin direction is either -1 or 1
        spin = Random.nextInt(-1, 2)
        while (spin == 0) {
            spin = Random.nextInt(-1, 2)
        }
        // speed is the per-frame rotation angle passed to rotateVector, either -0.05 or 0.05
        // radians.
        speed = 0.05f * spin
    }
}
