#!/usr/bin/env bash
# Called by exec-maven-plugin in generate-sources (see pom.xml). Does what AGP would:
#  1. unpacks every AAR dependency (Maven resolves them but puts none on a class path),
#  2. copies the classes.jar (+ libs/*.jar) of compile-scope AARs into target/classes and of
#     test-only AARs into target/test-classes, so javac, surefire and Robolectric see them,
#  3. runs Debian's aapt once over app res + all AAR res: R.java for the app package and every
#     AAR package (--extra-packages) into target/generated-sources/aapt, and the binary
#     resource apk Robolectric reads (named in com/android/tools/test_config.properties).
# Args: TARGET_DIR MANIFEST RES_DIR ASSETS_DIR COMPILE_AARS(':'-list) ALL_AARS(':'-list)
set -euo pipefail
T=$1 MANIFEST=$2 RES=$3 ASSETS=$4 COMPILE_AARS=$5 ALL_AARS=$6
FRAMEWORK=${ANDROID_FRAMEWORK_RES:-/usr/share/android-framework-res/framework-res.apk}
if ! command -v aapt >/dev/null || ! command -v unzip >/dev/null || [ ! -f "$FRAMEWORK" ]; then
  echo "aar-aapt.sh: needs aapt, unzip and $FRAMEWORK: apt-get install -y aapt android-framework-res unzip" >&2
  exit 1
fi
case "$COMPILE_AARS" in '${'*) COMPILE_AARS= ;; esac   # property unset: no AAR at all
case "$ALL_AARS" in '${'*) ALL_AARS= ;; esac

# unpack $1 (an .aar) once into $T/aar/<name>; copy its jars' contents into $2 when the aar changed
unpack() {
  local aar=$1 dest=$2 d stamp j
  # groupId is not in the file name (android.arch.core:runtime and android.arch.lifecycle:runtime
  # are both runtime-1.1.1.aar), so the folder name carries a hash of the full path
  d="$T/aar/$(basename "$aar" .aar)-$(printf %s "$aar" | md5sum | cut -c1-8)"; stamp="$d/.unpacked-into-$(basename "$dest")"
  if [ ! -f "$stamp" ] || [ "$aar" -nt "$stamp" ] || [ ! -d "$dest" ]; then
    rm -rf "$d"; mkdir -p "$d" "$dest"
    unzip -q -o "$aar" -d "$d"
    for j in "$d/classes.jar" "$d"/libs/*.jar; do
      [ -f "$j" ] && unzip -q -o "$j" -d "$dest"
    done
    rm -f "$dest/META-INF/MANIFEST.MF"   # jar manifests of the AARs, not ours
    touch "$stamp"
  fi
  UNPACKED=$d
}

res_args=(-S "$RES")       # first -S wins: app, then AARs in Maven's dependency order
pkgs=()
IFS=: read -ra compile_aars <<< "$COMPILE_AARS"
for aar in "${compile_aars[@]}"; do
  unpack "$aar" "$T/classes"
  if [ -d "$UNPACKED/res" ] && [ -n "$(ls -A "$UNPACKED/res")" ]; then res_args+=(-S "$UNPACKED/res"); fi
  pkg=$(grep -o 'package="[^"]*"' "$UNPACKED/AndroidManifest.xml" | head -1 | cut -d'"' -f2)
  case " ${pkgs[*]-} " in *" $pkg "*) ;; *) pkgs+=("$pkg") ;; esac
done
IFS=: read -ra all_aars <<< "$ALL_AARS"
for aar in "${all_aars[@]}"; do
  case ":$COMPILE_AARS:" in *":$aar:"*) continue ;; esac
  unpack "$aar" "$T/test-classes"     # test-scope AARs, e.g. androidx.test:monitor from Robolectric
done

asset_args=(); [ -d "$ASSETS" ] && asset_args=(-A "$ASSETS")
extra_args=(); [ ${#pkgs[@]} -gt 0 ] && extra_args=(--extra-packages "$(IFS=:; echo "${pkgs[*]}")")
stage="$T/aapt-stage"; gen="$T/generated-sources/aapt"
rm -rf "$stage"; mkdir -p "$stage" "$gen"
aapt package -f -m --auto-add-overlay --no-version-vectors \
  -M "$MANIFEST" "${res_args[@]}" "${asset_args[@]}" -I "$FRAMEWORK" "${extra_args[@]}" \
  -J "$stage" -F "$T/resources.ap_"
# When the manifest declares a <permission>, aapt also writes a Manifest.java (class Manifest.permission)
# into the app package AND into every --extra-packages package; the app one would clash with the
# project's own com.fenrinor.faxpro.Manifest ("duplicate class"), so keep only the R classes.
find "$stage" -name Manifest.java -delete
# copy only changed files so that an unchanged R.java does not force recompiles
(cd "$stage" && find . -name '*.java') | while read -r f; do
  cmp -s "$stage/$f" "$gen/$f" || { mkdir -p "$(dirname "$gen/$f")"; cp "$stage/$f" "$gen/$f"; }
done
