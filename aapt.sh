#!/bin/sh
# Usage: sh aapt.sh <androidx.test monitor .aar>   (run from the project dir; exec-maven-plugin does)
# Packages src/main/res with Debian's aapt, every id pinned to the hand-kept R.java, for Robolectric.
set -e
FW=/usr/share/android-framework-res/framework-res.apk M=src/main/AndroidManifest.xml T=target/aapt
rm -rf $T && mkdir -p $T/gen $T/res/values target/test-classes/com/android/tools
(cd target && jar xf "$1" classes.jar && mv classes.jar androidx-test-monitor.jar)  # aar -> jar for surefire
# pass 1: list what res/ defines (R.txt); the R.java it writes is not used
aapt package -f -m -M $M -S src/main/res -I $FW -J $T/gen --output-text-symbols $T/gen
# overlay values/public.xml: pin each defined resource to the hand-kept R.java's id
# (@+id ids must also be declared as <item type="id">, or aapt says "Public symbol ... not defined")
awk 'BEGIN { print "<resources>" }
  FNR==NR { if ($4=="class") t=$5; else if ($4=="int" && t!="styleable") { sub(";","",$7); id[t" "$5]=$7 } next }
  ($2" "$3) in id { if ($2=="id") print "<item type=\"id\" name=\""$3"\"/>"
                    print "<public type=\""$2"\" name=\""$3"\" id=\""id[$2" "$3]"\"/>" }
  END { print "</resources>" }' src/main/java/com/alrelor/android/iptv/R.java $T/gen/R.txt > $T/res/values/public.xml
# pass 2: the resource apk Robolectric loads
aapt package -f --auto-add-overlay -M $M -S src/main/res -S $T/res -I $FW -F target/res.apk
printf 'android_merged_manifest=%s\nandroid_resource_apk=%s\n' "$PWD/$M" "$PWD/target/res.apk" \
  > target/test-classes/com/android/tools/test_config.properties
