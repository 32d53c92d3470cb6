#!/usr/bin/env bash
# Runs in Maven's generate-sources phase (exec-maven-plugin). Needs: unzip, aapt, framework-res.apk.
#  1. unpacks every AAR (in Maven class-path order) to target/aar/<artifactId-version>/
#  2. extracts classes.jar (+ libs/*.jar) of compile-scope AARs into target/classes,
#     of test-only AARs into target/test-classes (Maven never puts an .aar on a class path)
#  3. runs aapt once: R.java for the app package and every library package, and
#     target/resources.ap_ (compiled resources + manifest) for Robolectric.
set -euo pipefail
: "${TARGET:?}" "${MANIFEST:?}" "${RES:?}" "${ASSETS:?}" "${FRAMEWORK_APK:?}" "${R_DIR:?}" "${RES_APK:?}"
compile_cp=$(cat "$TARGET/aar-compile.cp")   # colon separated, Maven resolution order
all_cp=$(cat "$TARGET/aar-all.cp")
mkdir -p "$TARGET/aar" "$TARGET/classes" "$TARGET/test-classes" "$R_DIR" "$ASSETS"

res_args=(-S "$RES")
packages=()
# resources of the stand-ins in stubs/ (see README), with an R class for each package that reads them
if [ -d "${STUB_RES:-}" ]; then
  res_args+=(-S "$STUB_RES")
  packages+=(org.polaric.colorful com.danielstone.materialaboutlibrary)
fi
IFS=':' read -r -a all_aars <<< "$all_cp"
for aar in "${all_aars[@]}"; do
  [ -n "$aar" ] || continue
  # two AARs may share a file name (android.arch core and lifecycle runtime-1.1.1)
  name=$(basename "$(dirname "$(dirname "$(dirname "$aar")")")")-$(basename "$aar" .aar)
  dir="$TARGET/aar/$name"
  if [ ! -f "$dir/.unpacked" ]; then
    rm -rf "$dir"; unzip -q -o "$aar" -d "$dir"
    case ":$compile_cp:" in
      *":$aar:"*) dest="$TARGET/classes" ;;
      *)          dest="$TARGET/test-classes" ;;
    esac
    for jar in "$dir/classes.jar" "$dir"/libs/*.jar; do
      [ -f "$jar" ] && unzip -q -o "$jar" -d "$dest"
    done
    touch "$dir/.unpacked"
  fi
  case ":$compile_cp:" in
    *":$aar:"*)
      [ -d "$dir/res" ] && res_args+=(-S "$dir/res")
      pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)
      [ -n "$pkg" ] && packages+=("$pkg")
      ;;
  esac
done

extra=$(IFS=':'; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay --no-version-vectors \
  -M "$MANIFEST" -I "$FRAMEWORK_APK" "${res_args[@]}" -A "$ASSETS" \
  -J "$R_DIR" --extra-packages "$extra" -F "$RES_APK"
