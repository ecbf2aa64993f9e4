#!/bin/bash
# Turns the AARs that Maven copied to target/aar/{main,test} into something javac and
# Robolectric can use, and compiles the Android resources with aapt (1).
#   usage: build-res.sh <basedir> [<app-package>]   (default: the package of src/main/AndroidManifest.xml)
# Run by exec-maven-plugin in generate-sources, after maven-dependency-plugin copied the AARs.
set -euo pipefail
BASE=$(cd "${1:-.}" && pwd)
MANIFEST=$BASE/src/main/AndroidManifest.xml
APP_PKG=${2:-$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$MANIFEST" | head -1)}
T=$BASE/target
FRAMEWORK_RES=${FRAMEWORK_RES:-/usr/share/android-framework-res/framework-res.apk}
command -v aapt >/dev/null || { echo "aapt missing: apt-get install -y aapt android-framework-res" >&2; exit 1; }
[ -f "$FRAMEWORK_RES" ] || { echo "$FRAMEWORK_RES missing: apt-get install -y android-framework-res" >&2; exit 1; }

rm -rf "$T/aar/x" "$T/generated-sources/r" "$T/aapt"
mkdir -p "$T/aar/x" "$T/classes" "$T/test-classes/com/android/tools" "$T/generated-sources/r" "$T/aapt"

# unzip a jar's classes (not its META-INF); unzip exits 11 when nothing matched the exclude
xjar() { unzip -qq -o "$1" -d "$2" -x 'META-INF/*' 2>/dev/null || [ $? -eq 11 ]; }

RES_ARGS=() ; PKGS=()
# main-scope AARs: classes into target/classes (on the compile and test class paths),
# res/ dirs and manifest packages collected for aapt
for aar in "$T"/aar/main/*.aar; do
  n=$(basename "$aar" .aar); d=$T/aar/x/$n
  unzip -qq -o "$aar" -d "$d"
  for j in "$d"/classes.jar "$d"/libs/*.jar; do
    if [ -f "$j" ]; then xjar "$j" "$T/classes"; fi
  done
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then RES_ARGS+=(-S "$d/res"); fi
  # a library whose R.txt is not empty references <its package>.R: generate that R too
  if [ -s "$d/R.txt" ]; then
    PKGS+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
  fi
done
# test-scope AARs (androidx.test:monitor etc. that Robolectric needs): classes into target/test-classes
for aar in "$T"/aar/test/*.aar; do
  [ -f "$aar" ] || continue
  unzip -qq -o -j "$aar" classes.jar -d "$T/aar/x/$(basename "$aar" .aar)"
  xjar "$T/aar/x/$(basename "$aar" .aar)/classes.jar" "$T/test-classes"
done

EXTRA=$(printf '%s\n' "${PKGS[@]}" | sort -u | grep -vx "$APP_PKG" | paste -sd: -)
APP_RES=() ; ASSETS=()
[ -d "$BASE/src/main/res" ] && APP_RES=(-S "$BASE/src/main/res")
[ -d "$BASE/src/main/assets" ] && ASSETS=(-A "$BASE/src/main/assets")

# one aapt call: R.java for the app and every library package, and the resource apk
aapt package -f -m --auto-add-overlay --no-version-vectors \
  -M "$MANIFEST" \
  "${APP_RES[@]}" "${RES_ARGS[@]}" "${ASSETS[@]}" \
  -I "$FRAMEWORK_RES" \
  --extra-packages "$EXTRA" \
  -J "$T/generated-sources/r" \
  -F "$T/aapt/resources.ap_"

cp "$MANIFEST" "$T/aapt/AndroidManifest.xml"
cat > "$T/test-classes/com/android/tools/test_config.properties" <<EOF
android_merged_manifest=$T/aapt/AndroidManifest.xml
android_resource_apk=$T/aapt/resources.ap_
android_custom_package=$APP_PKG
EOF
