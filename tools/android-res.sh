#!/bin/bash
# Maven's generate-sources step: unpacks the AARs that maven-dependency-plugin copied to
# target/aar-files, puts their classes on the class path, and runs Debian's aapt (v1) over the
# app's and the libraries' resources: R classes, and the resource APK that Robolectric reads.
set -euo pipefail
cd "$(dirname "$0")/.."
T=target; A=$T/aar; FW=${FRAMEWORK:-/usr/share/android-framework-res/framework-res.apk}
mkdir -p $T/classes $T/generated-sources/r $T/aar-res-fixed $T/test-classes/com/android/tools
for f in $T/aar-files/*.aar; do d=$A/$(basename $f .aar); [ -d $d ] || { mkdir -p $d; unzip -qo $f -d $d; }; done
# library classes -> target/classes (javac, kotlinc and surefire see them there)
for j in $A/*/classes.jar $A/*/libs/*.jar; do [ -f "$j" ] && { unzip -qo "$j" -x 'META-INF/MANIFEST.MF' 'META-INF/versions/*' -d $T/classes || [ $? = 11 ]; }; done
# library resources, material and appcompat first (the first -S wins in aapt v1)
LIBS=$(ls -d $A/material-* $A/appcompat-* 2>/dev/null; ls -d $A/* | grep -vE '/(material|appcompat)-')
DROP_ATTRS=android:lStar python3 tools/fixres.py $T/aar-res-fixed $LIBS 2>/dev/null
S=""; PK=""
for d in $LIBS; do n=$(basename $d); [ -n "$(ls $T/aar-res-fixed/$n/res 2>/dev/null)" ] || continue
  S="$S -S $T/aar-res-fixed/$n/res"
  p=$(grep -o ' package="[^"]*"' $d/AndroidManifest.xml | head -1 | cut -d'"' -f2)
  # androidx.lifecycle.runtime.R$id is a first-commit class: its package gets no generated R
  [ -z "$p" ] || [ "$p" = androidx.lifecycle.runtime ] || PK="$PK:$p"; done
mkdir -p src/main/assets
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res $S -A src/main/assets \
  -I $FW -J $T/generated-sources/r --extra-packages ${PK#:} -F $T/resources.ap_
python3 tools/patchr.py $T/generated-sources/r ColorStateListItem:android_lStar:0x01010647 2>/dev/null
cat > $T/test-classes/com/android/tools/test_config.properties <<P
android_resource_apk=$PWD/$T/resources.ap_
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_merged_assets=$PWD/src/main/assets
android_custom_package=com.norlavik.shizuwall
P
