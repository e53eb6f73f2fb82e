#!/bin/sh
# Unpacks the support-library aars onto the class path and runs aapt over the app's and the
# aars' resources: one R per package (all with the same ids) and target/resources.ap_. Then
# builds the native stand-ins of stubs/native into target/native (java.library.path).
set -e
base="$1"
target="$2"
jhome="$3"
x="$target/aar-x"
rm -rf "$x"
mkdir -p "$x" "$target/classes" "$target/test-classes" "$target/generated-sources/r"
# Packages whose R the code imports, beside the manifest's own.
pkgs="app:app.bluetooth:app.bluetooth.helper:app.mirror.ui:app.player.core:com.wifiui.lib.res:updatefun.lib.core"
res=""
unpack() {
  for a in "$1"/*.aar; do
    [ -f "$a" ] || continue
    n=$(basename "$a" .aar)
    [ -d "$x/$n" ] && continue
    mkdir -p "$x/$n"
    (cd "$x/$n" && jar xf "$a")
    for j in "$x/$n/classes.jar" "$x/$n"/libs/*.jar; do
      [ -f "$j" ] && (cd "$2" && jar xf "$j")
    done
    if [ -d "$x/$n/res" ] && [ -n "$(ls -A "$x/$n/res")" ]; then
      res="$res -S $x/$n/res"
    fi
    p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$x/$n/AndroidManifest.xml" | head -1)
    [ -n "$p" ] && pkgs="$pkgs:$p"
  done
}
unpack "$target/aars" "$target/classes"
unpack "$target/test-aars" "$target/test-classes"
rm -rf "$target/classes/META-INF" "$target/test-classes/META-INF"
aapt package -f -m --auto-add-overlay \
  -M "$base/src/main/AndroidManifest.xml" -S "$base/src/main/res" $res \
  -I /usr/share/android-framework-res/framework-res.apk \
  -J "$target/generated-sources/r" -F "$target/resources.ap_" \
  --extra-packages "$pkgs"
mkdir -p "$target/native"
for c in "$base"/stubs/native/*.c; do
  [ -f "$c" ] || continue
  libs=-lpthread
  [ "$(basename "$c")" = EwEncoder.c ] && libs="$libs -lx264"  # the encoding is Debian's x264
  gcc -shared -fPIC -O2 -I"$jhome/include" -I"$jhome/include/linux" \
    -o "$target/native/lib$(basename "$c" .c).so" "$c" $libs
done
