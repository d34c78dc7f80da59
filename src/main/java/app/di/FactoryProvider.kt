package app.di

/** A provider of DependencyFactory's assisted factories, by index (Hilt's generated factory provider). */
class FactoryProvider(@JvmField val factory: DependencyFactory, @JvmField val index: Int)
