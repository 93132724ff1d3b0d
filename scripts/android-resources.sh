#!/bin/bash
# Unpacks the support-library AARs onto the class paths (Maven puts no AAR there) and runs Debian's
# aapt to make the R classes and target/resources.ap_, the resource apk that Robolectric loads.
# Run by Maven in generate-sources, after the AARs are copied to target/aar/{main,test}.
set -e
cd "$(dirname "$0")/.."
framework=/usr/share/android-framework-res/framework-res.apk
res_args=()
packages=()
for scope in main test; do
    dest=target/classes
    [ $scope = test ] && dest=target/test-classes
    mkdir -p $dest
    for aar in target/aar/$scope/*.aar; do
        out=target/aar/unpacked/$(basename "$aar" .aar)
        # the test folder holds the main AARs too: those are unpacked already
        [ $scope = test ] && [ -d "$out" ] && continue
        mkdir -p "$out"
        unzip -qo "$aar" -d "$out"
        [ -f "$out/classes.jar" ] && unzip -qo "$out/classes.jar" -d $dest
        if [ $scope = main ]; then
            [ -d "$out/res" ] && res_args+=(-S "$out/res")
            packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$out/AndroidManifest.xml" | head -1)")
        fi
    done
done
if [ ! -f target/resources.ap_ ] || [ -n "$(find src/main/res src/main/assets src/main/AndroidManifest.xml -newer target/resources.ap_ | head -1)" ]; then
    mkdir -p target/generated-sources/r
    aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res_args[@]}" \
        -A src/main/assets --extra-packages "$(IFS=:; echo "${packages[*]}")" \
        -I $framework -J target/generated-sources/r -F target/resources.ap_
fi
