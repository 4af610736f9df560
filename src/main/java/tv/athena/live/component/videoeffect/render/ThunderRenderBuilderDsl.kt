package tv.athena.live.component.videoeffect.render

/**
 * Builds one EffectRender from the beauty values the user set. A null path clears that effect
 * ("" to the renderer); values not set stay "leave as is".
 */
class ThunderRenderBuilderDsl {
    private val render = EffectRender()

    fun setSticker(path: String?) = apply { render.stickerDirPath = path ?: "" }

    fun setLookUpTable(path: String?) = apply { render.lookupTablePath = path ?: "" }

    fun setLookUpTableParam(param: Float) = apply { render.lookupTableParam = param }

    fun settBeauty6EffectParam(param: Float) = apply { render.beauty6EffectParam = param }

    fun setFaceLiftValueOpt(values: HashMap<Int, Float>?) = apply { render.faceLiftValueOpt = values?.let { HashMap(it) } }

    fun build(): EffectRender = render
}
