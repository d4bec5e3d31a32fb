#!/bin/bash
# Android resource step for the Maven build (exec-maven-plugin, phase generate-sources).
# Before it, dependency:copy-dependencies put every AAR into $T/aar/<scope>/.
# It: unpacks the AARs' classes (main ones into target/classes, test ones into
# target/test-classes), writes the merged manifest, runs Debian's aapt to make R.java
# (app + every library package) and resources.ap_, and writes Robolectric's
# com/android/tools/test_config.properties.
# Usage: aapt.sh <project.build.directory> <basedir> <R package> <minSdk> <targetSdk>
set -euo pipefail
T=$1 B=$2 NS=$3 MIN=$4 TARGET=$5
FW=/usr/share/android-framework-res/framework-res.apk
command -v aapt >/dev/null && [ -f "$FW" ] || { echo "need: apt-get install aapt android-framework-res" >&2; exit 1; }
mkdir -p "$T/classes" "$T/test-classes/com/android/tools"
# unzip if present (fast), else the JDK's jar tool
x() { if command -v unzip >/dev/null; then unzip -qo "$1" -d "$2"; else (cd "$2" && jar xf "$1"); fi; }
RES=() PKGS=()
for aar in "$T"/aar/*/*.aar; do
  d=${aar%.aar} scope=$(basename "$(dirname "$aar")")
  rm -rf "$d" && mkdir -p "$d" && x "$aar" "$d"
  out=$T/classes; [ "$scope" = test ] && out=$T/test-classes
  for j in "$d"/classes.jar "$d"/libs/*.jar; do
    if [ -f "$j" ]; then x "$j" "$out"; fi
  done
  [ "$scope" = test ] && continue
  PKGS+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
  if [ -d "$d/res" ]; then
    # aapt2-only syntax that aapt (v1) rejects:
    #   <id name="x"/>                         -> <item type="id" name="x"/>
    #   <attr name="android:x" format="..."/>  -> <attr name="android:x"/>  (in styleables)
    find "$d/res" -path '*/values*' -name '*.xml' -exec sed -i -E \
      -e 's#<id name="([^"]*)"[[:space:]]*/>#<item type="id" name="\1"/>#g' \
      -e 's#<attr format="[^"]*" name="(android:[^"]*)"#<attr name="\1"#g' \
      -e 's#<attr name="(android:[^"]*)" format="[^"]*"#<attr name="\1"#g' {} +
    RES+=(-S "$d/res")
  fi
done
# "Merged" manifest: the app's own (these libraries declare no components), with the
# package (= R package) and <uses-sdk> filled in when the source manifest leaves them out.
M=$T/AndroidManifest.xml
cp "$B/src/main/AndroidManifest.xml" "$M"
grep -q 'package="' "$M" || sed -i -E "0,/<manifest/s//<manifest package=\"$NS\"/" "$M"
grep -q '<uses-sdk' "$M" || sed -i -E "0,/<application/s//<uses-sdk android:minSdkVersion=\"$MIN\" android:targetSdkVersion=\"$TARGET\"\/>\n    <application/" "$M"
ASSETS=(); [ -d "$B/src/main/assets" ] && ASSETS=(-A "$B/src/main/assets")
rm -rf "$T/generated-sources/r" && mkdir -p "$T/generated-sources/r"
aapt package -f -m --auto-add-overlay -M "$M" -S "$B/src/main/res" "${RES[@]}" "${ASSETS[@]}" \
  -I "$FW" --custom-package "$NS" --extra-packages "$(IFS=:; echo "${PKGS[*]}:com.jallalor.mds.sdk")" \
  -J "$T/generated-sources/r" -F "$T/resources.ap_"
printf '%s\n' "android_merged_manifest=$M" "android_resource_apk=$T/resources.ap_" \
  "android_custom_package=$NS" > "$T/test-classes/com/android/tools/test_config.properties"
