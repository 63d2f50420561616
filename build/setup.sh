#!/usr/bin/env bash
# Prepares a clean machine for the Maven build: Debian's aapt, framework-res and unzip, then every
# dependency. androidx POMs name their AAR dependencies as jars; each missing jar is fetched as an
# AAR and its classes.jar is unpacked beside it as <artifact>-<version>.jar.
set -euo pipefail
cd "$(dirname "$0")/.."
if ! command -v aapt >/dev/null || [ ! -f /usr/share/android-framework-res/framework-res.apk ] || ! command -v unzip >/dev/null; then
  apt-get update -qq && apt-get install -y -qq aapt android-framework-res unzip >/dev/null
fi
repo="${M2_REPO:-$HOME/.m2/repository}"
r8="$repo/com/android/tools/r8/8.5.35/r8-8.5.35.jar"
[ -f "$r8" ] || mvn -B -q dependency:get -Dartifact=com.android.tools:r8:8.5.35 -Dtransitive=false >/dev/null
log=$(mktemp)
for pass in 1 2 3 4 5; do
  if mvn -B dependency:resolve dependency:resolve-plugins -DincludeScope=test >"$log" 2>&1; then exit 0; fi
  missing=$(grep -oE '[A-Za-z0-9_.-]+:[A-Za-z0-9_.-]+:jar:[A-Za-z0-9_.-]+' "$log" | grep -v '^com.quararex:' | sort -u || true)
  [ -n "$missing" ] || { cat "$log"; exit 1; }
  tmp=$(mktemp -d)
  {
    echo '<project><modelVersion>4.0.0</modelVersion><groupId>tmp</groupId><artifactId>aars</artifactId><version>1</version><dependencies>'
    for m in $missing; do
      IFS=: read -r g a _ v <<<"$m"
      echo "<dependency><groupId>$g</groupId><artifactId>$a</artifactId><version>$v</version><type>aar</type><exclusions><exclusion><groupId>*</groupId><artifactId>*</artifactId></exclusion></exclusions></dependency>"
    done
    echo '</dependencies></project>'
  } >"$tmp/pom.xml"
  (cd "$tmp" && mvn -B -q dependency:build-classpath -Dmdep.outputFile=cp.txt >"$tmp/out.log" 2>&1) || { cat "$tmp/out.log"; exit 1; }
  for m in $missing; do
    IFS=: read -r g a _ v <<<"$m"
    d="$repo/${g//.//}/$a/$v"
    if [ -f "$d/$a-$v.aar" ] && [ ! -f "$d/$a-$v.jar" ]; then
      unzip -p "$d/$a-$v.aar" classes.jar >"$d/$a-$v.jar"
    fi
  done
  rm -rf "$tmp"
done
cat "$log"; exit 1
