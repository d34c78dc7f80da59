package app.snowflake

/**
 * Whether the particle effect (falling snow) over the camera and editor runs. DataViewModel holds
 * one, so the state outlives the views.
 */
class ParticleManager {
    private var active = false

    fun isActive(): Boolean = active

    fun setActive(active: Boolean) {
        this.active = active
    }

    fun reset() {
        active = false
    }
}
