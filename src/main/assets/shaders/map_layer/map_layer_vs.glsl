// The overlay picture as a full-view quad in clip space.
attribute vec2 aPosition;
attribute vec2 aTextureCoordinate;

varying vec2 vTextureCoordinate;

void main() {
    vTextureCoordinate = aTextureCoordinate;
    gl_Position = vec4(aPosition, 0.0, 1.0);
}
