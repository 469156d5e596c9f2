precision mediump float;

uniform float uRadiusPixels;
uniform float uBorderWidthPixels;
uniform vec4 uCircleColor;
uniform vec4 uBorderColor;

varying vec2 vPosition;

void main() {
    float distance = length(vPosition) * uRadiusPixels;
    if (distance > uRadiusPixels) discard;
    gl_FragColor = distance > uRadiusPixels - uBorderWidthPixels ? uBorderColor : uCircleColor;
}
