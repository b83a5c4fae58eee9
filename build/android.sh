#!/usr/bin/env bash
# Android build step that Maven has no plugin for here (called by pom.xml in generate-sources):
#  1. unpacks every AAR that Maven copied to target/aars and puts its classes into target/classes,
#  2. compiles src/main/res with the support libraries' res through Debian's aapt into the R classes
#     (com.evvabex.healthy, com.evvabex.libcore and each library package) and target/resources.ap_,
#  3. writes the config file that points Robolectric at that resource table and the manifest.
set -euo pipefail
target="$1"
base="$(cd "$(dirname "$0")/.." && pwd)"
aars="$target/aars"
classes="$target/classes"
gen="$target/generated-sources/r"
mkdir -p "$classes" "$gen"

res_args=(-S "$base/src/main/res")
packages="com.evvabex.libcore"
for aar in "$aars"/*.aar; do
    dir="${aar%.aar}"
    stamp="$dir/.unpacked"
    if [ ! -f "$stamp" ]; then
        unzip -qo "$aar" -d "$dir"
        for jar in "$dir/classes.jar" "$dir"/libs/*.jar; do
            [ -f "$jar" ] && unzip -qo "$jar" -d "$classes"
        done
        touch "$stamp"
    fi
    name="$(basename "$dir")"
    # androidx libraries come in for their classes only: their res repeats the support library's attrs
    case "$name" in androidx.*) continue ;; esac
    if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
        res_args+=(-S "$dir/res")
        pkg="$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)"
        [ -n "$pkg" ] && packages="$packages:$pkg"
    fi
done

aapt package -f -m --auto-add-overlay --no-version-vectors \
    -M "$base/src/main/AndroidManifest.xml" "${res_args[@]}" \
    --extra-packages "$packages" \
    -I /usr/share/android-framework-res/framework-res.apk \
    -J "$gen" -F "$target/resources.ap_"

mkdir -p "$classes/com/android/tools"
cat > "$classes/com/android/tools/test_config.properties" <<PROPS
android_resource_apk=$target/resources.ap_
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_custom_package=com.evvabex.healthy
PROPS
