#!/usr/bin/env python3
"""Build step the pom runs (generate-sources), from the project folder.

Unzips each AAR that Maven copied to target/aars and target/test-aars into its own folder,
then makes R (the app's and, with --extra-packages, that of every library whose R.txt is not
empty) and the resource apk with aapt, against the app's resources and the main AARs' ones.
Usage: aapt.py <framework-res.apk> <R source dir> <resource apk>
"""
import glob, os, subprocess, sys, zipfile
import xml.etree.ElementTree as ET


def unpack(folder):
    dirs = []
    for aar in sorted(glob.glob(os.path.join(folder, "*.aar"))):
        with zipfile.ZipFile(aar) as z:
            z.extractall(aar[:-4])
        dirs.append(aar[:-4])
    return dirs


def main(framework, r_dir, apk):
    unpack("target/test-aars")
    cmd = ["aapt", "package", "-f", "-m", "--auto-add-overlay",
           "-M", "src/main/AndroidManifest.xml", "-S", "src/main/res"]
    packages = []
    for d in unpack("target/aars"):
        if os.path.isdir(os.path.join(d, "res")):
            cmd += ["-S", os.path.join(d, "res")]
        r_txt = os.path.join(d, "R.txt")
        if os.path.isfile(r_txt) and os.path.getsize(r_txt) > 0:
            manifest = ET.parse(os.path.join(d, "AndroidManifest.xml")).getroot()
            packages.append(manifest.get("package"))
    if os.path.isdir("src/main/assets"):
        cmd += ["-A", "src/main/assets"]
    if packages:
        cmd += ["--extra-packages", ":".join(packages)]
    cmd += ["-I", framework, "-J", r_dir, "-F", apk]
    os.makedirs(r_dir, exist_ok=True)
    subprocess.run(cmd, check=True)


if __name__ == "__main__":
    main(*sys.argv[1:])
