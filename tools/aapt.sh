#!/usr/bin/env bash
# Unpacks the AARs that Maven copied: their classes onto the class path (androidx.test's onto the
# tests' only) and their res/ to Debian's aapt, which builds R for the app and each library package,
# and the resource package that Robolectric loads.
set -euo pipefail
cd "$(dirname "$0")/.."
t=$PWD/target
mkdir -p "$t/classes" "$t/test-classes" "$t/generated-sources/r"
res=()
for aar in "$t"/aars/*.aar; do
  d=${aar%.aar}
  rm -rf "$d" && mkdir -p "$d" && (cd "$d" && jar xf "$aar")
  dest=$t/classes
  case $(basename "$d") in androidx.test*) dest=$t/test-classes ;; esac
  if [ -f "$d/classes.jar" ]; then (cd "$dest" && jar xf "$d/classes.jar"); fi
  if [ -d "$d/res" ]; then res+=(-S "$d/res"); fi
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk -J "$t/generated-sources/r" -F "$t/resources.ap_" \
  --extra-packages android.support.v7.appcompat:android.support.design:android.support.compat:android.support.coordinatorlayout:android.support.transition:android.support.v7.recyclerview:android.support.v7.cardview
# Where Robolectric finds the manifest and the resource package.
mkdir -p "$t/test-classes/com/android/tools"
printf 'android_merged_manifest=%s\nandroid_resource_apk=%s\nandroid_custom_package=com.zentevio.ccmradio\n' \
  "$PWD/src/main/AndroidManifest.xml" "$t/resources.ap_" > "$t/test-classes/com/android/tools/test_config.properties"
