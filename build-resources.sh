#!/usr/bin/env bash
# Unpacks the AndroidX AARs that Maven copied to target/aars (classes for the compilers and tests,
# res folders mended for Debian's aapt v1), then builds the resource table target/resources.ap_ and
# the R classes of the libraries that read their R.
set -eu
cd "$(dirname "$0")/target"
rm -rf aar gen && mkdir -p aar classes test-classes generated-sources/r
res=()
for kind in main test; do
  out=classes; [ $kind = test ] && out=test-classes
  for a in aars/$kind/*.aar; do
    d=aar/$(basename "$a" .aar)
    unzip -qo "$a" -d "$d"
    for j in "$d"/classes.jar "$d"/libs/*.jar; do if [ -f "$j" ]; then unzip -qo "$j" -d $out; fi; done
    if [ -d "$d/res" ]; then
      grep -rlE '<id name=|android:lStar' "$d/res" | xargs -r sed -i -E 's#<id name="([^"]*)"\s*/>#<item name="\1" type="id"/>#g; /<attr name="android:lStar"\/>/d'
      res+=(-S "$d/res")
    fi
  done
done
aapt package -f -m --auto-add-overlay -M ../src/main/AndroidManifest.xml -S ../src/main/res "${res[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk -F resources.ap_ -J generated-sources/r \
  --extra-packages androidx.activity:androidx.autofill:androidx.core:androidx.customview.poolingcontainer:androidx.compose.foundation:androidx.lifecycle.runtime:androidx.lifecycle.viewmodel:androidx.compose.material3:androidx.savedstate:androidx.startup:androidx.compose.ui:androidx.compose.ui.graphics
# The first commit's src/main/java/com/example/R.java stays the app's R.
rm -f generated-sources/r/com/example/R.java
