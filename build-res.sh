#!/bin/bash
# Packages the app's resources with Debian's aapt so that every resource keeps the id that
# src/main/java/com/lanrovio/highway/R.java gives it, and writes the PullToRefresh library's R.
# Usage: build-res.sh <pulltorefresh res dir> <target dir>
set -euo pipefail
cd "$(dirname "$0")"
lib_res=$1; target=$2
framework=/usr/share/android-framework-res/framework-res.apk
scratch=$target/aapt; rm -rf "$scratch"; mkdir -p "$scratch/res/values" "$scratch/r1" "$scratch/r2" src/main/assets
[ -d src/main/res ] && cp -r src/main/res/. "$scratch/res/"
aapt_package() { # <res dir> <R dir> [extra args]
  local res=$1 r=$2; shift 2
  aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S "$res" -S "$lib_res" \
    -I "$framework" -J "$r" --extra-packages com.handmark.pulltorefresh.library "$@"
}
# "type name value" for every int field of an R.java
r_fields() {
  awk '/static final class/ {t=$5} /public static final int [A-Za-z0-9_]+ *= *(0x)?[0-9a-f]+;/ {
    s=$0; sub(/.*public static final int /,"",s); sub(/;.*/,"",s); gsub(/ /,"",s); split(s,f,"=")
    print t, f[1], f[2]}' "$1"
}
# 1. which resources exist
aapt_package "$scratch/res" "$scratch/r1"
# 2. public.xml with R.java's ids for them
export LC_ALL=C
r_fields "$scratch/r1/com/lanrovio/highway/R.java" | awk '$1 != "styleable" {print $1"/"$2}' | sort > "$scratch/existing"
r_fields src/main/java/com/lanrovio/highway/R.java | awk '{print $1"/"$2, $3}' | sort > "$scratch/given"
{
  echo '<?xml version="1.0" encoding="utf-8"?>'
  echo '<resources>'
  join "$scratch/existing" "$scratch/given" |
    while read -r key value; do
      type=${key%%/*}; name=${key#*/}
      [ "$type" = id ] && echo "  <item type=\"id\" name=\"$name\"/>"
      printf '  <public type="%s" name="%s" id="0x%08x"/>\n' "$type" "$name" "$value"
    done
  echo '</resources>'
} > "$scratch/res/values/public.xml"
# 3. the package Robolectric loads, and the library's R (the app's own R.java is not replaced)
aapt_package "$scratch/res" "$scratch/r2" -A src/main/assets -F "$target/resources.ap_"
mkdir -p "$target/generated-sources/aapt/com/handmark/pulltorefresh/library"
cp "$scratch/r2/com/handmark/pulltorefresh/library/R.java" "$target/generated-sources/aapt/com/handmark/pulltorefresh/library/"
