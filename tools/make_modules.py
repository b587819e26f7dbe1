#!/usr/bin/env python3
"""Writes the bundled modules, all SQLite, from the text in tools/modules/.

    python3 tools/make_modules.py ASSETS_DIR RAW_DIR

ASSETS_DIR gets the files FenneLiaApplication copies from the assets (kjv.bbli, kjv+.bbli, meyer.cmti,
tsk.cmti, spurgeon.devi, smith.dcti, strong.lexi, the_ministry_of_jesus.refi, 0_balanced.brpi ...
9_letters.brpi, harmony.dat, places.dat, random.dat); RAW_DIR gets pericope.dat (R.raw.pericope).
Run by aapt.sh. Book abbreviations and numbers come from src/main/res/raw/books.xml.
"""
import os, re, sqlite3, sys, datetime
import xml.etree.ElementTree as ET

ROOT = os.path.dirname(os.path.abspath(__file__))
DATA = os.path.join(ROOT, "modules")
BOOKS = {b.findtext("abbreviation"): int(b.findtext("id"))
         for b in ET.parse(os.path.join(ROOT, "..", "src/main/res/raw/books.xml")).getroot()}

# Details, first row only: every module has Title, Abbreviation, Information and Version (not read);
# a Bible adds OldTestament, NewTestament (not read), Apocrypha, Strongs, RightToLeft: 9 columns,
# the count loadFullModule needs to read RightToLeft; a reference book adds Graphics: 5 columns.
DETAILS = "Title TEXT, Abbreviation TEXT, Information TEXT, Version TEXT"
BIBLE_DETAILS = DETAILS + ", OldTestament INTEGER, NewTestament INTEGER, Apocrypha INTEGER, Strongs INTEGER, RightToLeft INTEGER"
REFERENCE_DETAILS = DETAILS + ", Graphics INTEGER"
SCHEMA = {
    "bible": "CREATE TABLE Bible (Book INTEGER, Chapter INTEGER, Verse INTEGER, Scripture TEXT);"
             "CREATE INDEX BookChapterVerse ON Bible (Book, Chapter, Verse);"
             "CREATE TABLE Notes (Book INTEGER, Chapter INTEGER, Verse INTEGER, ID TEXT, Note TEXT);",
    "commentary": "CREATE TABLE BookCommentary (Book INTEGER, Comments TEXT);"
                  "CREATE TABLE ChapterCommentary (Book INTEGER, Chapter INTEGER, Comments TEXT);"
                  "CREATE TABLE VerseCommentary (Book INTEGER, ChapterBegin INTEGER, VerseBegin INTEGER,"
                  " ChapterEnd INTEGER, VerseEnd INTEGER, Comments TEXT);",
    "dictionary": "CREATE TABLE Dictionary (Topic TEXT, Definition TEXT);",
    "lexicon": "CREATE TABLE Lexicon (Topic TEXT, Definition TEXT);",
    "devotional": "CREATE TABLE Devotional (Month INTEGER, Day INTEGER, Devotion TEXT);",
    "reference": "CREATE TABLE Reference (Chapter TEXT, Content TEXT);",
    "plan": "CREATE TABLE Plan (Day INTEGER, Book INTEGER, ChapterBegin INTEGER, ChapterEnd INTEGER, Completed INTEGER);",
    "pericope": "CREATE TABLE Headings (Book INTEGER, Chapter INTEGER, Verse INTEGER, Title TEXT);",
    "harmony": "CREATE TABLE Parts (Section INTEGER, Part INTEGER, Reference TEXT);"
               "CREATE TABLE Sections (ID INTEGER, Title TEXT);",
}

