/*
 * Mutable holder for local effect render settings. It keeps nullable paths for the sticker
 * directory, the lookup table and two effects, each paired with a float parameter that starts at
 * 0, plus two face-lift maps keyed by Int.
 */
package app.beauty

class EffectRenderLocal {
    var stickerDirPath: String? = null
    var lookupTablePath: String? = null
    var lookupTableParam: Float = 0f

    var witnessEffectPath: String? = null
    var witnessEffectParam: Float = 0f

    var beauty5EffectPath: String? = null
    var beauty6EffectParam: Float = 0f

    var baseFaceLiftParam: Float = 0f
    /**
     * Both maps start empty rather than null, but their types let callers assign null, which
     * toString then prints as null.
     */
    var faceLiftValue: HashMap<Int, Float>? = hashMapOf()
    var faceLiftValueOpt: HashMap<Int, Float>? = hashMapOf()

    override fun toString(): String {
        return "EffectRenderLocal(" +
                "stickerDirPath=$stickerDirPath, " +
                "lookupTablePath=$lookupTablePath, " +
                "lookupTableParam=$lookupTableParam, " +
                "witnessEffectPath=$witnessEffectPath, " +
                "witnessEffectParam=$witnessEffectParam, " +
                "beauty5EffectPath=$beauty5EffectPath, " +
                "beauty6EffectParam=$beauty6EffectParam, " +
                "baseFaceLiftParam=$baseFaceLiftParam, " +
                "faceLiftValue=$faceLiftValue, " +
                "faceLiftValueOpt=$faceLiftValueOpt" +
                ")"
    }
}
