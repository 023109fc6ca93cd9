#!/bin/sh
# Unpacks the AAR libraries copied to target/aar, puts their classes on the class path (target/classes)
# and makes R for the app and for each library with resources, with Debian's aapt.
# Run from target/: aar.sh <project dir> <framework-res.apk>
set -e
base="$1"
framework="$2"
mkdir -p classes generated-sources/r
res=""
packages=""
for f in aar/*.aar; do
    d="${f%.aar}"
    if [ ! -d "$d" ]; then
        mkdir -p "$d"
        unzip -q -o "$f" -d "$d"
        [ -f "$d/classes.jar" ] && unzip -q -o "$d/classes.jar" -d classes
    fi
    if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then
        res="$res -S $d/res"
        pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -n 1)
        packages="$packages${packages:+:}$pkg"
    fi
done
aapt package -f -m --auto-add-overlay -M "$base/src/main/AndroidManifest.xml" -S "$base/src/main/res" $res \
    -I "$framework" -J generated-sources/r -F resources.ap_ --extra-packages "$packages"