PLANS = [  # file, Abbreviation, Title, one entry a day: the chapters read that day
    ("0_balanced.brpi", "Balanced", "Balanced: Old and New Testament each day", ["Gen 1, Psa 1", "Psa 23, Joh 3", "Isa 53, Rom 8", "Jos 1, 1Co 13"]),
    ("1_chronological.brpi", "Chronological", "Chronological: in the order of events", ["Gen 1", "Exo 20", "Jos 1", "Psa 23", "Isa 53", "Joh 3", "1Co 13", "Rom 8"]),
    ("2_old.brpi", "Old Testament", "The Old Testament", ["Gen 1", "Exo 20", "Jos 1", "Psa 1", "Isa 53"]),
    ("3_pentateuch.brpi", "Pentateuch", "The Pentateuch", ["Gen 1", "Exo 20"]),
    ("4_history.brpi", "History", "The history of Israel", ["Exo 20", "Jos 1"]),
    ("5_wisdom.brpi", "Wisdom", "Poetry and wisdom", ["Psa 1", "Psa 23"]),
    ("6_prophets.brpi", "Prophets", "The prophets", ["Isa 53", "Isa 55"]),
    ("7_new.brpi", "New Testament", "The New Testament", ["Mat 3", "Joh 3", "Rom 8", "1Co 13"]),
    ("8_gospels.brpi", "Gospels", "The four Gospels", ["Mat 3", "Mar 1", "Luk 3", "Joh 3"]),
    ("9_letters.brpi", "Letters", "The letters", ["Rom 8", "1Co 13"]),
]
HARMONY = [  # section, title, (part, reference): parts with the same number stand side by side
    (1, "The Baptism of Jesus", [(1, "Mat 3:13-17"), (1, "Mar 1:9-11"), (1, "Luk 3:21-22")]),
    (2, "Jesus and Nicodemus", [(1, "Joh 3:1-15"), (2, "Joh 3:16-21")]),
    (3, "John's Last Witness to Christ", [(1, "Joh 3:22-30"), (2, "Joh 3:31-36")]),
]
HEADINGS = [  # pericope headings for the bundled chapters
    ("Gen 1:1", "The Creation"), ("Gen 1:26", "The Creation of Man"), ("Exo 20:1", "The Ten Commandments"),
    ("Jos 1:1", "The LORD Commands Joshua"), ("Jos 1:10", "Joshua Prepares the People"),
    ("Psa 1:1", "The Two Ways"), ("Psa 23:1", "The LORD Is My Shepherd"), ("Isa 53:1", "The Suffering Servant"),
    ("Isa 55:1", "An Invitation to the Thirsty"), ("Mat 3:13", "The Baptism of Jesus"),
    ("Mar 1:9", "The Baptism of Jesus"), ("Luk 3:21", "The Baptism of Jesus"),
    ("Joh 3:1", "You Must Be Born Again"), ("Joh 3:16", "For God So Loved the World"),
    ("Joh 3:22", "John the Baptist Exalts Christ"), ("Rom 8:1", "Life in the Spirit"),
    ("Rom 8:18", "Future Glory"), ("Rom 8:31", "God's Everlasting Love"), ("1Co 13:1", "The Way of Love"),
]


def ref(text):
    """'Joh 3:16' -> (43, 3, 16); 'Joh 3:16-18' -> (43, 3, 16, 3, 18); 'Joh 3:36-4:2' -> (43, 3, 36, 4, 2);
    'Joh 3' -> (43, 3); 'Joh' -> (43,)."""
    m = re.fullmatch(r"(\S+)(?: (\d+)(?::(\d+)(?:-(?:(\d+):)?(\d+))?)?)?", text.strip())
    book, c, v, c2, v2 = m.groups()
    out = [BOOKS[book]] + [int(x) for x in (c, v) if x]
    if v2:
        out += [int(c2 or c), int(v2)]
    return tuple(out)


def sections(name):
    """The '== header' / HTML body entries of a text file, in file order."""
    out, head = [], None
    for line in open(os.path.join(DATA, name), encoding="utf-8"):
        line = line.rstrip("\n")
        if line.startswith("#") and head is None:
            continue
        if line.startswith("== "):
            head = line[3:]
            out.append([head, ""])
        elif head is not None:
            out[-1][1] += line
    return out


def create(path, schema, details, title, abbreviation, information, *extra):
    if os.path.exists(path):
        os.remove(path)
    db = sqlite3.connect(path)
    if details:
        db.execute("CREATE TABLE Details (%s)" % details)
        db.execute("INSERT INTO Details VALUES (%s)" % ",".join("?" * (4 + len(extra))),
                   (title, abbreviation, information, "1") + extra)
    db.executescript(SCHEMA[schema])
    return db


