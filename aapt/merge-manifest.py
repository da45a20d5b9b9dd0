#!/usr/bin/env python3
"""Merge manifests as the Android build does for an app (the part this module needs).
usage: merge-manifest.py <app manifest> <output> <library or test manifest>...
The <uses-permission> entries and the children of <application> of each further manifest that exists
are added to the app's manifest, unless the app already declares the same name."""
import os, sys
import xml.etree.ElementTree as ET

A = '{http://schemas.android.com/apk/res/android}'
ET.register_namespace('android', A[1:-1])
app, out, others = sys.argv[1], sys.argv[2], sys.argv[3:]
root = ET.parse(app).getroot()
application = root.find('application')
names = {e.get(A + 'name') for e in root.iter()}
for path in filter(os.path.exists, others):
    other = ET.parse(path).getroot()
    entries = [(root, e) for e in other.findall('uses-permission')]
    if other.find('application') is not None:
        entries += [(application, e) for e in other.find('application')]
    for parent, e in entries:
        if e.get(A + 'name') not in names:
            names.add(e.get(A + 'name'))
            parent.append(e)
ET.ElementTree(root).write(out, encoding='utf-8', xml_declaration=True)
