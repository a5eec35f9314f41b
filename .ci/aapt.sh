#!/usr/bin/env bash
# Unpacks the AARs that Maven copied to target/aars and makes R with Debian's aapt.
set -e
cd "$(dirname "$0")/.."
for a in target/aars/*.aar; do
  n=$(basename "$a" .aar); mkdir -p "target/aar/$n"; (cd "target/aar/$n" && jar xf "../../aars/$n.aar")
done
S=''; P='com.dratarex.app:com.dratarex.components:com.dratarex.im:com.dratarex.browser:io.agora'
P="$P:gen.components.library.res:gen.lib.calendar.res:app.res.components.common:generated.app.res.values:generated.app.res.base"
for d in target/aar/*/; do
  [ -d "$d/res" ] || continue
  S="$S -S $d/res"
  p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
  [ -n "$p" ] && P="$P:$p"
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res -A src/main/assets $S \
  -I /usr/share/android-framework-res/framework-res.apk \
  -J target/generated-sources/r -F target/resources.ap_ --extra-packages "$P"
