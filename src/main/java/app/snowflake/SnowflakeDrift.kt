/*
 * Moves one drifting snowflake per frame: its horizontal velocity sways back and forth, and its
 * position advances by the owning DriftSet's speed, depth offset and shared velocity, then wraps
 * around the visible area.
 */
package app.snowflake

import particle.RotationData
import particle.Vector2
import kotlin.random.Random

class SnowflakeDrift(val snowflakeSet: DriftSet, float1: Float, float2: Float, float3: Float)
    : RotationData(float1, float2, float3) {

    /**
     * Dividing by float3 shrinks the size of 2, 3 or 4 as that value grows, e.g. 3 with float3 = 2
     * gives 1.5.
     */
    var size = Random.nextInt(2, 5) / float3
    var scale = 1f
    val velocity = Vector2(2.0F * Random.nextFloat() - 1f, 0.1f)
    var direction: Int

    init {
        // Drift direction is either -1 or 1
        direction = Random.nextInt(-1, 2)
        while (direction == 0) {
            direction = Random.nextInt(-1, 2)
        }
    }

    fun move(frameDuration: Float) {
        velocity.run {
            // Near the edges the drift direction is likely to turn around
            if (x >= 0.8f) {
                // Past 0.8 the sway turns back with probability 2 in 3, since nextInt(3) returns 1
                // or 2 in two cases out of three; otherwise it keeps going one more step.
                if (Random.nextInt(3) > 0) direction = -1
            } else if (x <= -0.8f) {
                if (Random.nextInt(3) > 0) direction = 1
            }
            x += 0.1f * direction

            this@SnowflakeDrift.run {
                // Each step is divided by frameDuration / scale and by depth, so longer frames or
                // a larger depth move the flake less per call.
                x += snowflakeSet.speed * velocity.x * 0.1f / (frameDuration / scale) / depth
                x += snowflakeSet.depthOffset * snowflakeSet.speed / (frameDuration / scale) / depth

                y += velocity.y * snowflakeSet.speed / (frameDuration / scale) / depth

                x += snowflakeSet.velocityX
                y += snowflakeSet.velocityY
                // Wrap flakes that left the visible area
                var off = 1 - depth
                if (y < -off) y += 1f + off
                if (y > 1f + off) {
                    y -= 1f + off
                    x = Random.nextFloat()
                }
                if (x < -off) x += 1f + off
                if (x > 1f  + off) x -= 1f + off
            }
        }

    }
}
