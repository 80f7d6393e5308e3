#!/usr/bin/env bash
# Called by Maven (pom.xml) from the project's root: link-resources.sh <target dir> <framework-res.apk>.
# Unpacks the AndroidX AARs that Maven copied to <target>/aar, puts their classes on the class path,
# and links their resources with the app's through Debian's aapt, which also writes R for the app
# and for each library. Robolectric finds the linked resources through test_config.properties.
set -euo pipefail
target=$1
framework=$2
res=(-S src/main/res)
packages=
for aar in "$target"/aar/main/*.aar "$target"/aar/test/*.aar; do
  dir=$target/aar/unpacked/$(basename "$aar" .aar)
  mkdir -p "$dir"
  unzip -qo "$aar" -d "$dir"
  case $aar in */test/*) classes=$target/test-classes ;; *) classes=$target/classes ;; esac
  [ -f "$dir/classes.jar" ] && unzip -qo "$dir/classes.jar" -d "$classes"
  case $aar in */test/*) continue ;; esac
  [ -d "$dir/res" ] && res+=(-S "$dir/res")
  packages=${packages:+$packages:}$(grep -o 'package="[^"]*"' "$dir/AndroidManifest.xml" | head -1 | cut -d'"' -f2)
done
mkdir -p "$target/generated-sources/r" "$target/test-classes/com/android/tools"
aapt package -f -m --auto-add-overlay --no-version-vectors -M src/main/AndroidManifest.xml \
  -I "$framework" "${res[@]}" --extra-packages "$packages" \
  -J "$target/generated-sources/r" -F "$target/resources.ap_"
cat > "$target/test-classes/com/android/tools/test_config.properties" <<EOF
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_merged_assets=$PWD/src/main/assets
android_resource_apk=$(cd "$target" && pwd)/resources.ap_
android_custom_package=mobile.appmanager
EOF
