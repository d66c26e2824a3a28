#!/usr/bin/env python3
"""Copies a resource package (.ap_) and sets the package id of each ResTable_package chunk in its
resources.arsc (aapt v1 always writes 0x7f). usage: set-package-id.py IN OUT ID"""
import struct, sys, zipfile

src, dst, pid = sys.argv[1], sys.argv[2], int(sys.argv[3], 0)
with zipfile.ZipFile(src) as zin, zipfile.ZipFile(dst, "w") as zout:
    for info in zin.infolist():
        data = zin.read(info.filename)
        if info.filename == "resources.arsc":
            arsc = bytearray(data)
            header_size, = struct.unpack_from("<H", arsc, 2)
            pos = header_size
            while pos < len(arsc):
                ctype, _, csize = struct.unpack_from("<HHI", arsc, pos)
                if ctype == 0x0200:
                    struct.pack_into("<I", arsc, pos + 8, pid)
                pos += csize
            data = bytes(arsc)
        zout.writestr(info, data, compress_type=zipfile.ZIP_STORED if info.filename == "resources.arsc" else info.compress_type)
