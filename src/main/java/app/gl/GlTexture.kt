package app.gl

/** A GL texture name. */
data class GlTexture(val textureId: Int)
