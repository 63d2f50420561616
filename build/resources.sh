#!/usr/bin/env bash
# Android resources for the Maven build, with Debian's aapt (run by exec-maven-plugin).
#   r   CLASSPATH: R classes for the app and for every AAR package on the class path
#   apk CLASSPATH: the example plugin APK (javac, D8, aapt), then target/resources.ap_ with the
#                  app's and the AARs' resources and assets, and Robolectric's test_config
set -euo pipefail
cd "$(dirname "$0")/.."
mode=$1; cp=$2
repo="${M2_REPO:-$HOME/.m2/repository}"
fw=/usr/share/android-framework-res/framework-res.apk
android_all="$repo/org/robolectric/android-all/15-robolectric-14663667-2/android-all-15-robolectric-14663667-2.jar"
t=target
res_args=(); pkgs=()
for jar in ${cp//:/ }; do
  aar="${jar%.jar}.aar"
  [ -f "$aar" ] || continue
  d="$t/aar-res/$(basename "${jar%.jar}")"
  if [ ! -d "$d" ]; then
    mkdir -p "$d"
    unzip -q -o "$aar" 'res/*' AndroidManifest.xml -d "$d" 2>/dev/null || true
    # Debian's aapt (API 29) knows no <id name=...> and no android:lStar
    [ -d "$d/res" ] && find "$d/res" -name '*.xml' -path '*values*' -exec sed -i -e 's/<id name=/<item type="id" name=/g' -e '/android:lStar/d' {} +
  fi
  [ -d "$d/res" ] && res_args+=(-S "$d/res")
  pkgs+=("$(grep -o 'package="[^"]*"' "$d/AndroidManifest.xml" | head -1 | cut -d'"' -f2)")
done
extra=$(IFS=:; echo "${pkgs[*]}")
aapt_app() {
  aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res_args[@]}" \
    -I "$fw" --extra-packages "$extra" "$@"
}
if [ "$mode" = r ]; then
  mkdir -p "$t/r" "$t/classes"
  aapt_app -J "$t/r"
  javac -nowarn -d "$t/classes" $(find "$t/r" -name R.java)
  exit 0
fi

# The example plugin: its launcher class compiled against android-all and the host classes, dexed
# by D8, packaged by aapt; kept as JVM classes too (target/plugin/classes) for the tests.
p=$t/plugin; rm -rf "$p"; mkdir -p "$p/classes" "$p/dex" "$t/assets/plugins"
javac -nowarn -source 17 -target 17 -cp "$android_all:$t/classes:$cp" -d "$p/classes" $(find plugins/example/java -name '*.java')
java -cp "$repo/com/android/tools/r8/8.5.35/r8-8.5.35.jar" com.android.tools.r8.D8 --release --min-api 26 \
  --lib "$android_all" --classpath "$t/classes" --output "$p/dex" $(find "$p/classes" -name '*.class')
aapt package -f -M plugins/example/AndroidManifest.xml -S plugins/example/res -I "$fw" -F "$p/example.apk"
(cd "$p/dex" && aapt add -f ../example.apk classes.dex >/dev/null)
cp "$p/example.apk" "$t/assets/plugins/example.apk"

aapt_app -A "$t/assets" -F "$t/resources.ap_"
mkdir -p "$t/test-classes/com/android/tools"
printf 'android_merged_manifest=%s\nandroid_resource_apk=%s\n' "$PWD/src/main/AndroidManifest.xml" "$PWD/$t/resources.ap_" \
  > "$t/test-classes/com/android/tools/test_config.properties"
