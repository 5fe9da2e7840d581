#!/bin/bash
# Links src/main/res with the resources of every unpacked AAR: writes R classes, the resource
# table Robolectric loads (with the AARs' assets, such as icon fonts), and puts the AARs' classes
# beside the project's.
set -e
t=${1:-target}
mkdir -p $t/generated-sources/r $t/classes $t/test-classes/com/android/tools
args=() pkgs=()
for f in $t/aar/*.aar; do d=${f%.aar}; mkdir -p "$d"; unzip -qo "$f" -d "$d"; done
for d in $t/aar/*/; do
  [ -f "$d/classes.jar" ] && unzip -qo "$d/classes.jar" -d $t/classes
  [ -d "$d/res" ] && args+=(-S "$d/res")
  [ -d "$d/assets" ] && mkdir -p $t/assets && cp -r "$d/assets/." $t/assets/
  p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
  [ -n "$p" ] && pkgs+=("$p")
done
extra=$(IFS=:; echo "${pkgs[*]}")
aapt package -f -m --auto-add-overlay --no-version-vectors -M src/main/AndroidManifest.xml -S src/main/res "${args[@]}" \
  $( [ -d $t/assets ] && echo -A $t/assets) -I /usr/share/android-framework-res/framework-res.apk -J $t/generated-sources/r -F $t/resources.ap_ --extra-packages "$extra"
cat > $t/test-classes/com/android/tools/test_config.properties <<P
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$(cd $t && pwd)/resources.ap_
android_custom_package=com.ellaren.grupoft
P
