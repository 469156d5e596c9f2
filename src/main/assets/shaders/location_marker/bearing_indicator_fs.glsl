precision mediump float;

uniform vec4 uBearingColor;
uniform float uBearingAccuracyAngleRadians;

varying vec2 vPosition;

void main() {
    // A wedge as wide as the bearing accuracy, fading out towards its edge.
    float distance = length(vPosition);
    if (distance > 1.0 || abs(atan(vPosition.y, vPosition.x)) > uBearingAccuracyAngleRadians / 2.0) discard;
    gl_FragColor = vec4(uBearingColor.rgb, uBearingColor.a * (1.0 - distance));
}
