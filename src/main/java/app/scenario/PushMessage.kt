package app.scenario

/**
 * Every scenario here keeps the defaults: weight 1, the sunny icon and dispatch true.
 */
data class PushMessage(val title: String,
                       val message: String,
                       val type: String,
                       val weight: Int = 1,
                       val icon: String = "ic_action_wb_sunny_light",
                       val dispatch: Boolean = true) {

    /**
     * Java form: bits 3 and 4 of defaults (8, 16) keep the default weight and icon; a null icon
     * keeps the default too.
     */
    constructor(weight: Int, defaults: Int, title: String, message: String, type: String, icon: String?) : this(
        title, message, type,
        if (defaults and 8 != 0) 1 else weight,
        if (defaults and 16 != 0 || icon == null) "ic_action_wb_sunny_light" else icon
    )

    /**
     * Replaces the generated form, so logs print "Push(...)".
     */
    override fun toString(): String =
        "Push(title=$title, message=$message, type=$type, weight=$weight, icon=$icon, dispatch=$dispatch)"
}
