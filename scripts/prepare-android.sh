#!/usr/bin/env bash
# Build step run by Maven (generate-sources): unpacks the AARs that Maven copied to <target>/aars,
# puts their classes on the class path (<target>/classes), and runs Debian's aapt to generate R for
# the app and every library package, and the resource apk that Robolectric loads, with the assets.
set -euo pipefail
target=$1
framework=$2
cd "$(dirname "$0")/.."
mkdir -p "$target/classes" "$target/aar" "$target/generated-sources/r" "$target/test-classes/com/android/tools"
res=()
packages=com.dorvira.picnic
for aar in "$target"/aars/*.aar; do
    dir=$target/aar/$(basename "$aar" .aar)
    if [ ! -f "$dir/.done" ]; then
        rm -rf "$dir" && mkdir -p "$dir"
        unzip -qo "$aar" -d "$dir"
        [ -f "$dir/classes.jar" ] && unzip -qo "$dir/classes.jar" -d "$target/classes"
        touch "$dir/.done"
    fi
    if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
        res+=(-S "$dir/res")
        packages=$packages:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)
    fi
done
# test-only AARs (androidx.test): their classes go on the test class path alone
for aar in "$target"/aars-test/*.aar; do
    [ -f "$aar" ] && [ ! -f "$target/aars/$(basename "$aar")" ] || continue
    mkdir -p "$target/aar-test"
    unzip -qo "$aar" classes.jar -d "$target/aar-test/$(basename "$aar" .aar)"
    unzip -qo "$target/aar-test/$(basename "$aar" .aar)/classes.jar" -d "$target/test-aar-classes"
done
aapt package -f -m -J "$target/generated-sources/r" -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
    --auto-add-overlay -I "$framework" --extra-packages "$packages" \
    $( [ -d src/main/assets ] && echo "-A src/main/assets -0 tflite" ) -F "$target/resources.ap_"
cat > "$target/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$target/resources.ap_
android_merged_assets=$PWD/src/main/assets
android_custom_package=com.tianmei.xj
PROPS
