#!/bin/bash
# Build step run by Maven (exec-maven-plugin, generate-sources).
# 1. Unpacks the AARs that maven-dependency-plugin copied to target/aar and target/aar-test:
#    the app's AAR classes join target/classes, the test-only ones go to target/aar-test-classes.
# 2. Links src/main/res with Debian's aapt against the framework: R.java for the app and for the
#    libraries whose classes read their own R, and the resource apk that Robolectric loads.
set -euo pipefail
target=$1
framework=$2
base=$(cd "$(dirname "$0")/.." && pwd)

unpack() { # $1 folder of .aar files, $2 where their classes go
    mkdir -p "$2"
    for aar in "$1"/*.aar; do
        dir="${aar%.aar}"
        rm -rf "$dir" && mkdir -p "$dir" && unzip -qo "$aar" -d "$dir"
        # exit code 11: the jar holds nothing but META-INF
        if [ -f "$dir/classes.jar" ]; then unzip -qqo "$dir/classes.jar" -x 'META-INF/*' -d "$2" >/dev/null 2>&1 || [ $? -eq 11 ]; fi
    done
}
unpack "$target/aar" "$target/classes"
unpack "$target/aar-test" "$target/aar-test-classes"

libs=(com.android.support.support-compat com.android.support.coordinatorlayout
      com.android.support.support-media-compat com.github.bumptech.glide.glide)
res=(-S "$base/src/main/res")
for lib in "${libs[@]}"; do res+=(-S "$target/aar/$lib/res"); done

mkdir -p "$target/generated-sources/r"
aapt package -f -m --auto-add-overlay \
    -M "$base/src/main/AndroidManifest.xml" "${res[@]}" \
    -I "$framework" -J "$target/generated-sources/r" -F "$target/resources.ap_" \
    --extra-packages android.support.compat:android.support.coordinatorlayout:android.support.mediacompat:com.bumptech.glide
