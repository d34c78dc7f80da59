package measure

/** One measure pass of a view, as MeasureLog records it. */
class MeasurePass
