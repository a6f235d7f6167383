#!/usr/bin/env bash
# Runs in generate-sources (exec-maven-plugin, cwd = project dir), after maven-dependency-plugin
# copied every AAR of the dependency graph to target/aar/<scope>/*.aar.
#  1. unzip each AAR; its classes.jar + libs/*.jar -> target/classes (test-scope AARs: target/test-classes)
#  2. aapt: app res + AAR res -> R.java for the manifest package, for the packages given as
#     argument ("a.b:c.d") and for every AAR that has an R.txt; plus target/resources.ap_
#  3. com/android/tools/test_config.properties so that Robolectric finds manifest + resource apk
set -euo pipefail
T=target A=target/aar FW=/usr/share/android-framework-res/framework-res.apk
M=src/main/AndroidManifest.xml RES=src/main/res
command -v aapt >/dev/null || { echo "aapt missing: apt-get install aapt android-framework-res" >&2; exit 1; }

args=(-S $RES) pkgs=${1:-}
for aar in $(find $A -name '*.aar' | sort); do
  d=${aar%.aar} scope=$(basename $(dirname $aar))
  rm -rf $d && unzip -qo $aar classes.jar 'libs/*.jar' 'res/*' AndroidManifest.xml R.txt -d $d 2>/dev/null || true
  out=$T/classes; [ $scope = test ] && out=$T/test-classes
  for j in $d/classes.jar $d/libs/*.jar; do [ -f $j ] && { unzip -qo $j -d $out || [ $? = 1 ]; }; done
  [ $scope = test ] && continue
  [ -n "$(ls -A $d/res 2>/dev/null)" ] && args+=(-S $d/res)
  [ -s $d/R.txt ] && pkgs=$pkgs:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' $d/AndroidManifest.xml | head -1)
done
rm -rf $T/generated-sources/r && mkdir -p $T/generated-sources/r
aapt package -f -m --auto-add-overlay -M $M "${args[@]}" -I $FW \
  -J $T/generated-sources/r -F $T/resources.ap_ --extra-packages "${pkgs#:}"

mkdir -p $T/test-classes/com/android/tools
cat > $T/test-classes/com/android/tools/test_config.properties <<P
android_merged_manifest=$(realpath $M)
android_resource_apk=$(realpath $T/resources.ap_)
P
