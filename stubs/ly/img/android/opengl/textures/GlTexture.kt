// Stand-in for an OpenGL texture of the renderer: the size of what was drawn.
package ly.img.android.opengl.textures

class GlTexture(val width: Int, val height: Int)
