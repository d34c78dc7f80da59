package activity

/** The owner that an activity's retained component is made for. */
interface ViewModelHostActivity
