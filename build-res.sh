#!/bin/bash
# Does what Android's build tools would, run by Maven before compiling: unpacks the support
# library's AARs, makes R.java and the resource apk with Debian's aapt, and writes the
# test_config.properties that tells Robolectric where the manifest and the resources are.
set -e
base=$PWD
cd target
rm -rf aar && mkdir -p aar classes test-classes/com/android/tools generated-sources/r
res="" packages=""
for f in aars/*.aar; do
  d=aar/$(basename "$f" .aar)
  unzip -q -o "$f" -d "$d"
  case $f in aars/androidx.test*) out=test-classes ;; *) out=classes ;; esac
  if [ -f "$d/classes.jar" ]; then unzip -q -o "$d/classes.jar" -d $out; fi
  if [ -d "$d/res" ]; then res="$res -S $d/res"; fi
  if [ -s "$d/R.txt" ]; then
    packages="$packages:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml")"
  fi
done
# aapt lets the first -S win: the app's own resources go first.
aapt package -f -m --auto-add-overlay -M "$base/src/main/AndroidManifest.xml" -S "$base/src/main/res" $res \
  -I /usr/share/android-framework-res/framework-res.apk --extra-packages "${packages#:}" \
  -J generated-sources/r -F app.ap_
cat > test-classes/com/android/tools/test_config.properties <<END
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_resource_apk=$base/target/app.ap_
android_custom_package=com.tormelia.coordinateconverter
END
