package prompts

/** The activity that MainActivity is (a marker of the prompts' host). */
interface BaseActivity
