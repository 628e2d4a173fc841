#!/usr/bin/env bash
# Called by the pom in generate-sources: unpacks the AARs that Maven copied to target/aars and
# target/test-aars, makes R and target/resources.ap_ with Debian's aapt, puts the AARs' classes on
# the class paths, and writes what Robolectric reads. $1 is the android-all jar.
set -euo pipefail
T=target
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
mkdir -p $T/classes $T/test-classes/com/android/tools $T/generated-sources/r
res=(-S src/main/res)
pkgs=()
unpack() { # $1 an AAR, $2 where its classes go
    local d=${1%.aar}
    mkdir -p "$d"
    unzip -qo "$1" -d "$d"
    [ -f "$d/classes.jar" ] && unzip -qo "$d/classes.jar" -d "$2" -x 'META-INF/*'
    for j in "$d"/libs/*.jar; do [ -f "$j" ] && unzip -qo "$j" -d "$2" -x 'META-INF/*'; done
    return 0
}
for a in $T/aars/*/*.aar; do
    unpack "$a" $T/classes
    d=${a%.aar}
    [ -d "$d/res" ] && res+=(-S "$d/res")
    pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
done
for a in $T/test-aars/*/*.aar; do unpack "$a" $T/test-classes; done
extra=$(IFS=:; echo "${pkgs[*]}")
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml "${res[@]}" \
    -I $FRAMEWORK -J $T/generated-sources/r -F $T/resources.ap_ --extra-packages "$extra"
cat > $T/test-classes/com/android/tools/test_config.properties <<PROPS
android_merged_manifest=
android_resource_apk=$(pwd)/$T/resources.ap_
android_custom_package=com.ralvano.mraccentschool
PROPS
echo "org.robolectric\:android-all\:15-robolectric-14663667-2=$1" > $T/test-classes/robolectric-deps.properties
