#!/bin/sh
# Android part of the Maven build (run by exec-maven-plugin in generate-sources, cwd = project dir).
#  1. unpacks every AAR that maven-dependency-plugin copied to $AAR_FILES (and $TEST_AAR_FILES)
#  2. puts their classes.jar contents into $CLASSES (test AARs: $TEST_CLASSES)
#  3. runs aapt once over the app's res/ (and assets/) and every AAR's res/: R.java for the app
#     package and each AAR package with resources, plus the resource apk that Robolectric loads
# Needs: aapt, unzip (Debian packages aapt, android-framework-res, unzip).
set -eu

: "${MANIFEST:?}" "${RES:?}" "${FRAMEWORK_APK:?}" "${AAR_FILES:?}" "${TEST_AAR_FILES:?}" \
  "${CLASSES:?}" "${TEST_CLASSES:?}" "${R_DIR:?}" "${RESOURCE_APK:?}"
AAPT="${AAPT:-aapt}"
ASSETS="${ASSETS:-}"

for tool in "$AAPT" unzip; do
  command -v "$tool" >/dev/null 2>&1 || {
    echo "android-resources.sh: '$tool' not found (apt-get install aapt android-framework-res unzip)" >&2
    exit 1
  }
done
[ -f "$FRAMEWORK_APK" ] || { echo "android-resources.sh: no $FRAMEWORK_APK (apt-get install android-framework-res)" >&2; exit 1; }

unpack() { # $1 = folder of .aar files, $2 = class output folder
  mkdir -p "$2"
  for aar in "$1"/*.aar; do
    [ -e "$aar" ] || continue
    dir="${aar%.aar}"
    if [ ! -f "$dir/.unpacked" ] || [ "$aar" -nt "$dir/.unpacked" ] || [ ! -f "$2/.aar-classes" ] \
       || [ "$aar" -nt "$2/.aar-classes" ]; then
      rm -rf "$dir" && mkdir -p "$dir"
      unzip -q -o "$aar" -d "$dir"
      for jar in "$dir/classes.jar" "$dir"/libs/*.jar; do
        [ -f "$jar" ] || continue
        # -DD: the AARs carry 1970 entry times; exit code 11 = the exclude matched nothing
        unzip -q -o -DD "$jar" -x 'META-INF/*' -d "$2" 2>/dev/null || [ $? -eq 11 ]
      done
      touch "$dir/.unpacked"
    fi
  done
  touch "$2/.aar-classes"
}
unpack "$AAR_FILES" "$CLASSES"
unpack "$TEST_AAR_FILES" "$TEST_CLASSES"

if [ -f "$RESOURCE_APK" ] && [ -d "$R_DIR" ] \
   && [ -z "$(find "$MANIFEST" "$RES" ${ASSETS:+"$ASSETS"} "$AAR_FILES" -newer "$RESOURCE_APK" 2>/dev/null | head -n 1)" ]; then
  echo "aapt: resources up to date"
  exit 0
fi

# app resources first (they win over library resources), then each AAR's res/
set -- package -f -m --auto-add-overlay \
  -M "$MANIFEST" -I "$FRAMEWORK_APK" -S "$RES"
[ -n "$ASSETS" ] && [ -d "$ASSETS" ] && set -- "$@" -A "$ASSETS"
packages=""
for res in "$AAR_FILES"/*/res; do
  [ -n "$(ls -A "$res" 2>/dev/null)" ] || continue
  set -- "$@" -S "$res"
  pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$(dirname "$res")/AndroidManifest.xml" | head -n 1)
  case ":$packages:" in *":$pkg:"*) ;; *) packages="${packages:+$packages:}$pkg" ;; esac
done
[ -n "$packages" ] && set -- "$@" --extra-packages "$packages"
rm -rf "$R_DIR" && mkdir -p "$R_DIR" "$(dirname "$RESOURCE_APK")"
set -- "$@" -J "$R_DIR" -F "$RESOURCE_APK"

echo "$AAPT $*"
"$AAPT" "$@"
