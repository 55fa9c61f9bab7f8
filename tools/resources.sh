#!/usr/bin/env bash
# Takes the AARs that Maven unpacked to BUILD/aar: their classes go into BUILD/classes (so on the compile and
# test class path), and Debian's aapt runs over the app's res and theirs, writing R.java for the app and for
# each library package, and the resource APK that Robolectric reads.
set -euo pipefail
build=$1
root=$(cd "$(dirname "$0")/.." && pwd)
res=(-S "$root/src/main/res")
packages=com.gardatix.speed.booster
mkdir -p "$build/classes" "$build/generated-sources/r"
for aar in "$build"/aar/*.aar; do
  dir=${aar%.aar}
  unzip -q -o "$aar" -d "$dir"
  unzip -q -o "$dir/classes.jar" -d "$build/classes"
  if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
    res+=(-S "$dir/res")
    packages+=:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)
  fi
done
aapt package -f -m -J "$build/generated-sources/r" -M "$root/src/main/AndroidManifest.xml" "${res[@]}" --auto-add-overlay \
  -I /usr/share/android-framework-res/framework-res.apk -F "$build/resources.ap_" --extra-packages "$packages"
