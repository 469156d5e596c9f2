// A stroke vertex: its centre point pushed sideways by its offset times half the stroke width.
uniform mat4 uViewProjectionMatrix;
uniform float uWidth;
uniform float uZPosition;

attribute vec2 aPosition;
attribute vec2 aWidthMultiplicand;

void main() {
    gl_Position = uViewProjectionMatrix * vec4(aPosition + aWidthMultiplicand * uWidth / 2.0, uZPosition, 1.0);
}
