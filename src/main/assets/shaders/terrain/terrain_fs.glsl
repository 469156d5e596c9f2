precision mediump float;

uniform vec4 uBackgroundColor;
uniform int uColorTexturePresent;
uniform int uReflectionTexturePresent;
uniform int uNormalTexturePresent;
uniform int uLightingTexturePresent;
uniform int uColorTransformationTexturePresent;
uniform sampler2D uColorTexture;
uniform sampler2D uReflectionTexture;
uniform sampler2D uNormalTexture;
uniform sampler2D uLightingTexture;
uniform sampler2D uColorTransformationTexture;
uniform float uColorTransformationPhase;
uniform float uLightingIntensity;
uniform int uGrayscale;
uniform float uAlpha;
uniform vec4 uMixColor;

varying vec2 vTextureCoordinate;
varying vec3 vViewDirection;

void main() {
    vec4 color = uBackgroundColor;
    if (uColorTexturePresent == 1) {
        vec4 texel = texture2D(uColorTexture, vTextureCoordinate);
        color = vec4(mix(color.rgb, texel.rgb, texel.a), max(color.a, texel.a));
    }
    // Day/night: each channel is looked up in the transformation texture, the phase along x.
    if (uColorTransformationTexturePresent == 1) {
        color.r = texture2D(uColorTransformationTexture, vec2(uColorTransformationPhase, color.r)).r;
        color.g = texture2D(uColorTransformationTexture, vec2(uColorTransformationPhase, color.g)).g;
        color.b = texture2D(uColorTransformationTexture, vec2(uColorTransformationPhase, color.b)).b;
    }
    // Surfaces tilted away from the view are darkened by the normal map.
    if (uNormalTexturePresent == 1) {
        vec3 normal = normalize(texture2D(uNormalTexture, vTextureCoordinate).xyz * 2.0 - 1.0);
        color.rgb *= clamp(dot(normal, -vViewDirection), 0.5, 1.0);
    }
    if (uReflectionTexturePresent == 1) {
        color.rgb = mix(color.rgb, vec3(1.0), texture2D(uReflectionTexture, vTextureCoordinate).r * 0.25);
    }
    if (uLightingTexturePresent == 1) {
        vec4 light = texture2D(uLightingTexture, vTextureCoordinate);
        color.rgb += light.rgb * light.a * uLightingIntensity;
    }
    color.rgb = mix(color.rgb, uMixColor.rgb, uMixColor.a);
    if (uGrayscale == 1) {
        color.rgb = vec3((color.r + color.g + color.b) / 3.0);
    }
    gl_FragColor = vec4(color.rgb, color.a * uAlpha);
}
