#!/usr/bin/env bash
# Compiles the app's resources plus the resources of every unpacked AAR with Debian's aapt (v1)
# into one resource APK for Robolectric (binary resources), and generates the R classes of the
# libraries. The app's own R stays the committed R.java: its numeric ids are pinned with a
# values/public.xml generated from that R.java, and are checked against aapt's symbol table.
#
# usage: aapt-package.sh <build dir> <app package> <app res dir> <AndroidManifest.xml>
#                        <framework-res.apk> <committed R.java> [assets dir]
set -euo pipefail

BUILD_DIR=$1
APP_PACKAGE=$2
APP_RES=$3
MANIFEST=$4
FRAMEWORK=$5
COMMITTED_R=$6
ASSETS=${7:-}

AAPT=${AAPT:-aapt}
command -v "$AAPT" >/dev/null || { echo "aapt not found: apt-get install -y aapt android-framework-res" >&2; exit 1; }
[ -f "$FRAMEWORK" ] || { echo "$FRAMEWORK not found: apt-get install -y android-framework-res" >&2; exit 1; }

WORK=$BUILD_DIR/aapt
AARS=$BUILD_DIR/aars
GEN=$BUILD_DIR/generated-sources/aapt-r
APK=$BUILD_DIR/resources.ap_
rm -rf "$WORK" "$GEN"
mkdir -p "$WORK/pass2" "$GEN"

# The app's resources, copied so that a generated values/public.xml can sit beside them.
cp -r "$APP_RES" "$WORK/app-res"
APP_PATH=${APP_PACKAGE//./\/}

# Library resource dirs and packages, in a stable order.
RES_ARGS=(-S "$WORK/app-res")
EXTRA=""
if [ -d "$AARS" ]; then
  for dir in $(find "$AARS" -mindepth 1 -maxdepth 1 -type d | LC_ALL=C sort); do
    [ -f "$dir/AndroidManifest.xml" ] || continue
    pkg=$(grep -o 'package="[^"]*"' "$dir/AndroidManifest.xml" | head -1 | sed 's/package="\(.*\)"/\1/')
    [ -n "$pkg" ] || continue
    if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
      RES_ARGS+=(-S "$dir/res")
    fi
    # every library gets its R class, even one without resources of its own
    case ":$EXTRA:" in *":$pkg:"*) ;; *) EXTRA=${EXTRA:+$EXTRA:}$pkg ;; esac
  done
fi

# aapt v1 compatibility patches of the AARs' resources (aapt2 accepts both):
#  - constraintlayout 2.x re-declares framework attrs with a format
#    (<attr format="float" name="android:alpha"/>): "Attribute android:alpha has already been defined"
#  - <id name="x"/> (lifecycle 2.3, savedstate 1.1) is written as <item type="id" name="x"/>
#  - newer material layouts use "@id/x" before the "@+id/x" that defines it: declare every
#    library @id as an id resource up front.
if [ -d "$AARS" ]; then
  find "$AARS" -path '*/res/values*' -name '*.xml' -exec \
    sed -i 's/<attr format="[^"]*" name="android:\([A-Za-z_]*\)"/<attr name="android:\1"/g' {} +
  # newer AARs (lifecycle 2.3, savedstate 1.1) declare ids as <id name="x"/>, which aapt v1 lacks
  find "$AARS" -path '*/res/values*' -name '*.xml' -exec \
    sed -i 's/<id name="\([A-Za-z0-9_]*\)" *\/>/<item type="id" name="\1"\/>/g' {} +
  mkdir -p "$WORK/app-res/values"
  { echo '<?xml version="1.0" encoding="utf-8"?>'; echo '<resources>'
    find "$AARS" -path '*/res/*' -name '*.xml' -exec grep -ho '"@id/[A-Za-z0-9_]*"' {} + 2>/dev/null \
      | sed 's/"@id\/\(.*\)"/\1/' | LC_ALL=C sort -u | sed 's/.*/  <item type="id" name="&" \/>/'
    echo '</resources>'; } >"$WORK/app-res/values/aapt1_library_ids.xml"
fi

# aapt v1 wants "@+id/x" before any "@id/x" in a layout (aapt2 doesn't): declare the app's ids too.
mkdir -p "$WORK/app-res/values"
{ echo '<?xml version="1.0" encoding="utf-8"?>'; echo '<resources>'
  find "$WORK/app-res" -path '*/layout*' -name '*.xml' -exec grep -ho '"@id/[A-Za-z0-9_]*"' {} + 2>/dev/null \
    | sed 's/"@id\/\(.*\)"/\1/' | LC_ALL=C sort -u | sed 's/.*/  <item type="id" name="&" \/>/'
  echo '</resources>'; } >"$WORK/app-res/values/aapt1_app_ids.xml"

COMMON=(package -f --auto-add-overlay --no-version-vectors -M "$MANIFEST" -I "$FRAMEWORK" "${RES_ARGS[@]}")
if [ -n "$ASSETS" ] && [ -d "$ASSETS" ]; then COMMON+=(-A "$ASSETS"); fi

# Pass 1: which resources exist, so that public.xml names only those. Its resource table gives
# their real names: R.java and R.txt write "Theme.MyApplication" as Theme_MyApplication, and
# <public name="Theme_MyApplication"> would not be defined.
"$AAPT" "${COMMON[@]}" -F "$WORK/pass1.ap_" >"$WORK/pass1.log" 2>&1 \
  || { cat "$WORK/pass1.log" >&2; exit 1; }

