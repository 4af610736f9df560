// Stand-in for SVGAPlayer (com.opensource.svgaplayer), which no registry serves: the masked names
// one caller uses for the dynamic entity and the drawable.
package com.opensource.svgaplayer

typealias u6e47 = SVGADynamicEntity

typealias u56c2 = SVGADrawable
