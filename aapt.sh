#!/bin/bash
# Run by mvn (generate-sources) after AARs are copied to target/aar/{main,test}: AAR classes -> target/(test-)classes,
# resources -> target/resources.ap_ (aapt v1, framework-res API 29) + R classes for app and libraries, Robolectric config.
set -euo pipefail
T=$PWD/target FW=/usr/share/android-framework-res/framework-res.apk
[ -f $FW ] && command -v aapt >/dev/null && command -v unzip >/dev/null && command -v zip >/dev/null ||
  { apt-get update -qq && apt-get install -y -qq aapt android-framework-res unzip zip; }
rm -rf $T/aar/x $T/r; mkdir -p $T/aar/x $T/classes $T/r $T/test-classes/com/android/tools
S=() P=()
for a in $T/aar/test/*.aar; do unzip -qo $a classes.jar -d $T/aar/x/t && unzip -qo $T/aar/x/t/classes.jar -d $T/test-classes; done
for a in $T/aar/main/*.aar; do
  d=$T/aar/x/$(basename $a .aar); unzip -qo $a -d $d
  for j in $d/classes.jar $d/libs/*.jar; do if [ -f $j ]; then unzip -qo $j -d $T/classes; fi; done
  if [ -d $d/res ]; then S+=(-S $d/res); P+=($(grep -o 'package="[^"]*"' $d/AndroidManifest.xml | head -1 | cut -d'"' -f2)); fi
done
# aapt v1 can't read aapt2-only syntax or API 30+ names: drop -v3x folders, expand <macro>s, <id> -> <item type="id">,
# no format on android: attrs, android:lStar -> local attr (keeps R.styleable.*_android_lStar), @id -> @+id, % dimens as items
rm -rf $T/aar/x/*/res/*-v3?
sed -n 's#.*<macro name="\([^"]*\)">\([^<]*\)</macro>.*#s|@macro/\1\\b|\2|g#p' $T/aar/x/*/res/values/values.xml > $T/aar/m.sed
grep -rlE --include=*.xml 'macro|<id |lStar|<attr format|="@id/|%</dimen>' $T/aar/x/*/res | xargs -r sed -i -f $T/aar/m.sed \
  -e '/<macro /d' -e 's#<id name=#<item type="id" name=#' -e 's#<attr format="[^"]*" name="android:#<attr name="android:#' \
  -e 's#<attr name="android:lStar"/>#<attr name="android_lStar" format="float"/>#' -e 's/ android:lStar="[^"]*"//' \
  -e 's#="@id/#="@+id/#g' -e 's#<dimen name="\([^"]*\)">\([^<]*%\)</dimen>#<item name="\1" type="dimen">\2</item>#'
# assets: the committed ones plus commondata.zip, the tokenizer's files from kuromoji-ipadic (its trie as fst.bin)
rm -rf $T/assets $T/commondata; mkdir -p $T/commondata; cp -r src/main/assets $T/assets
for f in $T/ipadic/com/atilika/kuromoji/ipadic/*.bin; do n=$(basename $f); [ $n = doubleArrayTrie.bin ] && n=fst.bin; cp $f $T/commondata/$n; done
(cd $T/commondata && zip -q -0 $T/assets/commondata.zip *.bin)
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${S[@]}" -I $FW -A $T/assets \
  --extra-packages $(IFS=:; echo "${P[*]}") -J $T/r -F $T/resources.ap_
javac -nowarn -d $T/classes $(find $T/r -name R.java)
printf 'android_merged_manifest=%s\nandroid_resource_apk=%s\nandroid_custom_package=obdalor.jlptv2listening\n' \
  $PWD/src/main/AndroidManifest.xml $T/resources.ap_ > $T/test-classes/com/android/tools/test_config.properties
