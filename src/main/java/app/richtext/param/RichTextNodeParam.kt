package app.richtext.param

import com.qingyu.richtextparser.richtext.api.IRichTextCallBack

/**
 * 构建节点需要的参数
 */
data class RichTextNodeParam(
    var imageLoader: IRichTextCallBack.IRichTextImageLoader? = null,
    //可以用来控制外部超链接点击
    var onClickLink: IRichTextCallBack.IClickLink? = null,
    //可以用来控制外部中某些属性的控制
    var attrs: Map<String?, String?>? = null,
    var imageBuilder: IRichTextCallBack.IRichTextImageBuilder? = null
)