# R.java (committed) -> "type name value" lines, styleable excluded.
awk '
  /public static final class [a-z_]+/ { match($0, /class [a-z_]+/); type = substr($0, RSTART + 6, RLENGTH - 6); next }
  type != "styleable" && /public static (final )?int [A-Za-z0-9_]+ *= *(0x[0-9a-fA-F]+|[0-9]+) *;/ {
    # (not /.*int /: it would also eat names such as ic_attachment_powerpoint or search_hint)
    line = $0; sub(/.*static (final )?int /, "", line); split(line, kv, /[ =;]+/); print type, kv[1], kv[2]
  }' "$COMMITTED_R" >"$WORK/committed.txt"
if awk 'NF != 3 || $2 !~ /^[A-Za-z_][A-Za-z0-9_]*$/ { bad = 1 } END { exit !bad }' "$WORK/committed.txt"; then
  echo "cannot parse $COMMITTED_R:" >&2; awk 'NF != 3 || $2 !~ /^[A-Za-z_][A-Za-z0-9_]*$/' "$WORK/committed.txt" >&2; exit 1
fi

# existing resources: "type R-name real-name"
"$AAPT" dump resources "$WORK/pass1.ap_" \
  | sed -n 's/^ *spec resource 0x[0-9a-fA-F]* [^:]*:\([a-z]*\)\/\(.*\): flags=.*/\1 \2/p' \
  | awk '{ n = $2; gsub(/\./, "_", n); print $1, n, $2 }' | LC_ALL=C sort -u >"$WORK/existing.txt"
[ -s "$WORK/existing.txt" ] || { echo "aapt dump resources $WORK/pass1.ap_ listed no resources" >&2; exit 1; }

# aapt v1 only writes tables whose type 0x01 is attr ("First type is not attr!"); an aapt2-made
# R.java has attr elsewhere (0x7f04...). So attr is pinned to 0x01 and the type the R.java has at
# 0x01 to attr's type id, and ResTypeSwap.java exchanges the two type ids after aapt.
ATTR_T=$(awk '$1 == "attr" { printf "%02x\n", int($3 / 65536) % 256; exit }' "$WORK/committed.txt")
ATTR_T=${ATTR_T:-01}

mkdir -p "$WORK/app-res/values"
awk -v at=$((16#$ATTR_T)) 'NR == FNR { have[$1 " " $2] = $3; next }
     FNR == 1 { print "<?xml version=\"1.0\" encoding=\"utf-8\"?>"; print "<resources>" }
     ($1 " " $2) in have {
       t = int($3 / 65536) % 256; nt = t
       if (t == at) nt = 1; else if (t == 1) nt = at
       name = have[$1 " " $2]
       printf "  <public type=\"%s\" name=\"%s\" id=\"0x%08x\" />\n", $1, name, $3 + (nt - t) * 65536
       # aapt v1 counts an "@+id/" of a layout as undefined for <public>: declare ids here too
       if ($1 == "id") printf "  <item type=\"id\" name=\"%s\" />\n", name
     }
     END { print "</resources>" }' "$WORK/existing.txt" "$WORK/committed.txt" >"$WORK/app-res/values/public.xml"

# Pass 2: the real package, library R classes (non-final, like library R classes are).
EXTRA_ARGS=()
[ -n "$EXTRA" ] && EXTRA_ARGS=(--extra-packages "$EXTRA")
"$AAPT" "${COMMON[@]}" -m -J "$GEN" "${EXTRA_ARGS[@]}" --non-constant-id \
  --output-text-symbols "$WORK/pass2" -F "$APK" >"$WORK/pass2.log" 2>&1 \
  || { cat "$WORK/pass2.log" >&2; exit 1; }

# Exchange type ids 0x01 and attr's committed type id in the APK and in the generated sources.
if [ "$ATTR_T" != "01" ]; then
  "${JAVA:-java}" "$(dirname "$0")/ResTypeSwap.java" "$APK" "$APK" 01 "$ATTR_T"
  swap="s/0x7f01\([0-9a-fA-F]\{4\}\)/0x7fZZ\1/g; s/0x7f$ATTR_T\([0-9a-fA-F]\{4\}\)/0x7f01\1/g; s/0x7fZZ/0x7f$ATTR_T/g"
  find "$GEN" -name R.java -exec sed -i "$swap" {} +
  sed -i "$swap" "$WORK/pass2/R.txt"
fi

# The app's R is the committed one: drop aapt's copy, after checking that every id agrees.
rm -f "$GEN/$APP_PATH/R.java"
awk '$1 == "int" { print $2, $3, $4 }' "$WORK/pass2/R.txt" >"$WORK/final.txt"
bad=0
while read -r type name value got; do
  if [ "$((got))" != "$((value))" ]; then
    printf 'R.%s.%s: committed 0x%08x, compiled 0x%08x\n' "$type" "$name" "$value" "$((got))" >&2
    bad=1
  fi
done < <(awk 'NR == FNR { id[$1 " " $2] = $3; next } ($1 " " $2) in id { print $1, $2, $3, id[$1 " " $2] }' \
           "$WORK/final.txt" "$WORK/committed.txt")
[ $bad = 0 ] || { echo "resource ids differ from the committed R.java" >&2; exit 1; }
echo "aapt: $(wc -l <"$WORK/app-res/values/public.xml") lines of public.xml, packages: $EXTRA" >"$WORK/summary.txt"
