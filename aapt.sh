#!/usr/bin/env bash
# Android steps Maven cannot do by itself; run by maven-antrun-plugin in generate-sources, after
# maven-dependency-plugin has copied every AAR dependency to target/aar-files/.
#  1. unpack each AAR; unzip its classes.jar into target/classes (so it is on the compile + test class path)
#  2. aapt (v1, Debian) compiles app + library res/ into target/resources.ap_ and writes R.java for every
#     library package whose classes read their own R
#  3. the app's R.java is committed: check the ids it shares with aapt's, then drop aapt's copy
# Needs: apt-get install aapt android-framework-res unzip
set -euo pipefail
cd "$(dirname "$0")"
T=target
FW=/usr/share/android-framework-res/framework-res.apk   # API 29
APP_PKG=com.lannotra.app

# skip when nothing changed since the last run (after changing dependency versions: mvn clean)
if [ -f "$T/resources.ap_" ] && [ -z "$(find pom.xml src/main/res src/main/AndroidManifest.xml "$T/aar-files" "$0" -newer "$T/resources.ap_" -print -quit)" ]; then
  echo "aapt: up to date"; exit 0
fi
rm -rf "$T/aar" "$T/generated-sources/r"
mkdir -p "$T/aar" "$T/classes" "$T/generated-sources/r"

res_args=(-S src/main/res)     # first -S wins over later ones
r_pkgs=()
for f in "$T"/aar-files/*.aar; do
  d="$T/aar/$(basename "$f" .aar)"
  unzip -qo "$f" -d "$d"
  [ -f "$d/classes.jar" ] && unzip -qo "$d/classes.jar" -d "$T/classes"
  for j in "$d"/libs/*.jar; do [ -f "$j" ] && unzip -qo "$j" -d "$T/classes"; done
  if [ -d "$d/res" ] && [ -n "$(find "$d/res" -type f -print -quit)" ]; then
    # aapt2-only syntax that aapt v1 rejects: <id name=".."/>, format="" on an android: attr inside a
    # styleable, a % in <dimen>, android:lStar (API 31, androidx.core >= 1.7)
    find "$d/res" -path '*/values*' -name '*.xml' -exec sed -i \
      -e 's#<id name="\([^"]*\)"[ ]*/>#<item type="id" name="\1"/>#g' \
      -e 's#<attr format="[^"]*" name="android:#<attr name="android:#g' \
      -e 's#<dimen name="\([^"]*\)">\([0-9.]*%\)</dimen>#<item name="\1" type="dimen" format="fraction">\2</item>#g' \
      -e '/<attr name="android:lStar"\/>/d' {} +
    # ... a forward reference @id/x to an id that a later @+id/x in the same file creates
    find "$d/res" -name '*.xml' ! -path '*/values*' -exec sed -i 's#"@id/#"@+id/#g' {} +
    # ... API 30+ framework resources (framework-res.apk is API 29): drop the -v30 .. -v39 folders
    find "$d/res" -maxdepth 1 -type d -regex '.*-v3[0-9]\(-.*\)?' -exec rm -rf {} +
    res_args+=(-S "$d/res")
  fi
  pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
  # does this library's code read its own R (R$attr, R$id, ...)?
  if [ -f "$d/classes.jar" ] && unzip -p "$d/classes.jar" | grep -a "${pkg//.//}/R\\$" >/dev/null; then r_pkgs+=("$pkg"); fi
done
extra=$(IFS=:; echo "${r_pkgs[*]}")
echo "aapt: $(( ${#res_args[@]} / 2 )) res dirs; R for: $extra"
assets=(); [ -d src/main/assets ] && assets=(-A src/main/assets)
aapt package -f -m --auto-add-overlay --non-constant-id \
  -M src/main/AndroidManifest.xml -I "$FW" "${res_args[@]}" "${assets[@]}" \
  -J "$T/generated-sources/r" --extra-packages "$extra" \
  -F "$T/resources.ap_"

# The app's R.java is committed (its ids pinned by res/values/public.xml): every field of it must have
# the value aapt gave; then drop aapt's copy so that only the library packages' R.java get compiled
r_ids() { awk '/static final class [A-Za-z_0-9]+/ { match($0, /class [A-Za-z_0-9]+/); c = substr($0, RSTART + 6, RLENGTH - 6) }
               /static (final )?int [A-Za-z_0-9]+ *= *0x/ { l = $0; sub(/.*static (final )?int /, "", l); gsub(/[ ;]/, "", l); print c "." l }' "$1" | sort; }
gen_r="$T/generated-sources/r/${APP_PKG//.//}/R.java"
# only the fields that both hold are compared: the project defines the resources its code uses
bad=$(awk -F= 'NR == FNR { gen[$1] = $2; next } ($1 in gen) && gen[$1] != $2' \
  <(r_ids "$gen_r") <(r_ids "src/main/java/${APP_PKG//.//}/R.java"))
if [ -n "$bad" ]; then
  echo "aapt: committed R.java disagrees with the compiled resources (fix res/values/public.xml):" >&2
  echo "$bad" | head -20 >&2; rm -f "$T/resources.ap_"; exit 1
fi
rm -f "$gen_r"

# androidx.core >= 1.7 reads R.styleable.ColorStateListItem_android_lStar, dropped above: alias it to app:lStar
for r in $(grep -l 'ColorStateListItem_lStar = ' $(find "$T/generated-sources/r" -name R.java)); do
  sed -i 's#^\( *\)public static int ColorStateListItem_lStar = \([0-9]*\);#&\n\1public static int ColorStateListItem_android_lStar = \2;#' "$r"
done
