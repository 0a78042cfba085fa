#!/usr/bin/env bash
# Puts the support library's classes on the class path and links src/main/res with Debian's aapt2,
# pinning every resource id to the one in the committed R.java.
set -e
cd "$(dirname "$0")"
out=target/classes; mkdir -p $out target/aar/x target/res
for a in target/aar/*.aar; do
  (cd target/aar/x && rm -f classes.jar && jar xf ../$(basename $a) classes.jar 2>/dev/null && cd ../../classes && jar xf ../aar/x/classes.jar) || true
done
t=; while IFS= read -r l; do
  case $l in
    *"static final class "*) t=${l#*class }; t=${t%% *};;
    *"static final int "*" = "*) [ "$t" = styleable ] && continue; n=${l#*int }; v=${n#*= }; n=${n%% *}; v=${v%;*}
      printf 'com.melvovan.Contact2:%s/%s = 0x%08x\n' "$t" "$n" "$v";;
  esac
done < src/main/java/com/melvovan/Contact2/R.java > target/res/stable-ids.txt
aapt2 compile --dir src/main/res -o target/res/compiled.zip
aapt2 link -o target/res/resources.ap_ --manifest src/main/AndroidManifest.xml \
  -I /usr/share/android-framework-res/framework-res.apk --stable-ids target/res/stable-ids.txt \
  target/res/compiled.zip --output-text-symbols target/res/R.txt
mkdir -p $out/com/android/tools
printf 'android_resource_apk=%s\nandroid_merged_manifest=%s\nandroid_custom_package=com.melvovan.Contact2\n' \
  "$PWD/target/res/resources.ap_" "$PWD/src/main/AndroidManifest.xml" > $out/com/android/tools/test_config.properties
