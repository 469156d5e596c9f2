// A quad from -1 to 1 placed by the model matrix; the fragment shader cuts the circle out of it.
uniform mat4 uModelMatrix;
uniform mat4 uViewProjectionMatrix;

attribute vec2 aPosition;

varying vec2 vPosition;

void main() {
    vPosition = aPosition;
    gl_Position = uViewProjectionMatrix * uModelMatrix * vec4(aPosition, 0.0, 1.0);
}
