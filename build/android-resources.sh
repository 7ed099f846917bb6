#!/usr/bin/env bash
# Unpacks the AAR dependencies (Maven puts no AAR on a class path), puts their classes into
# target/classes, and runs Debian's aapt over the app's and the AARs' resources: R into
# target/generated-sources/r, the binary resources into target/resources.ap_, and the
# test_config.properties through which Robolectric reads them.
set -euo pipefail
cd "$(dirname "$0")/.."
root=$(pwd)
target=$root/target
mkdir -p "$target/classes/com/android/tools" "$target/generated-sources/r" "$target/assets"
rm -rf "$target/aar-unpacked" "$target/assets"
mkdir -p "$target/aar-unpacked" "$target/assets"
[ -d src/main/assets ] && cp -r src/main/assets/. "$target/assets/"

res_args=()
packages=()
for aar in "$target"/aar/*.aar; do
    name=$(basename "$aar" .aar)
    dir=$target/aar-unpacked/$name
    unzip -q -o "$aar" -d "$dir"
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
        # (unzip cautions, on stderr, when a jar has no META-INF to leave out)
        [ ! -f "$jar" ] || unzip -qq -o "$jar" -d "$target/classes" -x 'META-INF/*' 2>/dev/null
    done
    # support-compat is there for its classes only (iconify calls it at run time)
    case "$name" in support-compat-*) continue ;; esac
    if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
        res_args+=(-S "$dir/res")
    fi
    [ -d "$dir/assets" ] && cp -r "$dir/assets/." "$target/assets/"
    if [ -s "$dir/R.txt" ]; then
        packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
    fi
done

extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay \
    -M src/main/AndroidManifest.xml \
    -S src/main/res "${res_args[@]}" \
    -A "$target/assets" \
    -I /usr/share/android-framework-res/framework-res.apk \
    --extra-packages "$extra" \
    -J "$target/generated-sources/r" \
    -F "$target/resources.ap_"

cat > "$target/classes/com/android/tools/test_config.properties" <<PROPS
android_resource_apk=$target/resources.ap_
android_merged_manifest=$root/src/main/AndroidManifest.xml
android_merged_assets=$target/assets
android_custom_package=nl.taltanor.RoomEasy
PROPS
