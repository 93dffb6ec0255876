#!/usr/bin/env bash
# Unpacks the AARs (main ones onto target/classes, test ones onto target/test-classes) and makes
# R for the app and every library, and the packaged resources Robolectric reads, with aapt.
set -euo pipefail
cd "$(dirname "$0")/.."
t=target
pkgs=()
res=()
for scope in main test; do
    out=$t/classes
    [ $scope = test ] && out=$t/test-classes
    mkdir -p "$out"
    for aar in "$t/aars/$scope"/*.aar; do
        [ -f "$aar" ] || continue
        d=$t/aar/$scope/$(basename "$aar" .aar)
        if [ ! -d "$d" ]; then
            mkdir -p "$d"
            unzip -qo "$aar" -d "$d"
        fi
        for jar in "$d"/classes.jar "$d"/libs/*.jar; do
            [ -f "$jar" ] && { unzip -qo "$jar" -d "$out" || [ $? = 11 ]; }
        done
        [ $scope = main ] || continue
        pkg=$(grep -o 'package="[^"]*"' "$d/AndroidManifest.xml" | head -1 | cut -d'"' -f2)
        pkgs+=("$pkg")
        # androidx resources clash with support 28's attributes; their R classes still come out.
        if [[ $pkg != androidx.* && -d $d/res ]]; then
            res+=(-S "$d/res")
        fi
    done
done
mkdir -p $t/generated-sources/r
aapt package -f -m --auto-add-overlay --no-crunch -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
    -I /usr/share/android-framework-res/framework-res.apk -J $t/generated-sources/r \
    --extra-packages "$(IFS=:; echo "${pkgs[*]}")" -F $t/resources.ap_
