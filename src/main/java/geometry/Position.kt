package geometry

/** A point. */
class Position {
    var x = 0f
    var y = 0f
}
