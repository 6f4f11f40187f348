#!/bin/bash
# Unpacks the AAR dependencies onto the class path and makes R and the resource package with
# Debian's aapt (see README). Run by Maven in generate-sources.
set -e
t=target
mkdir -p $t/classes $t/test-classes $t/generated-sources/r
res="" pkgs=""
for f in $t/aar/*.aar; do
  n=$(basename "$f" .aar); mkdir -p $t/aar/$n
  (cd $t/aar/$n && jar xf ../$n.aar && cd ../../classes && jar xf ../aar/$n/classes.jar)
  [ -d $t/aar/$n/res ] && res="$res -S $t/aar/$n/res"
  pkgs="$pkgs:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' $t/aar/$n/AndroidManifest.xml | head -1)"
done
for f in $t/aar-test/*.aar; do
  n=$(basename "$f" .aar)
  [ -f "$f" ] && [ ! -f $t/aar/$n.aar ] || continue
  mkdir -p $t/aar-test/$n
  (cd $t/aar-test/$n && jar xf ../$n.aar && cd ../../test-classes && jar xf ../aar-test/$n/classes.jar)
done
find $t/aar -path "*/res/values*" -name "*.xml" -exec sed -i "s/<id name=/<item type=\"id\" name=/" {} +
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res $res \
  -A src/main/assets -I /usr/share/android-framework-res/framework-res.apk --extra-packages "${pkgs#:}" \
  -J $t/generated-sources/r -F $t/resources.ap_
