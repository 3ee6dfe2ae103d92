#!/usr/bin/env bash
# Build step (generate-sources): unpacks the AARs that Maven copied to target/aar, puts their
# classes on the class path (target/classes, or target/test-aar-classes for the test AARs), compiles
# src/main/res with Debian's aapt into target/resources.ap_ and writes one R.java per package
# that reads an R, and the test_config.properties that tells Robolectric where they are.
set -euo pipefail
framework="$1"
target=target
test_aars="monitor espresso-idling-resource"
mkdir -p "$target/classes" "$target/test-aar-classes" "$target/test-classes/com/android/tools" "$target/aar-unpacked"
rm -rf "$target/generated-sources/r" "$target/generated-sources/aapt"
mkdir -p "$target/generated-sources/r" "$target/generated-sources/aapt"

res_args=()
packages=()
for aar in "$target"/aar/*.aar; do
  name=$(basename "$aar" .aar)
  dir="$target/aar-unpacked/$name"
  if [ ! -d "$dir" ]; then
    mkdir -p "$dir" && unzip -q -o "$aar" -d "$dir"
  fi
  out="$target/classes"
  for t in $test_aars; do
    case "$name" in "$t"-[0-9]*) out="$target/test-aar-classes" ;; esac
  done
  [ -f "$dir/classes.jar" ] && unzip -q -o "$dir/classes.jar" -d "$out" -x 'META-INF/*'
  [ "$out" = "$target/classes" ] || continue
  if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
    res_args+=(-S "$dir/res")
  fi
  packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
done
# The project's own packages that read a generated R.
packages+=(com.brasavo.smarty.sdk com.brasavo.smarty.sdk.unity com.zendelia.visx.sdk)

assets=()
[ -d src/main/assets ] && assets=(-A src/main/assets)
aapt package -f -M src/main/AndroidManifest.xml -S src/main/res "${res_args[@]}" --auto-add-overlay \
  -I "$framework" "${assets[@]}" -J "$target/generated-sources/aapt" -F "$target/resources.ap_"

generated=$(find "$target/generated-sources/aapt" -name R.java | head -n 1)
for p in "${packages[@]}"; do
  dir="$target/generated-sources/r/${p//.//}"
  mkdir -p "$dir"
  sed "s/^package .*;/package $p;/" "$generated" > "$dir/R.java"
done

cat > "$target/test-classes/com/android/tools/test_config.properties" <<PROPS
android_resource_apk=$PWD/$target/resources.ap_
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_custom_package=com.brasavo.canasta
PROPS
