#!/usr/bin/env bash
# Build step (run by the pom): puts each AAR's classes on the class path, then has Debian's aapt
# make R.java and the resource package from the app's res and every AAR's res (and the assets,
# once the build has gathered them in target/assets: Robolectric reads them from the package).
# Arguments: target folder, app AAR folder, test AAR folder, framework-res.apk.
set -euo pipefail
out=$1 aars=$2 test_aars=$3 framework=$4
res=(-S src/main/res)
pkgs=com.ralredor.player
for aar in "$aars"/*.aar; do
    dir=$out/aar-res/$(basename "$aar" .aar)
    rm -rf "$dir"; mkdir -p "$dir"
    (cd "$dir" && unzip -qo "$aar")
    if [ -f "$dir/classes.jar" ]; then
        # exit 11: a jar with nothing but META-INF (support-v4 is such an umbrella)
        (cd "$out/classes" && unzip -qo "$dir/classes.jar" -x 'META-INF/*') || [ $? -eq 11 ]
    fi
    if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
        res+=(-S "$dir/res")
        pkgs=$pkgs:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)
    fi
done
for aar in "$test_aars"/*.aar; do
    [ -f "$aar" ] || continue
    unzip -p "$aar" classes.jar > "$test_aars/$(basename "$aar" .aar).jar"
done
assets=()
[ -d "$out/assets" ] && assets=(-A "$out/assets")
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml "${res[@]}" "${assets[@]}" \
    -I "$framework" -J "$out/generated-sources/r" -F "$out/resources.ap_" --extra-packages "$pkgs"
