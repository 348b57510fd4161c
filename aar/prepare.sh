#!/usr/bin/env bash
# Unpacks the AARs that Maven copied, then links the app's resources with theirs (Debian's aapt v1 against
# framework-res.apk): R.java for every R package the code uses, the resource package resources.ap_ and the
# manifest with its placeholders filled in, which Robolectric reads as the merged manifest.
#   prepare.sh <target dir> <src/main>
set -euo pipefail
target=$1 main=$2
aars=$target/aars gen=$target/gen
mkdir -p "$aars"
for f in "$target"/aar-files/*.aar; do
  d=$aars/$(basename "$f" .aar)
  if [ ! -f "$d/.done" ] || [ "$f" -nt "$d/.done" ]; then
    rm -rf "$d" && mkdir -p "$d" && unzip -qo "$f" -d "$d"
    # built against the old support library: rewrite it to androidx with Jetifier, then unpack that
    if unzip -p "$d/classes.jar" | grep -ca 'android/support/' >/dev/null; then
      java -cp "$target/jetifier/*" "$(dirname "$0")/Jetify.java" "$f" "$d.aar"
      rm -rf "$d" && mkdir -p "$d" && unzip -qo "$d.aar" -d "$d" && rm "$d.aar"
    fi
    # aapt v1 refuses <id name="x"/> (lifecycle-runtime 2.3): write it as <item type="id" name="x"/>
    find "$d/res" -path '*/values*/*.xml' -exec sed -i -E 's#<id name="([^"]+)"\s*/>#<item type="id" name="\1"/>#g' {} + 2>/dev/null || true
    touch "$d/.done"
  fi
done

package=$(sed -n -E 's/.*package="([^"]+)".*/\1/p' "$main/AndroidManifest.xml" | head -1)
sed "s/\${applicationId}/$package/g" "$main/AndroidManifest.xml" > "$target/AndroidManifest.xml"

res=(-S "$main/res")
extra=me.dradalin.framework:ezy.ui.background:ezy.ui.badge:ezy.ui.dialog:ezy.ui.widget.indicator:ezy.ui.widget.threetextview:ezy.handy.utility
for d in "$aars"/*/; do
  [ -d "$d/res" ] && res+=(-S "$d/res")
  if [ -s "$d/R.txt" ]; then
    extra=$extra:$(sed -n -E 's/.*package="([^"]+)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
  fi
done

# link again only when the manifest, a resource or an asset changed since the last run
if [ -f "$target/resources.ap_" ] && [ -z "$(find "$main/AndroidManifest.xml" "$main/res" "$main/assets" "$0" -newer "$target/resources.ap_" 2>/dev/null | head -1)" ]; then
  exit 0
fi
rm -rf "$gen" && mkdir -p "$gen"
assets=()
[ -d "$main/assets" ] && assets=(-A "$main/assets")
aapt package -f -m --auto-add-overlay --no-version-vectors \
  -M "$target/AndroidManifest.xml" -I /usr/share/android-framework-res/framework-res.apk \
  "${res[@]}" "${assets[@]}" -J "$gen" --extra-packages "$extra" --non-constant-id \
  --min-sdk-version 21 --target-sdk-version 29 -F "$target/resources.ap_"
