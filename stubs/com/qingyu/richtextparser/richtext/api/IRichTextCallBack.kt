// Stand-in for the rich-text parser library (com.qingyu.richtextparser): the callback types a node's
// build parameters carry (app.richtext.param.RichTextNodeParam). Nothing calls a member of them.
package com.qingyu.richtextparser.richtext.api

interface IRichTextCallBack {
    /** Loads the images of a rich text's nodes. */
    interface IRichTextImageLoader

    /** Takes a click on a rich text's link. */
    interface IClickLink

    /** Builds the image of an image node. */
    interface IRichTextImageBuilder
}