def strongs():
    """strong.txt: [(number, word, transliteration, meaning, {(scope, rank): [phrases]})]"""
    out = []
    for line in open(os.path.join(DATA, "strong.txt"), encoding="utf-8"):
        if line.startswith("#") or not line.strip():
            continue
        number, word, translit, meaning, tags = [x.strip() for x in line.split("|")]
        scopes = {}
        for item in filter(None, (x.strip() for x in tags.split(";"))):
            scope, phrases = item.split(": ", 1)
            for s in scope.split("+"):
                rank = 1 if s in ("OT", "NT") else 3 if ":" in s else 2
                scopes.setdefault((s, rank), []).extend(p.strip() for p in phrases.split(","))
        out.append((number, word, translit, meaning, scopes))
    return out


def add_numbers(key, text, lexicon):
    """KJV text -> KJV+ text: each listed word or phrase gets <num>number</num> after it."""
    book, chapter, verse = key
    abbreviation = next(a for a, n in BOOKS.items() if n == book)
    here = {"NT" if book >= 40 else "OT", "%s %d" % (abbreviation, chapter), "%s %d:%d" % (abbreviation, chapter, verse)}
    table = {}
    for number, _, _, _, scopes in lexicon:
        for (scope, rank), phrases in scopes.items():
            if scope in here:
                for p in phrases:
                    old = table.get(p)
                    assert not old or old[0] != rank or old[1] == number, (key, p, old, number)
                    if not old or old[0] < rank:
                        table[p] = (rank, number)
    if not table:
        return text
    words = re.compile(r"\b(%s)((?:'s|')?)(?!\w)" % "|".join(re.escape(p) for p in sorted(table, key=len, reverse=True)))
    out, italic = [], False
    for part in re.split(r"(<[^>]+>)", text):
        if part.startswith("<"):
            italic = {"<i>": True, "</i>": False}.get(part, italic)
        elif not italic:
            part = words.sub(lambda m: m.group(0) + "<num>%s</num>" % table[m.group(1)][1], part)
        out.append(part)
    return "".join(out)


