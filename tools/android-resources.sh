#!/usr/bin/env bash
# Unpacks the AARs that copy-dependencies left in target/aar-files (their classes join the class
# path), makes R and the resource package with aapt, and tells Robolectric where they are.
set -e
t=target
mkdir -p $t/aar $t/classes $t/test-classes/com/android/tools $t/generated-sources/r
res=(); pkgs=()
for f in $t/aar-files/*.aar; do
  n=$(basename $f .aar); d=$t/aar/$n
  [ -d $d ] || unzip -qo $f -d $d
  # androidx.test's AARs come with Robolectric and belong to the tests alone.
  case $n in monitor-*|espresso-*) out=$t/test-classes ;; *) out=$t/classes ;; esac
  [ -f $d/classes.jar ] && unzip -qo $d/classes.jar -d $out -x 'META-INF/*'
  [ $out = $t/classes ] || continue
  [ -d $d/res ] && res+=(-S $d/res)
  pkgs+=($(sed -n 's/.*package="\([^"]*\)".*/\1/p' $d/AndroidManifest.xml | head -1))
done
aapt package -f -m --auto-add-overlay -J $t/generated-sources/r -M src/main/AndroidManifest.xml \
  -S src/main/res "${res[@]}" --extra-packages "$(IFS=:; echo "${pkgs[*]}")" \
  -I /usr/share/android-framework-res/framework-res.apk -F $t/resources.ap_
b=$(pwd)
printf 'android_resource_apk=%s\nandroid_merged_manifest=%s\nandroid_custom_package=%s\n' \
  $b/$t/resources.ap_ $b/src/main/AndroidManifest.xml com.solrenor.scores.live \
  > $t/test-classes/com/android/tools/test_config.properties
