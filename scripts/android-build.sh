#!/usr/bin/env bash
# Prepares the Android parts of the Maven build (called by pom.xml at generate-sources):
#  1. copies src/main/java to target/src, leaving out the files named in build-excludes.txt;
#  2. unpacks the AndroidX AARs that maven-dependency-plugin copied to target/aars/{main,test}
#     (classes.jar into target/classes or target/test-classes, res/ kept for aapt);
#  3. runs aapt over the app's res/ and each AAR's res/: R.java for the app and every AAR package,
#     and the resource apk that Robolectric loads through test_config.properties.
set -euo pipefail
cd "$(dirname "$0")/.."
T=target
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk

rm -rf $T/src $T/aar $T/classes $T/generated-sources/aapt
mkdir -p $T/src $T/aar $T/classes $T/test-classes/com/android/tools $T/generated-sources/aapt
{ grep -v '^\s*\(#\|$\)' build-excludes.txt || true; } | sort -u > $T/excludes.lst
(cd src/main/java && find . -type f | sed 's|^\./||' | sort) | comm -23 - $T/excludes.lst > $T/sources.lst
(cd src/main/java && tar cf - -T ../../../$T/sources.lst) | (cd $T/src && tar xf -)

RES_ARGS=() PACKAGES=()
unpack() { # aar, classes destination
  local name dir
  name=$(basename "$1" .aar); dir=$T/aar/$name
  mkdir -p "$dir" && unzip -qo "$1" -d "$dir"
  [ -f "$dir/classes.jar" ] && unzip -qo "$dir/classes.jar" -d "$2"
  if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
    find "$dir/res" -path '*/values*/*.xml' -exec sed -i 's|<id name="\([^"]*\)"\s*/>|<item type="id" name="\1"/>|g' {} +
    RES_ARGS+=(-S "$dir/res")
    PACKAGES+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
  fi
}
for aar in $T/aars/main/*.aar; do [ -e "$aar" ] && unpack "$aar" $T/classes; done
for aar in $T/aars/test/*.aar; do
  [ -e "$aar" ] && [ ! -e "$T/aars/main/$(basename "$aar")" ] && unpack "$aar" $T/test-classes
done

EXTRA=$(IFS=:; echo "${PACKAGES[*]:-}")
aapt package -f -m --auto-add-overlay --no-version-vectors \
  -M src/main/AndroidManifest.xml -S src/main/res "${RES_ARGS[@]}" \
  ${EXTRA:+--extra-packages "$EXTRA"} -I $FRAMEWORK -0 "" \
  $( [ -d src/main/assets ] && echo -A src/main/assets ) -J $T/generated-sources/aapt -F $T/resources.ap_

cat > $T/test-classes/com/android/tools/test_config.properties <<PROPS
android_resource_apk=$PWD/$T/resources.ap_
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_merged_assets=$PWD/src/main/assets
android_custom_package=cynelia.com.occasio
PROPS
