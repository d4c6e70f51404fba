#!/usr/bin/env python3
"""Writes blank placeholder art: each line of standard input is "path WxH", a resource path under
src/main/resources; the PNG gets one flat colour taken from its path. A .sprite line also writes
its PNG, "path WxH AxF": A animations of F frames of WxH each, laid out in rows (see Sprite.java).
Existing files are left alone."""
import os, struct, sys, zlib, hashlib

ROOT = os.path.join(os.path.dirname(os.path.abspath(__file__)), "..", "src", "main", "resources")

def png(path, w, h):
    r, g, b = hashlib.md5(path.encode()).digest()[:3]
    row = b"\0" + bytes((r, g, b)) * w
    def chunk(kind, data):
        return struct.pack(">I", len(data)) + kind + data + struct.pack(">I", zlib.crc32(kind + data) & 0xffffffff)
    return (b"\x89PNG\r\n\x1a\n" + chunk(b"IHDR", struct.pack(">IIBBBBB", w, h, 8, 2, 0, 0, 0))
            + chunk(b"IDAT", zlib.compress(row * h)) + chunk(b"IEND", b""))

def write(path, data):
    full = os.path.join(ROOT, path.lstrip("/"))
    if os.path.exists(full):
        return
    os.makedirs(os.path.dirname(full), exist_ok=True)
    with open(full, "wb") as f:
        f.write(data)

for line in sys.stdin:
    parts = line.split()
    if not parts or parts[0].startswith("#"):
        continue
    w, h = map(int, parts[1].split("x"))
    if parts[0].endswith(".sprite"):
        anims, frames = map(int, parts[2].split("x"))
        rows = [" ".join("%d,%d,%d,%d" % (f * w, a * h, w, h) for f in range(frames)) for a in range(anims)]
        write(parts[0], ("\n".join(rows) + "\n").encode())
        write(parts[0][:-len(".sprite")] + ".png", png(parts[0], w * frames, h * anims))
    else:
        write(parts[0], png(parts[0], w, h))
