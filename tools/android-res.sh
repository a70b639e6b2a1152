#!/bin/bash
# Android resource + AAR step for a Maven build (runs in generate-sources).
# In:  target/aar-main.txt, target/aar-all.txt (':'-separated AAR paths from dependency:build-classpath),
#      src/main/AndroidManifest.xml, src/main/res, src/main/assets (optional)
# Out: target/classes + target/test-classes   <- classes.jar and libs/*.jar of every AAR, exploded
#      target/resources.ap_                   <- binary resource apk for Robolectric
#      target/generated-sources/aapt/**/R.java <- R classes of the library packages (app R.java is committed)
#      target/test-classes/com/android/tools/test_config.properties
set -eu
cd "$(dirname "$0")/.."
T=target
APP_PKG=$(grep -o 'package="[^"]*"' src/main/AndroidManifest.xml | head -1 | cut -d'"' -f2)
FRAMEWORK=${ANDROID_FRAMEWORK_RES:-/usr/share/android-framework-res/framework-res.apk}
command -v aapt >/dev/null || { echo "aapt missing: apt-get install -y aapt android-framework-res" >&2; exit 1; }
[ -f "$FRAMEWORK" ] || { echo "$FRAMEWORK missing: apt-get install -y android-framework-res" >&2; exit 1; }

rm -rf $T/aar $T/aar-res $T/app-res $T/generated-sources/aapt $T/aapt-out $T/framework-stub
mkdir -p $T/aar $T/aar-res $T/generated-sources/aapt $T/aapt-out $T/classes $T/test-classes/com/android/tools

MAIN_AARS=$(tr ':' '\n' < $T/aar-main.txt | sort)
ALL_AARS=$(tr ':' '\n' < $T/aar-all.txt | sort)

# 1. explode AARs; their code goes straight into target/classes (main) or target/test-classes (test-only)
for f in $ALL_AARS; do
  n=$(basename "$f" .aar); d=$T/aar/$n
  # only what the JVM build needs (opencv's jni/ + prefab/ native libs are ~130 MB); exit 11 = a pattern matched nothing
  rc=0; msg=$(unzip -qq -o "$f" AndroidManifest.xml R.txt classes.jar 'libs/*' 'res/*' 'assets/*' -d "$d" 2>&1) || rc=$?
  [ $rc -eq 0 ] || [ $rc -eq 11 ] || { echo "$msg" >&2; exit 1; }
  if echo "$MAIN_AARS" | grep -qxF "$f"; then out=$T/classes; else out=$T/test-classes; fi
  for j in "$d"/classes.jar "$d"/libs/*.jar; do [ -f "$j" ] && unzip -qq -o "$j" -d "$out"; done
done

# 2. library res: only main AARs; make aapt2-era resources digestible for aapt1
RES_ARGS=()
for f in $MAIN_AARS; do
  n=$(basename "$f" .aar)
  [ -d "$T/aar/$n/res" ] && [ -n "$(ls -A "$T/aar/$n/res")" ] || continue
  tools/prep-res.sh "$T/aar/$n/res" "$T/aar-res/$n/res"
  RES_ARGS+=(-S "$T/aar-res/$n/res")
done
LIB_PKGS=$(for f in $MAIN_AARS; do n=$(basename "$f" .aar);
  [ -s "$T/aar/$n/R.txt" ] && grep -o 'package="[^"]*"' "$T/aar/$n/AndroidManifest.xml" | head -1 | cut -d'"' -f2; done | sort -u)

# 3. stub "android" package (aapt -x => package id 0x01) holding android:lStar (API 31), which
#    framework-res.apk (API 29) lacks and androidx.core's res uses
mkdir -p $T/framework-stub/res/values
echo '<manifest xmlns:android="http://schemas.android.com/apk/res/android" package="android"/>' > $T/framework-stub/AndroidManifest.xml
echo '<resources><attr name="lStar" format="float"/><public type="attr" name="lStar" id="0x01010647"/></resources>' > $T/framework-stub/res/values/attrs.xml
aapt package -f -x -M $T/framework-stub/AndroidManifest.xml -S $T/framework-stub/res -F $T/aapt-out/framework-stub.apk

# the committed R.java pins the app's ids: its entries become public.xml (and id items) for aapt
mkdir -p $T/app-res/values
perl -ne 'BEGIN { print "<resources>\n" } END { print "</resources>\n" }
  $t = $1 if /static final class (\w+)/;
  next unless /int (\w+) = (\d+);/; ($n, $v) = ($1, $2); $n =~ s/_/./g if $t eq "style";
  print "  <item type=\"id\" name=\"$n\"/>\n" if $t eq "id";
  printf "  <public type=\"%s\" name=\"%s\" id=\"0x%08x\"/>\n", $t, $n, $v;' \
  src/main/java/$(echo $APP_PKG | tr . /)/R.java > $T/app-res/values/public.xml

# 4. one aapt call: app res first (wins), then every library res
ASSETS=(); [ -d src/main/assets ] && ASSETS=(-A src/main/assets)
aapt package -f -m --auto-add-overlay \
  -M src/main/AndroidManifest.xml -S $T/app-res -S src/main/res "${RES_ARGS[@]}" "${ASSETS[@]}" \
  -I "$FRAMEWORK" -I $T/aapt-out/framework-stub.apk \
  -J $T/aapt-out --output-text-symbols $T/aapt-out -F $T/resources.ap_ \
  2> >(grep -v 'entry count inconsistent\|is beyond type entryCount\|is larger than entry count\|Package not found for resource #0101' >&2)

# 5. library R.java: each library package gets the symbols of its own R.txt, with the final ids of the app R.txt
for f in $MAIN_AARS; do
  n=$(basename "$f" .aar); [ -s "$T/aar/$n/R.txt" ] || continue
  pkg=$(grep -o 'package="[^"]*"' "$T/aar/$n/AndroidManifest.xml" | head -1 | cut -d'"' -f2)
  perl tools/gen-r.pl "$pkg" $T/aapt-out/R.txt "$T/aar/$n/R.txt" $T/generated-sources/aapt
done
# app package: aapt's R.java is dropped; the committed src/main/java/<pkg>/R.java must agree with the resource table
perl tools/check-r.pl src/main/java/$(echo $APP_PKG | tr . /)/R.java $T/aapt-out/R.txt

# 6. Robolectric binary-resources config (read by org.robolectric.internal.DefaultManifestFactory)
cat > $T/test-classes/com/android/tools/test_config.properties <<PROPS
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$PWD/$T/resources.ap_
android_custom_package=$APP_PKG
PROPS
echo "android-res: $(echo $LIB_PKGS | wc -w) library R classes, $(echo $ALL_AARS | wc -w) AARs, $(stat -c %s $T/resources.ap_) byte resource apk"
