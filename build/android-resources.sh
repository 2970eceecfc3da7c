#!/usr/bin/env bash
# Run by Maven in generate-sources. Maven puts no AAR on a class path, so each AAR it resolved is
# unpacked under target/aars and its classes go into target/classes; then aapt (v1, Debian's) makes
# the R classes of the app and of every library package, and the resource APK Robolectric reads.
set -euo pipefail
list=$1
target=$2
base=$(cd "$(dirname "$0")/.." && pwd)
mkdir -p "$target/aars" "$target/classes" "$target/generated-sources/r"
res=()
packages=androidx.databinding.library
for aar in $(tr ':' ' ' < "$list"); do
    dir=$target/aars/$(basename "$aar" .aar)
    if [ ! -f "$dir.stamp" ]; then
        rm -rf "$dir"
        unzip -qo "$aar" -d "$dir"
        for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
            if [ -f "$jar" ]; then unzip -qo "$jar" -d "$target/classes" -x 'META-INF/MANIFEST.MF'; fi
        done
        touch "$dir.stamp"
    fi
    if [ -d "$dir/res" ]; then res+=(-S "$dir/res"); fi
    package=$(grep -o 'package="[^"]*"' "$dir/AndroidManifest.xml" | head -1 | cut -d'"' -f2)
    packages=$packages:$package
done
aapt package -f -m --auto-add-overlay --no-version-vectors \
    -M "$base/src/main/AndroidManifest.xml" \
    -I /usr/share/android-framework-res/framework-res.apk \
    -S "$base/src/main/res" "${res[@]}" \
    -J "$target/generated-sources/r" \
    --custom-package vis.smart.apps.wtsappgallery \
    --extra-packages "$packages" \
    -F "$target/resources.ap_"
