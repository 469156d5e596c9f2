/*
 * Turns a 256 by 256 color table into a per-channel tint lookup. Subclasses supply the table pixel
 * by pixel through colorAt and as a whole bitmap through render. tint reads the table with
 * bilinear interpolation, using the height as the x coordinate and each input channel as the y
 * coordinate.
 */
package app.map

import android.graphics.Bitmap
import android.graphics.Color
import app.util.ColorUtils.mix
import com.pelvirel.maplayr.model.color.Color3
import kotlin.math.cos
import kotlin.math.floor
import kotlin.math.pow
import kotlin.math.roundToInt

abstract class TerrainRenderer {

    protected val width = 256

    protected val height = 256

    abstract fun render(): Bitmap

    abstract fun colorAt(x: Int, y: Int): Int

    /**
     * Maps x and y from 0..1 onto the 0..255 grid and blends up to four neighbouring entries; x =
     * 0.5 gives 127.5, so columns 127 and 128 are mixed half and half.
     */
    private fun sampleColor(x: Float, y: Float): Color3 {
        val xScaled = x * (this.width - 1)
        val yScaled = y * (this.height - 1)
        val xScaledFloored = floor(xScaled)
        val yScaledFloored = floor(yScaled)
        val xMin = xScaledFloored.toInt()
        val yMin = yScaledFloored.toInt()
        val c0 = this.colorAt(xMin, yMin)
        // Exact grid positions skip the neighbour reads, which also keeps x = 1 or y = 1 from
        // asking for index 256.
        return if (xScaled == xScaledFloored) {
            if (yScaled == yScaledFloored) {
                ColorLookup.toColor(c0)
            } else {
                val c1 = this.colorAt(xMin, yMin + 1)
                mix(ColorLookup.toColor(c0), ColorLookup.toColor(c1), yScaled - yMin)
            }
        } else {
            if (yScaled == yScaledFloored) {
                val c2 = this.colorAt(xMin + 1, yMin)
                mix(ColorLookup.toColor(c0), ColorLookup.toColor(c2), xScaled - xMin)
            } else {
                val c2 = this.colorAt(xMin + 1, yMin)
                val c1 = this.colorAt(xMin, yMin + 1)
                val c3 = this.colorAt(xMin + 1, yMin + 1)
                mix(
                    mix(ColorLookup.toColor(c0), ColorLookup.toColor(c2), xScaled - xMin),
                    mix(ColorLookup.toColor(c1), ColorLookup.toColor(c3), xScaled - xMin),
                    yScaled - yMin
                )
            }
        }
    }

    /**
     * Each output channel comes from its own sample, so red, green and blue are remapped
     * independently for the same height.
     */
    fun tint(color: Color3, height: Float): Color3 {
        return Color3(
            this.sampleColor(height, color.red).red,
            this.sampleColor(height, color.green).green,
            this.sampleColor(height, color.blue).blue
        )
    }

    private companion object ColorLookup {

        /**
         * Alpha is dropped, and each channel becomes a float from 0 to 1.
         */
        private fun toColor(color: Int): Color3 {
            return Color3(
                Color.red(color) / 255f, Color.green(color) / 255f, Color.blue(
                    color
                ) / 255f
            )
        }
    }

    object GradientTerrain : TerrainRenderer() {

        private fun gradientColor(position: Int): Color3 {
            // The cosine ramp rises from 0 at position 0 to 1 at position 255 and is then weighted
            // 5, 3 and 1 for red, green and blue.
            return (0.5f - cos(position / 255.0f * Math.PI.toFloat()) * 0.5f)
                .let { Color3(it * 5f, 3f * it, it) }
        }

        override fun render(): Bitmap {
            val dest = Bitmap.createBitmap(this.width, this.height, Bitmap.Config.ARGB_8888)
            for (y in 0 until this.width) {
                val triad = this.gradientColor(y)
                for (x in 0 until this.height) {
                    val ySample = (x / 255.0f * 0.9f).toDouble()
                    dest.setPixel(
                        y, x, Color.rgb(
                            (((255.0f * ySample.pow((triad.red + 1.0f).toDouble()).toFloat()) / 0.9f).roundToInt()),
                            (((255.0f * ySample.pow((triad.green + 1.0f).toDouble()).toFloat()) / 0.9f).roundToInt()),
                            (((255.0f * ySample.pow((triad.blue + 1.0f).toDouble()).toFloat()) / 0.9f).roundToInt())
                        )
                    )
                }
            }
            return dest
        }

        /**
         * Column x picks the per-channel exponents and row y the input level. Each channel is 255
         * * s^(e + 1) / 0.9 with s = y / 255 * 0.9. At x = 255, y = 255, red is 255 * 0.9^6 / 0.9,
         * about 151; at x = 0, every channel of row 255 is 255.
         */
        override fun colorAt(x: Int, y: Int): Int {
            val gradientColor = gradientColor(x)
            val ySample = (y / 255.0f * 0.9f).toDouble()
            return Color.argb(
                0xFF,
                (((255.0f * ySample.pow((gradientColor.red + 1.0f).toDouble()).toFloat()) / 0.9f).roundToInt()),
                (((255.0f * ySample.pow((gradientColor.green + 1.0f).toDouble()).toFloat()) / 0.9f).roundToInt()),
                (((255.0f * ySample.pow((gradientColor.blue + 1.0f).toDouble()).toFloat()) / 0.9f).roundToInt())
            )
        }
    }
}
