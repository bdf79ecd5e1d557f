# Unpacks the AARs that Maven copied to target/aars onto the class path and links the app's
# resources with theirs through aapt into target/app.apk and target/gen/R.java.
set -e
mkdir -p target/classes target/gen target/aar-res
res="-S src/main/res"
for aar in target/aars/*.aar; do
  name=$(basename "$aar" .aar)
  rm -rf "target/aar-res/$name"
  unzip -qo "$aar" -d "target/aar-res/$name"
  if [ -f "target/aar-res/$name/classes.jar" ]; then
    unzip -qo "target/aar-res/$name/classes.jar" -d target/classes
  fi
  if [ -d "target/aar-res/$name/res" ]; then
    res="$res -S target/aar-res/$name/res"
  fi
done
aapt package -f -m --auto-add-overlay \
  -I /usr/share/android-framework-res/framework-res.apk \
  -M src/main/AndroidManifest.xml $res \
  --extra-packages android.support.v7.appcompat:android.support.compat \
  -J target/gen -F target/app.apk
