#!/bin/bash
# Run by Maven in generate-sources, after maven-dependency-plugin wrote target/aars.txt: the .aar files
# of all dependencies (test scope too), ':'-separated. Debian packages used: aapt, android-framework-res.
# 1) unpacks each AAR to target/aar/<name>/ and its classes.jar (and libs/*.jar) into target/classes,
#    which puts the library classes on the compile and test class path;
# 2) links app + library resources with Debian's aapt into target/app.ap_ (resources.arsc, compiled
#    xml, assets: the apk that Robolectric loads) and R.java for the app, then writes an R.java for
#    each library package from that library's R.txt, with the app's final ids. The assets (the
#    bundled SQLite modules) and the raw pericope.dat are first made by tools/make_modules.py from
#    tools/modules/ into target/assets and target/res-gen/raw;
# 3) writes com/android/tools/test_config.properties so that Robolectric finds that apk and the manifest.
set -euo pipefail
cd "$(dirname "$0")"
T=$PWD/target
# the set of AARs changed (or first run): start again from nothing
if ! cmp -s "$T/aars.txt" "$T/aar/aars.txt"; then
  rm -rf "$T/classes" "$T/aar" "$T/app.ap_" "$T/maven-status" "$T/generated-sources/r"
fi
mkdir -p "$T/classes" "$T/aar" "$T/generated-sources/r" "$T/test-classes/com/android/tools"
S=(-S "$T/res-gen" -S src/main/res); LIBS=()
IFS=: read -ra AARS < "$T/aars.txt" || true  # one line, no newline
for a in "${AARS[@]}"; do
  d=$T/aar/$(basename "$a" .aar)
  if [ ! -d "$d" ]; then
    unzip -qo "$a" -d "$d" classes.jar 'libs/*' 'res/*' R.txt AndroidManifest.xml || [ $? = 11 ]
    # Debian's aapt links against Android 10 (API 29) framework-res: drop -v30 and newer res folders,
    # which use newer android: attrs and colors.
    rm -rf "$d"/res/*-v3[0-9]
    # aapt2-only syntax that aapt1 rejects: <id name=..>, <macro> (expanded in place), a fraction <dimen>,
    # a format="" on a reference to an android: attr in <declare-styleable>, @id/ used before its @+id/
    # in a layout; android:lStar (API 31) becomes app attr android_lStar: same R field name, never set.
    [ -d "$d/res" ] && find "$d/res" -name '*.xml' -exec perl -i -pe '
      BEGIN { for $f (glob("'"$d"'/res/values*/*.xml")) { open F, $f; local $/; $t = <F>;
              $m{$1} = $2 while $t =~ /<macro name="([^"]+)">([^<]*)<\/macro>/g } }
      s/\s*<macro name="[^"]*">[^<]*<\/macro>//g; s/\@macro\/([\w.]+)/$m{$1}/g;
      s/<attr name="android:lStar"\/>/<attr format="float" name="android_lStar"\/>/g;
      s/<id name=/<item type="id" name=/g; s/<\/id>/<\/item>/g;
      s/(<attr\b[^>]*?)\s+format="[^"]*"([^>]*name="android:)/$1$2/g;
      s/(<attr\b[^>]*name="android:[^"]*"[^>]*?)\s+format="[^"]*"/$1/g;
      s/<dimen name="([^"]+)">([\d.]+%p?)<\/dimen>/<item type="dimen" format="fraction" name="$1">$2<\/item>/g;
      s/"\@id\//"\@+id\//g if $ARGV !~ m{/values[^/]*/};' {} +
    # keep META-INF/*.kotlin_module: kotlinc needs them to see top-level functions (e.g. core-ktx)
    for j in "$d"/classes.jar "$d"/libs/*.jar; do
      [ -f "$j" ] && unzip -qo "$j" -d "$T/classes" -x 'META-INF/MANIFEST.MF' 'META-INF/*.SF' 'META-INF/*.RSA' 'module-info.class'
    done
  fi
  [ -d "$d/res" ] && S+=(-S "$d/res")
  [ -s "$d/R.txt" ] && LIBS+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)" "$d/R.txt")
done
cp "$T/aars.txt" "$T/aar/aars.txt"
cat > "$T/test-classes/com/android/tools/test_config.properties" <<EOP
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$T/app.ap_
android_custom_package=net.fennelia.fennelia
EOP
# done if no resource, module source (tools/), manifest or this script is newer than the last apk
if [ -f "$T/app.ap_" ] && [ -n "$(ls -A "$T/generated-sources/r")" ] &&
   [ -z "$(find src/main/res tools src/main/AndroidManifest.xml "$0" -newer "$T/app.ap_" | head -1)" ]; then
  exit 0
fi
rm -rf "$T/assets" "$T/res-gen"
python3 tools/make_modules.py "$T/assets" "$T/res-gen/raw"
rm -rf "$T/generated-sources/r"; mkdir -p "$T/generated-sources/r"
aapt package -f -m --auto-add-overlay --no-version-vectors \
  -M src/main/AndroidManifest.xml "${S[@]}" -A "$T/assets" \
  -I /usr/share/android-framework-res/framework-res.apk \
  -J "$T/generated-sources/r" --output-text-symbols "$T" -F "$T/app.ap_"
perl -e '
  my ($all, $out) = (shift, shift); my (%v, %lib);
  open F, $all or die; while (<F>) { chomp; my ($jt, $t, $n, $val) = split / /, $_, 4; $v{"$t $n"} = "$jt $n = $val" }
  while (@ARGV) { my ($pkg, $txt) = (shift, shift); open L, $txt or die;
    while (<L>) { my (undef, $t, $n) = split / /; $lib{$pkg}{$t}{$n} = 1 if $v{"$t $n"} } }
  for my $pkg (keys %lib) { (my $dir = $pkg) =~ s#\.#/#g; $dir = "$out/$dir"; system("mkdir", "-p", $dir);
    open O, ">", "$dir/R.java" or die; print O "package $pkg;\n\npublic final class R {\n";
    for my $t (sort keys %{$lib{$pkg}}) { print O "  public static final class $t {\n";
      print O "    public static $v{\"$t $_\"};\n" for sort keys %{$lib{$pkg}{$t}}; print O "  }\n" }
    print O "}\n"; close O }' "$T/R.txt" "$T/generated-sources/r" "${LIBS[@]}"
