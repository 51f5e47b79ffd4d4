#!/usr/bin/env bash
# Run by Maven in generate-sources. Unpacks the AARs that maven-dependency-plugin copied, compiles
# the app's resources with theirs into target/resources.apk and R.java, points Robolectric at that
# apk, and makes the test APK that is not installed.
set -euo pipefail
framework=/usr/share/android-framework-res/framework-res.apk
out=target
mkdir -p $out/aar-x $out/classes $out/test-classes/com/android/tools $out/generated-sources/r
resources=(-S src/main/res)
packages=()
for aar in $out/aar/main/*.aar; do
    dir=$out/aar-x/$(basename "$aar" .aar)
    unzip -qo "$aar" -d "$dir"
    if [ -f "$dir/classes.jar" ]; then unzip -qo "$dir/classes.jar" -d $out/classes; fi
    if [ -d "$dir/res" ]; then resources+=(-S "$dir/res"); fi
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
done
# AARs only the tests use, such as androidx.test:monitor, which Robolectric needs.
for aar in $out/aar/test/*.aar; do
    if [ -e "$out/aar/main/$(basename "$aar")" ]; then continue; fi
    unzip -qo "$aar" classes.jar -d $out/aar-x/test
    unzip -qo $out/aar-x/test/classes.jar -d $out/test-classes
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml "${resources[@]}" -I $framework \
    --extra-packages "$(IFS=:; echo "${packages[*]}")" -J $out/generated-sources/r -F $out/resources.apk
aapt package -f -M src/test/apk/AndroidManifest.xml -I $framework -F $out/not-installed.apk
cat > $out/test-classes/com/android/tools/test_config.properties <<END
android_resource_apk=$PWD/$out/resources.apk
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
END
