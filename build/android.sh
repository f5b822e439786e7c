#!/usr/bin/env bash
# Unpacks the AARs (classes into target/classes, or target/test-classes for
# test-scope ones), makes R and the resource APK with Debian's aapt, and writes Robolectric's
# test_config.properties.
set -e
cd target
mkdir -p aars classes test-classes/com/android/tools r
res=""
packages=""
for aar in dependency/*/*.aar; do
	dir=aars/$(basename "$aar" .aar)
	unzip -qo "$aar" -d "$dir"
	classes=classes
	[[ $aar == dependency/test/* ]] && classes=test-classes
	[ -f "$dir/classes.jar" ] && unzip -qo "$dir/classes.jar" -d "$classes"
	if [ -d "$dir/res" ] && [[ $aar != dependency/test/* ]]; then
		res="$res -S $dir/res"
		packages="$packages:$(grep -o 'package="[^"]*"' "$dir/AndroidManifest.xml" | cut -d'"' -f2)"
	fi
done
aapt package -f -m --auto-add-overlay -M ../src/main/AndroidManifest.xml \
	-I /usr/share/android-framework-res/framework-res.apk -S ../src/main/res $res -A ../src/main/assets \
	-J r -F resources.ap_ --extra-packages "${packages#:}"
cat > test-classes/com/android/tools/test_config.properties <<PROPS
android_merged_manifest=$PWD/../src/main/AndroidManifest.xml
android_resource_apk=$PWD/resources.ap_
android_custom_package=com.tube.house
PROPS
