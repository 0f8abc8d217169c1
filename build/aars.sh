#!/bin/bash
# Unpacks the AndroidX .aar libraries, builds the app's resources with aapt2 and the native stand-ins with gcc.
set -e
cd "$(dirname "$0")/.."
T=target; FW=/usr/share/android-framework-res/framework-res.apk
rm -rf $T/aar-res $T/flat; mkdir -p $T/classes $T/aar-res $T/flat $T/generated-sources/r
pkgs=""; libs=""
for a in $T/aars/*.aar; do
  n=$(basename "$a" .aar)
  unzip -qo "$a" classes.jar -d $T/aar-res/$n 2>/dev/null && unzip -qo $T/aar-res/$n/classes.jar -d $T/classes -x 'META-INF/*'
  unzip -qo "$a" 'res/*' AndroidManifest.xml -d $T/aar-res/$n 2>/dev/null || true
  p=$(grep -o 'package="[^"]*"' $T/aar-res/$n/AndroidManifest.xml | cut -d'"' -f2)
  pkgs="$pkgs:$p"
  if [ -d $T/aar-res/$n/res ]; then aapt2 compile --dir $T/aar-res/$n/res -o $T/flat/$n.zip; libs="$libs -R $T/flat/$n.zip"; fi
done
aapt2 compile --dir src/main/res -o $T/flat/app.zip
aapt2 link -I $FW --manifest src/main/AndroidManifest.xml --auto-add-overlay $libs -R $T/flat/app.zip \
  --java $T/generated-sources/r --extra-packages "${pkgs#:}" -o $T/resources.ap_
# Native stand-ins: every stubs/native/NAME.c becomes target/native/libNAME.so
# (a first line "// LIBS: -lfoo" gives the libraries it links)
JH=$(dirname "$(dirname "$(readlink -f "$(which javac)")")")
mkdir -p $T/native
for c in stubs/native/*.c; do
  [ -e "$c" ] || continue
  gcc -shared -fPIC -I"$JH/include" -I"$JH/include/linux" -o $T/native/lib$(basename "$c" .c).so "$c" $(sed -n '1s|^// LIBS:||p' "$c")
done
