#!/usr/bin/env bash
# Compiles the app's resources with the AARs' resources into TARGET/resources.ap_ and writes R.java
# for the app and for each AAR package. Installs Debian's aapt and framework-res when missing.
set -euo pipefail
main=$1 aars=$2 target=$3
framework=/usr/share/android-framework-res/framework-res.apk
if ! command -v aapt >/dev/null || [ ! -f "$framework" ]; then
  apt-get update
  apt-get install -y --no-install-recommends aapt android-framework-res
fi
res_args=(-S "$main/res")
for res in "$aars"/*/res; do
  [ -n "$(ls -A "$res")" ] && res_args+=(-S "$res")
done
packages=$(paste -sd: "$aars/packages.txt")
mkdir -p "$target/generated-sources/r"
aapt package -f -m --auto-add-overlay -M "$main/AndroidManifest.xml" "${res_args[@]}" \
  -I "$framework" -J "$target/generated-sources/r" \
  --extra-packages "$packages:com.google.android.exoplayer2.ui" -F "$target/resources.ap_"
