#!/usr/bin/env bash
# Does what the Android Gradle plugin would do for this Maven build: unpacks the AARs
# (classes into target/classes, res/ to aapt), makes R and the resource .ap_ with Debian's aapt,
# and generates the protobuf messages with protoc.
set -euo pipefail
cd "$(dirname "$0")/.."
T=target
rm -rf "$T/aar" "$T/generated-sources/android" "$T/generated-sources/protobuf"
mkdir -p "$T/aar" "$T/classes" "$T/generated-sources/android" "$T/generated-sources/protobuf"

res_args=(-S src/main/res)
packages=com.ech.bir:com.dalletor.base:com.dalletor.login:com.dalletor.imsdk
for aar in "$T"/aars/*.aar; do
    dir="$T/aar/$(basename "$aar" .aar)"
    unzip -qo "$aar" -d "$dir"
    [ -f "$dir/classes.jar" ] && unzip -qo "$dir/classes.jar" -d "$T/classes"
    [ -d "$dir/res" ] && res_args+=(-S "$dir/res")
    pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)
    packages="$packages:$pkg"
done

aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml "${res_args[@]}" \
    $( [ -d src/main/assets ] && echo -A src/main/assets ) -I /usr/share/android-framework-res/framework-res.apk \
    -J "$T/generated-sources/android" --extra-packages "$packages" -F "$T/resources.ap_"

if [ -d src/main/proto ]; then
    protoc --java_out="$T/generated-sources/protobuf" -I src/main/proto src/main/proto/*.proto
fi
