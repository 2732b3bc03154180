#!/bin/sh
# Does what the Android build would: takes the AARs that Maven copied to TARGET/aar, puts their
# classes into TARGET/classes, and links the app's resources with theirs by Debian's aapt into
# TARGET/app.apk and the libraries' R classes (TARGET/generated-sources/r), then tells Robolectric
# where the APK and the manifest are.
set -e
target=$1
src=$(dirname "$0")/../src/main
framework=/usr/share/android-framework-res/framework-res.apk
mkdir -p "$target/lib" "$target/classes" "$target/generated-sources/r" "$target/test-classes/com/android/tools"
res=""
packages=""
for aar in "$target"/aar/*.aar; do
  lib="$target/lib/$(basename "$aar" .aar)"
  rm -rf "$lib" && mkdir -p "$lib"
  (cd "$lib" && jar xf "$aar")
  if [ -f "$lib/classes.jar" ]; then (cd "$target/classes" && jar xf "$lib/classes.jar"); fi
  if [ -d "$lib/res" ]; then
    # aapt1 knows no <id name=".."/> shorthand
    find "$lib/res" -name '*.xml' -exec sed -i 's/<id name="\([^"]*\)"\/>/<item type="id" name="\1"\/>/g' {} +
    res="$res -S $lib/res"
    packages="$packages:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$lib/AndroidManifest.xml")"
  fi
done
aapt package -f -m --auto-add-overlay -M "$src/AndroidManifest.xml" -S "$src/res" $res -I "$framework" \
  -J "$target/generated-sources/r" --custom-package androidx.appcompat --extra-packages "${packages#:}" \
  -F "$target/app.apk"
printf 'android_resource_apk=%s\nandroid_merged_manifest=%s\n' "$(cd "$target" && pwd)/app.apk" \
  "$(cd "$src" && pwd)/AndroidManifest.xml" > "$target/test-classes/com/android/tools/test_config.properties"
