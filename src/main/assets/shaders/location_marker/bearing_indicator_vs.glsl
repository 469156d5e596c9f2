// A quad from the anchor (x 0..1, y -1..1) pointing along x, turned to the bearing by the model matrix.
uniform mat4 uModelMatrix;
uniform mat4 uViewProjectionMatrix;

attribute vec2 aPosition;

varying vec2 vPosition;

void main() {
    vPosition = aPosition;
    gl_Position = uViewProjectionMatrix * uModelMatrix * vec4(aPosition, 0.0, 1.0);
}
