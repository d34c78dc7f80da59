package app.frequency

/** One cap that FrequencyCapStore keeps under a key. */
class FrequencyCap
