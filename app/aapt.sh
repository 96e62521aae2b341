#!/bin/bash
# Makes R.java (the app's and those of the libraries whose code reads its own resources) and the linked
# resource APK that Robolectric reads, with Debian's aapt, from src/main/res, src/main/assets and the
# resources of the unpacked AARs; then writes the test_config.properties that points Robolectric at them.
set -e
app="$1"; root="$app/.."; out="$app/target"
framework=/usr/share/android-framework-res/framework-res.apk
libs=(); packages=()
for dir in "$root"/aar-classes/target/exploded/*/; do
    if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
        libs+=(-S "$dir/res")
        packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
    fi
done
mkdir -p "$out/generated-sources/r" "$out/test-config/com/android/tools"
extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay --no-version-vectors \
    -J "$out/generated-sources/r" -M "$root/src/main/AndroidManifest.xml" -I "$framework" \
    -S "$root/src/main/res" "${libs[@]}" --extra-packages "$extra" \
    -A "$root/src/main/assets" -F "$out/resources.apk"
cat > "$out/test-config/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$(realpath "$root/src/main/AndroidManifest.xml")
android_resource_apk=$(realpath "$out/resources.apk")
android_merged_assets=$(realpath "$root/src/main/assets")
android_custom_package=com.branolor.lcsd.hkplmobileapp
PROPS
