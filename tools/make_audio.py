#!/usr/bin/env python3
"""Writes the download-server stand-in's audio Bible: stubs/catalog/audio/kjv/BOOK/CHAPTER.mp3
for every chapter of tools/modules/bible.txt, each one second of silence (28 MPEG-2 Layer III
frames, 16 kHz mono 8 kbit/s, with empty side info). Run once; the files are committed.
"""
import os, re
import xml.etree.ElementTree as ET

ROOT = os.path.dirname(os.path.abspath(__file__))
BOOKS = {b.findtext("abbreviation"): int(b.findtext("id"))
         for b in ET.parse(os.path.join(ROOT, "..", "src/main/res/raw/books.xml")).getroot()}
FRAME = bytes([0xFF, 0xF3, 0x18, 0xC4]) + bytes(32)  # 72 * 8000 / 16000 = 36 bytes
with open(os.path.join(ROOT, "modules", "bible.txt"), encoding="utf-8") as text:
    chapters = {m.groups() for m in re.finditer(r"^(\w+) (\d+):", text.read(), re.M) if m.group(1) in BOOKS}
for book, chapter in chapters:
    folder = os.path.join(ROOT, "..", "stubs", "catalog", "audio", "kjv", str(BOOKS[book]))
    os.makedirs(folder, exist_ok=True)
    with open(os.path.join(folder, chapter + ".mp3"), "wb") as out:
        out.write(FRAME * 28)