def main(assets, raw):
    os.makedirs(assets, exist_ok=True)
    os.makedirs(raw, exist_ok=True)
    verses, plus, notes = [], {}, []
    for line in open(os.path.join(DATA, "bible.txt"), encoding="utf-8"):
        line = line.rstrip("\n")
        if line.startswith("#") or not line:
            continue
        if line.startswith("Note "):
            where, note = line[5:].split(": ", 1)
            head, nid = where.rsplit(" ", 1)
            notes.append(ref(head) + (nid, note))
            continue
        m = re.fullmatch(r"(\+?)(\S+ \d+:\d+) (.*)", line)
        if m.group(1):
            plus[ref(m.group(2))] = m.group(3)
        else:
            verses.append((ref(m.group(2)), m.group(3)))

    lexicon = strongs()
    for name, abbreviation, title, strong in (("kjv.bbli", "KJV", "King James Version", 0),
                                              ("kjv+.bbli", "KJV+", "King James Version with Strong's Numbers", 1)):
        info = "The Authorized Version (1611) in the 1769 text, public domain: a few chapters."
        if strong:
            info += " Strong's numbers after the words they translate."
        db = create(os.path.join(assets, name), "bible", BIBLE_DETAILS, title, abbreviation, info, 1, 1, 0, strong, 0)
        for key, text in verses:
            if strong:
                text = plus.get(key) or add_numbers(key, text, lexicon)
            db.execute("INSERT INTO Bible VALUES (?,?,?,?)", key + (text,))
        db.executemany("INSERT INTO Notes VALUES (?,?,?,?,?)", notes)
        db.commit()
        if strong:
            kjvplus = " ".join(r[0] for r in db.execute("SELECT Scripture FROM Bible"))
        db.close()

    db = create(os.path.join(assets, "strong.lexi"), "lexicon", DETAILS, "Strong's Hebrew and Greek Dictionaries (sample)",
                "Strong", "Short meanings after James Strong's dictionaries (1890, public domain) for the numbers of the "
                "bundled KJV+ text; the occurrences are counted in that text.")
    for number, word, translit, meaning, _ in lexicon:
        tag = "heb" if number[0] == "H" else "grk"
        count = kjvplus.count("<num>%s</num>" % number)
        definition = "<p>%s<b>%s</b>: %s.</p><p>Total KJV occurrences: %d</p>" % (
            "<%s>%s</%s> " % (tag, word, tag) if word else "", translit, meaning, count)
        db.execute("INSERT INTO Lexicon VALUES (?,?)", (number, definition))
    db.commit()
    db.close()

    for name, source, abbreviation, title, info in (
            ("meyer.cmti", "meyer.txt", "F. B. Meyer", "Through the Bible Day by Day (sample notes)",
             "Short notes written for FenneLia after F. B. Meyer's Through the Bible Day by Day (public domain); not quotations."),
            ("tsk.cmti", "tsk.txt", "TSK", "Treasury of Scripture Knowledge (sample)",
             "Cross references in the manner of the Treasury of Scripture Knowledge (public domain).")):
        db = create(os.path.join(assets, name), "commentary", DETAILS, title, abbreviation, info)
        for head, html in sections(source):
            r = ref(head)
            if len(r) == 1:
                db.execute("INSERT INTO BookCommentary VALUES (?,?)", r + (html,))
            elif len(r) == 2:
                db.execute("INSERT INTO ChapterCommentary VALUES (?,?,?)", r + (html,))
            else:
                r = r if len(r) == 5 else r + r[1:]
                db.execute("INSERT INTO VerseCommentary VALUES (?,?,?,?,?,?)", r + (html,))
        db.commit()
        db.close()

    db = create(os.path.join(assets, "smith.dcti"), "dictionary", DETAILS, "Smith's Bible Dictionary (sample)", "Smith",
                "A few short articles written for FenneLia after William Smith's Bible Dictionary (public domain).")
    db.executemany("INSERT INTO Dictionary VALUES (?,?)", sections("smith.txt"))
    db.commit()
    db.close()

    db = create(os.path.join(assets, "spurgeon.devi"), "devotional", DETAILS, "Morning and Evening (sample readings)",
                "Morning & Evening", "Short readings written for FenneLia after C. H. Spurgeon's Morning and Evening "
                "(public domain); a few readings repeat through the year.")
    readings = sections("spurgeon.txt")
    morning = [html for head, html in readings if head == "Morning"]
    evening = [html for head, html in readings if head == "Evening"]
    day = datetime.date(2024, 1, 1)  # a leap year: all 366 days, February 29 too
    for n in range(366):
        date = day + datetime.timedelta(n)
        db.execute("INSERT INTO Devotional VALUES (?,?,?)", (date.month, date.day,
                   "<h2>Morning</h2>" + morning[n % len(morning)] + "<h2>Evening</h2>" + evening[n % len(evening)]))
    db.commit()
    db.close()

    db = create(os.path.join(assets, "the_ministry_of_jesus.refi"), "reference", REFERENCE_DETAILS, "The Ministry of Jesus",
                "Ministry", "A short book of three chapters written for FenneLia.", 0)
    db.executemany("INSERT INTO Reference VALUES (?,?)", sections("ministry.txt"))
    db.commit()
    db.close()

    for name, abbreviation, title, days in PLANS:
        db = create(os.path.join(assets, name), "plan", DETAILS, title, abbreviation,
                    "A reading plan of a few days over the bundled chapters.")
        for n, chapters in enumerate(days, 1):
            for chapter in chapters.split(", "):
                book, c = ref(chapter)
                db.execute("INSERT INTO Plan VALUES (?,?,?,?,0)", (n, book, c, c))
        db.commit()
        db.close()

    db = create(os.path.join(assets, "harmony.dat"), "harmony", None, None, None, None)
    for section, title, parts in HARMONY:
        db.execute("INSERT INTO Sections VALUES (?,?)", (section, title))
        db.executemany("INSERT INTO Parts VALUES (?,?,?)", [(section, p, r) for p, r in parts])
    db.commit()
    db.close()

    db = create(os.path.join(raw, "pericope.dat"), "pericope", None, None, None, None)
    db.executemany("INSERT INTO Headings VALUES (?,?,?,?)", [ref(r) + (t,) for r, t in HEADINGS])
    db.commit()
    db.close()

    # Copied at the start, but nothing reads them yet: empty SQLite databases.
    for name in ("places.dat", "random.dat"):
        path = os.path.join(assets, name)
        if os.path.exists(path):
            os.remove(path)
        db = sqlite3.connect(path)
        db.execute("VACUUM")
        db.close()


if __name__ == "__main__":
    main(sys.argv[1], sys.argv[2])
