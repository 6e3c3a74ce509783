#!/bin/sh
# Android part of the Maven build (no Android SDK). Run by exec-maven-plugin in
# generate-sources, after dependency:copy-dependencies put every AAR into
# target/aar/compile/ or target/aar/test/.   $1 = target dir, $2 = --extra-packages
set -eu
T=$1 S=""
for aar in "$T"/aar/*/*.aar; do
  d=${aar%.aar}
  rm -rf "$d"; unzip -qo "$aar" -d "$d"
  case $aar in */test/*) out=$T/test-classes ;; *) out=$T/classes ;; esac
  unzip -qo "$d/classes.jar" -d "$out"     # AAR code -> classpath
  if [ "$out" = "$T/classes" ] && [ -n "$(ls -A "$d/res")" ]; then S="$S -S $d/res"; fi
done
if [ -d src/main/assets ]; then S="$S -A src/main/assets"; fi
mkdir -p "$T/generated-sources/r" "$T/test-classes/com/android/tools"
aapt package -f -m --auto-add-overlay --extra-packages "$2" \
  -I /usr/share/android-framework-res/framework-res.apk \
  -M src/main/AndroidManifest.xml -S src/main/res $S \
  -J "$T/generated-sources/r" -F "$T/resources.ap_"
cat > "$T/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$T/resources.ap_
PROPS
