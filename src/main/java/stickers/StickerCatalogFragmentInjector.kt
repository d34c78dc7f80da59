package stickers

/** What StickerCatalogFragment casts the fragment component to before it injects itself. */
interface StickerCatalogFragmentInjector
