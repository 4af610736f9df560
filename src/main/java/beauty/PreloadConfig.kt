package beauty

/** The beauty preload config is the beauty effect config (DecodedIndex) under the name its helper uses. */
typealias PreloadConfig = DecodedIndex
