#!/usr/bin/env bash
# Prepares the Android parts of the build (called by pom.xml in generate-sources):
# unpacks the AARs that Maven copied to target/aars (classes into target/classes, res for aapt),
# copies src/main/java less the files in build/left-out.txt into target/java-src,
# and runs Debian's aapt to make R (for every package the code imports R from) and target/resources.ap_.
set -euo pipefail
cd "$(dirname "$0")/.."
T=target
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
mkdir -p $T/classes $T/aar $T/aar-res $T/generated-sources/r $T/test-classes/com/android/tools

packages="mobi.cylerix.weathershotapp:mobi.cylerix.instaweather:mobi.cylerix.commonandroid:mobi.cylerix.cameraGL:com.example.imageloaderlibraryfilters:app:app.camera:app.shared.res"
resdirs=()
for aar in $T/aars/*.aar; do
  name=$(basename "$aar" .aar)
  dir=$T/aar/$name
  if [ ! -f "$dir/.done" ] || [ "$aar" -nt "$dir/.done" ]; then
    rm -rf "$dir" "$T/aar-res/$name"; mkdir -p "$dir"
    unzip -qo "$aar" -d "$dir"
    [ -f "$dir/classes.jar" ] && unzip -qo "$dir/classes.jar" -d $T/classes -x 'META-INF/*'
    # Kotlin finds top-level functions (the -ktx extensions) through the module files
    [ -f "$dir/classes.jar" ] && unzip -qo "$dir/classes.jar" 'META-INF/*.kotlin_module' -d $T/classes 2>/dev/null || true
    for j in "$dir"/libs/*.jar; do [ -f "$j" ] && unzip -qo "$j" -d $T/classes -x 'META-INF/*'; done
    if [ -d "$dir/res" ]; then
      cp -r "$dir/res" "$T/aar-res/$name"
      # framework-res is API 29: resources for API 31 and later (values-v31...) name attributes it lacks
      find "$T/aar-res/$name" -maxdepth 1 -type d -regex '.*-v3[1-9]' -exec rm -rf {} +
      # aapt 1 knows no <id name=".."/> shorthand, no format on a framework attribute, no forward @id
      find "$T/aar-res/$name" -path '*/values*' -name '*.xml' -exec sed -i -E \
        -e 's/<id name=/<item type="id" name=/g' \
        -e 's/<attr format="[^"]*" name="android:/<attr name="android:/g' \
        -e 's/(<attr name="android:[^"]*") format="[^"]*"/\1/g' {} +
      find "$T/aar-res/$name" -path '*/layout*' -name '*.xml' -exec sed -i 's/"@id\//"@+id\//g' {} +
    fi
    touch "$dir/.done"
  fi
  pkg=$(grep -o 'package="[^"]*"' "$dir/AndroidManifest.xml" | head -1 | cut -d'"' -f2 || true)
  [ -n "$pkg" ] && packages="$packages:$pkg"
  [ -d "$T/aar-res/$name" ] && resdirs+=(-S "$T/aar-res/$name")
done

# the first commit's sources, less the files that don't compile yet
rm -rf $T/java-src
python3 - <<'PY'
import os, shutil
src, dst = "src/main/java", "target/java-src"
rules = [l.strip() for l in open("build/left-out.txt") if l.strip() and not l.startswith("#")]
def left_out(rel):
    return any(rel == r or (r.endswith("/") and rel.startswith(r)) for r in rules)
for root, _, names in os.walk(src):
    for n in names:
        rel = os.path.relpath(os.path.join(root, n), src)
        if not left_out(rel):
            os.makedirs(os.path.join(dst, os.path.dirname(rel)), exist_ok=True)
            shutil.copy2(os.path.join(src, rel), os.path.join(dst, rel))
PY

rm -rf $T/generated-sources/r && mkdir -p $T/generated-sources/r
assets=(); [ -d src/main/assets ] && assets=(-A src/main/assets)
aapt package -f -m --auto-add-overlay --no-version-vectors \
  -M src/main/AndroidManifest.xml -S src/main/res "${resdirs[@]}" \
  "${assets[@]}" -I $FRAMEWORK -J $T/generated-sources/r -F $T/resources.ap_ \
  --extra-packages "$(echo "$packages" | tr ':' '\n' | sort -u | grep -vx mobi.cylerix.photoweather | paste -sd:)"

cat > $T/test-classes/com/android/tools/test_config.properties <<PROPS
android_resource_apk=$(pwd)/$T/resources.ap_
android_merged_manifest=$(pwd)/src/main/AndroidManifest.xml
android_custom_package=mobi.cylerix.photoweather
PROPS
