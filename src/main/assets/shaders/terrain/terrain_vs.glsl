// One terrain tile: the unit quad is placed at the tile's offset (in tiles of its zoom) and
// scaled down to root-tile units; its texture coordinate is mapped into the loaded texture.
struct TilePosition {
    vec2 offset;
    float scale;
    float zPosition;
};

uniform TilePosition uTilePosition;
uniform mat4 uViewProjectionMatrix;
uniform mat4 uInverseViewMatrix;
uniform mat3 uTextureTransformationMatrix;

attribute vec2 aPosition;
attribute vec2 aTextureCoordinate;

varying vec2 vTextureCoordinate;
varying vec3 vViewDirection;

void main() {
    vec3 world = vec3((uTilePosition.offset + aPosition) / uTilePosition.scale, uTilePosition.zPosition);
    vec3 camera = (uInverseViewMatrix * vec4(0.0, 0.0, 0.0, 1.0)).xyz;
    vViewDirection = normalize(world - camera);
    vTextureCoordinate = (uTextureTransformationMatrix * vec3(aTextureCoordinate, 1.0)).xy;
    gl_Position = uViewProjectionMatrix * vec4(world, 1.0);
}
