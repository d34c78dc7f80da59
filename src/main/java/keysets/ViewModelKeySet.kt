package keysets

/** The class names of the view models that the component makes. */
class ViewModelKeySet(keys: Set<String>) : Set<String> by keys
