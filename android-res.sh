#!/bin/bash
# Unpacks the AARs (classes onto the class path, res into the link) and links the resources with
# Debian's aapt 1; writes R classes and Robolectric's test_config.properties. Called by pom.xml.
# Usage: android-res.sh <build dir> <extra R packages, ':'-separated>
set -e
T=$1; EXTRA=$2
P=$(cd "$(dirname "$0")" && pwd)
A=$T/aapt
FW=/usr/share/android-framework-res/framework-res.apk
rm -rf "$A" "$T/generated-sources/r"
mkdir -p "$A/aar" "$A/gen-res/values" "$T/classes" "$T/test-classes/com/android/tools"

# 1. AARs, in Maven order (dependents first: also the overlay order)
RES=(); PKGS=$EXTRA; n=0
unpack() { # list file, class dir
	for aar in $(tr ':' ' ' < "$1"); do
		d=$A/aar/$(printf %03d $n)-$(basename "$aar" .aar); n=$((n+1))
		unzip -qo "$aar" classes.jar 'libs/*.jar' 'res/*' AndroidManifest.xml R.txt -d "$d" 2>/dev/null || true
		for j in "$d"/classes.jar "$d"/libs/*.jar; do
			[ -f "$j" ] && unzip -qo "$j" -d "$2" -x 'META-INF/*' > /dev/null 2>&1 || true
		done
		if [ -d "$d/res" ]; then
			# aapt 1 reads neither <id>, nor format on android: attrs in a styleable, nor % in <dimen>
			find "$d/res" -path '*values*' -name '*.xml' -exec sed -i \
				-e 's/<id name=/<item type="id" name=/g' -e 's#</id>#</item>#g' \
				-e 's/<attr format="[^"]*" name="android:/<attr name="android:/g' \
				-e 's/<attr name="\(android:[^"]*\)" format="[^"]*"/<attr name="\1"/g' \
				-e 's#<dimen name="\([^"]*\)">\([0-9.]*%\)</dimen>#<item type="dimen" name="\1">\2</item>#g' {} +
			RES+=(-S "$d/res")
		fi
		if [ -s "$d/R.txt" ]; then
			PKGS=$PKGS:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
		fi
	done
}
unpack "$T/aars-main.txt" "$T/classes"
unpack "$T/aars-test.txt" "$T/test-classes"

# 2. android:attr/lStar (API 31) at its real id, as an add-on to framework-res (API 29)
X=$A/android-extra; mkdir -p "$X/res/values"
echo '<manifest xmlns:android="http://schemas.android.com/apk/res/android" package="android"/>' > "$X/AndroidManifest.xml"
echo '<resources><attr name="lStar" format="float"/><public type="attr" name="lStar" id="0x01010647"/></resources>' > "$X/res/values/attrs.xml"
aapt package -f -x -M "$X/AndroidManifest.xml" -S "$X/res" -F "$A/android-extra.apk"

# 3. every @+id of all layouts and menus, since aapt 1 does not see an @id above its @+id
MANIFEST=$P/src/main/AndroidManifest.xml
APPRES=(); [ -d "$P/src/main/res" ] && APPRES=(-S "$P/src/main/res")
ASSETS=(); [ -d "$P/src/main/assets" ] && ASSETS=(-A "$P/src/main/assets")
{ echo '<resources>'
  find "$P/src/main/res" "$A/aar" \( -path '*layout*' -o -path '*menu*' \) -name '*.xml' -print0 2>/dev/null | xargs -0 grep -ho '@+id/[A-Za-z0-9_]*' | sort -u \
	| sed 's#@+id/\(.*\)#<item type="id" name="\1"/>#'
  echo '</resources>'; } > "$A/gen-res/values/ids.xml"
if [ ! -f "$MANIFEST" ]; then
	MANIFEST=$A/AndroidManifest.xml
	echo '<manifest xmlns:android="http://schemas.android.com/apk/res/android" package="ru.nornevan.tursplit"/>' > "$MANIFEST"
fi
link() {
	aapt package -f -m --auto-add-overlay --non-constant-id --max-res-version 30 -I "$FW" -I "$A/android-extra.apk" \
		-M "$MANIFEST" "${APPRES[@]}" -S "$A/gen-res" "${RES[@]}" "${ASSETS[@]}" "$@" 2>&1 \
		| grep -v -e 'entry count inconsistent' -e 'is beyond type entryCount' || true
}

# 4. the ids of the kept R files in src/main/java stay: pinned by a public.xml of the names the res define
KEPT=$(grep -rl '^public final class R ' "$P/src/main/java" || true); i=0
for f in $KEPT; do
	awk '/static final class/ { t = $5 } /public static int [A-Za-z0-9_]+ = / { sub(";", "", $6); print t, $4, $6 }' "$f" > "$A/kept-$i.txt"; i=$((i+1))
done
cat /dev/null "$A"/kept-*.txt > "$A/kept.txt"
mkdir -p "$A/pass1"
link -J "$A/pass1" -F "$A/pass1.ap_"
aapt dump resources "$A/pass1.ap_" 2>/dev/null | sed -n 's#^ *spec resource 0x[0-9a-f]* [^:]*:\([^/]*\)/\([^:]*\):.*#\1 \2#p' > "$A/pass1/names.txt"
{ echo '<resources>'
  awk 'NR == FNR { n = $2; gsub(/\./, "_", n); have[$1 " " n] = $2; next }
	$1 != "attr" && $1 != "styleable" && ($1 " " $2) in have { printf "<public type=\"%s\" name=\"%s\" id=\"0x%08x\"/>\n", $1, have[$1 " " $2], $3 }' \
	"$A/pass1/names.txt" "$A/kept.txt" | sort -u
  echo '</resources>'; } > "$A/gen-res/values/public.xml"

# 5. the link: R for the app, the library and each AAR with resources
mkdir -p "$T/generated-sources/r/aapt"
link --extra-packages "$PKGS" -J "$T/generated-sources/r/aapt" -F "$A/resources.ap_" --output-text-symbols "$A"
[ -f "$A/resources.ap_" ] || { echo "aapt link failed"; exit 1; }

# 6. aapt's copy of a kept R compiles when it holds every kept name with its value (attrs aside)
i=0
for f in $KEPT; do
	rel=${f#$P/src/main/java/}
	set -- $(awk 'NR == FNR { v[$2 " " $3] = $4; next } $1 == "attr" || $1 == "styleable" { next }
		!(($1 " " $2) in v) { miss++; next } v[$1 " " $2] != sprintf("0x%08x", $3) { bad++; print $1, $2 > "/dev/stderr" }
		END { print miss + 0, bad + 0 }' "$A/R.txt" "$A/kept-$i.txt"); i=$((i+1))
	if [ "$2" != 0 ]; then echo "R ids $rel: $2 kept ids differ in aapt's table"; exit 1; fi
	if [ "$1" != 0 ]; then
		echo "R ids $rel: $1 kept names without resource; compiling the kept file"
		cp "$f" "$T/generated-sources/r/aapt/$rel"
	else
		echo "R ids $rel: all kept ids in aapt's table; compiling aapt's copy"
	fi
done

# 7. Robolectric reads the linked table
cat > "$T/test-classes/com/android/tools/test_config.properties" <<EOF
android_custom_package=ru.nornevan.tursplit
android_merged_manifest=$MANIFEST
android_resource_apk=$A/resources.ap_
EOF
