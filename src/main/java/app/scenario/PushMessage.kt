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
     * Replaces the generated form, so logs print "Push(...)".
     */
    override fun toString(): String =
        "Push(title=$title, message=$message, type=$type, weight=$weight, icon=$icon, dispatch=$dispatch)"
}
