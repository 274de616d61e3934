#!/bin/bash
# Compiles src/main/res with the unpacked AARs' res into R classes and a resource APK for Robolectric.
set -e
T=target
APP=com.elvalio.mobiledialer.bd_hello_call_1575444586881_98070
for f in $T/aar/*.aar; do d=${f%.aar}; rm -rf $d; mkdir -p $d; unzip -q -o $f -d $d; done
python3 build/fixres.py $T/aar
S=""; P="com.elvalio.numberverification"
for d in $T/aar/*/; do
  [ -d "$d/res" ] && [ -n "$(ls $d/res)" ] && S="$S -S $d/res" && P="$P:$(grep -o 'package="[^"]*"' $d/AndroidManifest.xml | cut -d'"' -f2)"
done
A=""; [ -d src/main/assets ] && A="-A src/main/assets"
mkdir -p $T/generated-sources/r $T/classes/com/android/tools
aapt package -f -m -J $T/generated-sources/r -M src/main/AndroidManifest.xml -S src/main/res $S --auto-add-overlay \
  $A --extra-packages $P -I /usr/share/android-framework-res/framework-res.apk -F $T/resources.ap_
python3 - <<'PY'
import zipfile,glob
for j in sorted(glob.glob('target/aar/*/classes.jar')) + sorted(glob.glob('target/aar-legacy/*.aar')):
    if j.endswith('.aar'): j = zipfile.ZipFile(j).open('classes.jar')
    zipfile.ZipFile(j).extractall('target/classes')
PY
cat > $T/classes/com/android/tools/test_config.properties <<P
android_resource_apk=$PWD/$T/resources.ap_
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_custom_package=$APP
P
