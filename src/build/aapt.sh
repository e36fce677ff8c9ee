#!/bin/bash
# Run by exec-maven-plugin in generate-sources, cwd = project dir, $1 = target dir.
# Each aar that copy-dependencies put in target/aars/ (main) or target/test-aars/ (test-only) is
# unzipped and its classes.jar (+ libs/*.jar) extracted into target/classes resp. target/test-classes.
# Debian's aidl compiles src/main/aidl; aapt compiles src/main/res + the aars' res into R.java for the
# app and every library package (aars carry no R classes), plus target/resources.ap_ for Robolectric.
set -euo pipefail
T=$1
res=(); pkgs=()
for kind in aars:classes test-aars:test-classes; do
  src=$T/${kind%%:*} out=$T/${kind##*:}
  mkdir -p "$out"
  for aar in "$src"/*.aar; do
    [ -f "$aar" ] || continue
    d=${aar%.aar}
    rm -rf "$d"; unzip -qo "$aar" -d "$d"
    for j in "$d"/classes.jar "$d"/libs/*.jar; do
      [ -f "$j" ] && unzip -qo "$j" -d "$out"
    done
    [ "$out" = "$T/classes" ] || continue
    pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -n1)")
    [ -d "$d/res" ] && res+=(-S "$d/res")
  done
done
gen=$T/generated-sources/r
mkdir -p "$gen"
find src/main/aidl -name '*.aidl' -exec aidl -Isrc/main/aidl -o"$gen" {} \;
aapt package -f -m --auto-add-overlay \
  -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk \
  --custom-package com.belmelio.datarewards \
  --extra-packages "$(printf '%s\n' "${pkgs[@]}" com.belmelio.zero galbeza.framework | sort -u | paste -sd:)" \
  -J "$gen" -F "$T/resources.ap_"
