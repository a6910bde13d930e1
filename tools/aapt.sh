#!/usr/bin/env bash
# Builds the app's resources with Debian's aapt: R.java for the app and each library, the resource apk
# that Robolectric loads, and the AARs' classes on the class path (Maven puts no AAR there).
set -euo pipefail
T=target
AAR=$T/aar
mkdir -p $T/classes $T/r-new $T/generated-sources $T/test-classes/com/android/tools
res=(-S src/main/res)
pkgs=()
for f in "$AAR"/*.aar; do
  d=${f%.aar}
  [ "$f" -nt "$d" ] && rm -rf "$d" && unzip -qo "$f" -d "$d"
  [ -f "$d/classes.jar" ] && unzip -qo "$d/classes.jar" -d $T/classes
  for j in "$d"/libs/*.jar; do [ -f "$j" ] && unzip -qo "$j" -d $T/classes; done
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then
    res+=(-S "$d/res")
    pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
  fi
done
extra=$(IFS=:; echo "${pkgs[*]}")
aapt package -f -m --auto-add-overlay --extra-packages "$extra" \
  -M src/main/AndroidManifest.xml "${res[@]}" -A src/main/assets \
  -I /usr/share/android-framework-res/framework-res.apk \
  -J $T/r-new -F $T/resources.ap_
# javac inlines the ids, so new ids recompile the app's and the tests' classes
if ! diff -rq $T/r-new $T/generated-sources/r >/dev/null 2>&1; then
  rm -rf $T/generated-sources/r $T/classes/com/elvitec $T/test-classes/com/elvitec
  mv $T/r-new $T/generated-sources/r
fi
rm -rf $T/r-new
cat > $T/test-classes/com/android/tools/test_config.properties <<P
android_resource_apk=$PWD/$T/resources.ap_
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_merged_assets=$PWD/src/main/assets
android_custom_package=com.elvitec.osiris
P
