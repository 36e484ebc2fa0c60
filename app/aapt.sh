#!/bin/bash
# Compiles the app's resources with every AAR's resources: R.java for the app, its two code packages and
# each library package, and the resource apk that Robolectric reads
set -e
cd "$(dirname "$0")"
out=target/generated-sources/r; mkdir -p $out target/test-classes/com/android/tools
res=(); pk=(li.yapp.sdk io.tangerine.beaconreceiver.android.sdk)
for d in ../libs/target/aar/*/; do
  [ -d "$d/res" ] || continue
  res+=(-S "$d/res")
  p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
  [ -n "$p" ] && pk+=("$p")
done
extra=$(IFS=:; echo "${pk[*]}")
aapt package -f -m --auto-add-overlay --non-constant-id -J $out -M ../src/main/AndroidManifest.xml -S ../src/main/res "${res[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk --extra-packages "$extra" -F target/resources.ap_
cat > target/test-classes/com/android/tools/test_config.properties <<P
android_resource_apk=$(pwd)/target/resources.ap_
android_merged_manifest=$(cd ..; pwd)/src/main/AndroidManifest.xml
android_custom_package=li.yapp.appA5980A19
P
