# Writes the menu packs /menuNN.bin and their texts /menuNN_xx.txb (xx = en, fr, de, it, es) in
# the layout MenuScreen reads: the pack through setup, changePage, paint, runCommands and
# runScript, the texts through loadMenuData and decodeText. Also writes /menufont.bin, the
# stand-in frame table that every text style names. Run: python3 tools/menus.py
import os
import re
import struct

OUT = os.path.join(os.path.dirname(os.path.abspath(__file__)), '..', 'src', 'main', 'resources')
LANGS = ('en', 'fr', 'de', 'it', 'es')
FONT = '/menufont.bin'

# Key bit numbers that script actions test, after MenuScreen.handleInput: left soft key and fire
# give SELECT, right soft key, * and # give BACK.
LEFT, RIGHT, UP, DOWN, FIRE, BACK, SELECT = range(7)
# Script actions: COMMIT_* and CALL first copy the bound registers into vars; GO and COMMIT_GO
# remember the page for GO_BACK and COMMIT_BACK; CALL is MenuScreen.onItemAction(menu, arg).
COMMIT_GO, GO, COMMIT_BACK, GO_BACK, INC, DEC, CALL = range(7)
NO_ID = 255
# Binding flags: the low 6 bits are the range of INC and DEC.
WRAP, VAR = 0x80, 0x40
# Text colours of drawText.
RED, YELLOW, GREEN, BLACK = range(4)
# Leaf alignment.
ALIGN_LEFT, ALIGN_RIGHT, ALIGN_CENTRE = range(3)
# Element fields patched by templates and items, as byte positions in the element record.
VIS, FILL, TABLE, ENTRY, COLOUR, VALUE, FRAME = 1, 4, 4, 5, 7, 6, 3
# Fixed text tables: blank, and the two soft key labels (paint shows entry 0 of a table).
T_BLANK, T_OK, T_BACK, T_TEXT = 0, 1, 2, 3
# Team names that MenuScreen writes into textBuffers[0] and [1].
T_NAMES, T_NAMES2 = 255, 254

BG, BAR, HILITE, PITCH = 0x0C3418, 0x1E5C2A, 0xF0D030, 0x2E8B3C


def rgb(c):
    return [c >> 16 & 255, c >> 8 & 255, c & 255]


class Reg:
    # A patch value taken from a register: its low `size` bytes, most significant first.
    def __init__(self, reg, size=1):
        self.reg, self.size = reg, size


def node(kind, x, y, w, h):
    return bytes([kind]) + struct.pack('<4H', x, y, w, h)


def box(x, y, w, h, children, element=None, scroll=False):
    kind = (0x80 if element is not None else 0) | (0x20 if scroll else 0)
    out = node(kind, x, y, w, h) + bytes([len(children)])
    if element is not None:
        out += bytes([element])
    if scroll:
        out += b'\0'
    return out + b''.join(children)


def leaf(x, y, w, h, element, align=ALIGN_LEFT, anchor=0):
    return node(2, x, y, w, h) + bytes([element, anchor << 2 | align])


def patches(items):
    out = bytes([len(items)])
    for element, field, value in items:
        if isinstance(value, Reg):
            out += bytes([element, field - 1, 0x80 | value.size, value.reg])
        else:
            values = value if isinstance(value, (list, tuple)) else [value]
            out += bytes([element, field - 1, len(values)]) + bytes(values)
    return out


def use(template, x, y, patch=()):
    return node(3, x, y, 0, 0) + bytes([template]) + patches(patch)


def act(key, action, arg):
    return bytes([key << 4 | action, arg])


def act_if(key, action, reg, arg, arg_if_zero):
    # arg_if_zero is taken when regs[reg] is 0.
    return bytes([0x80 | key << 4 | action, arg, reg, arg_if_zero])


def item(template, x, y, patch=(), id=NO_ID, up=0, down=0, left=0, right=0, actions=()):
    header = id << 24 | (right & 63) << 18 | (left & 63) << 12 | (down & 63) << 6 | up & 63
    script = b''.join(actions)
    return (node(0x83, x, y, 0, 0) + bytes([template]) + patches(patch) + struct.pack('<I', header)
            + bytes([len(script)]) + script)


def bind(reg, value, size=0, var=True, wrap=True):
    # The register is loaded from vars[value] on page entry and written back by COMMIT_* and CALL;
    # with var False it is set to the constant value.
    flags = size | (WRAP if wrap and size else 0) | (VAR if var else 0)
    return bytes([reg, flags]) + struct.pack('<I', value)


def encode(text):
    # Modified UTF-8 as DataInputStream.readUTF reads it, with {rN} = register N and {nN} = entry
    # N of table 255 as 3-byte placeholders.
    out = b''
    for part in re.split(r'(\{[rn]\d+\})', text):
        if re.match(r'\{[rn]\d+\}$', part):
            out += bytes([123, 1 if part[1] == 'r' else 2, int(part[2:-1]) + 1])
        else:
            assert '\0' not in part and all(ord(c) < 0x10000 for c in part)
            out += part.encode('utf-8')
    return out


class Pack:
    def __init__(self, menu, default_page):
        self.menu = menu
        self.default_page = default_page
        self.groups = [('', '', FONT)]
        self.styles = [bytes([0, 13, 0, 0, 0, 0])]
        self.elements = []
        self.templates = []
        self.pages = {}
        self.tables = {T_BLANK: [], T_OK: ['OK'], T_BACK: [('Back', 'Retour', 'Zurück', 'Indietro', 'Atrás')],
                       T_TEXT: []}

    def element(self, data, share=True):
        # Equal elements are shared, except those that templates patch (share False).
        data = bytes(data)
        if share and data in self.elements:
            return self.elements.index(data)
        self.elements.append(data)
        return len(self.elements) - 1

    def rect(self, fill, line=None, w=0, h=0, visible=1, share=True):
        return self.element([5, visible, w, h] + rgb(fill) + rgb(fill if line is None else line) + [0] * 5, share)

    def text(self, entry=0, colour=YELLOW, table=T_TEXT, share=True):
        return self.element([7, 1, 0, 0, table, entry, 0, colour, 0], share)

    def number(self, digits, colour=YELLOW, share=False):
        return self.element([12, 1, digits, 0, 0, colour, 0], share)

    def image(self, group, frame):
        return self.element([3, 1, group, frame])

    def table(self, number, entries):
        self.tables[number] = list(entries)
        return number

    def say(self, label):
        # Entry of the general text table; label is one string for every language or five.
        entries = self.tables[T_TEXT]
        if label not in entries:
            entries.append(label)
        return entries.index(label)

    def template(self, body, highlight=()):
        self.templates.append(b'\0' + patches(highlight) + body)
        return len(self.templates) - 1

    def page(self, number, root, left=T_OK, right=T_BACK, cursor=True, binds=(), track=None):
        record = bytes([0, YELLOW, left, right, self.softbar, 2, 1 if cursor else 0])
        record += bytes([6 * len(binds)]) + b''.join(binds) + b'\0'
        if track:
            # Vertical track: largest scroll index, visible height, u16 position per item.
            largest, height, positions = track
            record += bytes([3 + 2 * len(positions), largest]) + struct.pack('<H', height)
            record += b''.join(struct.pack('<H', p) for p in positions)
        else:
            record += b'\0'
        self.pages[number] = record + root

    def build(self):
        names = bytes([len(self.groups)])
        for group in self.groups:
            names += b''.join(n.encode('ascii') + b'\0' for n in group)
        count = max(self.pages) + 1
        pos = 17 + len(names)
        page_table_at = pos
        pos += 1 + 2 * count
        page_at = {}
        for n in sorted(self.pages):
            page_at[n] = pos
            pos += len(self.pages[n])
        template_table_at = pos
        pos += 2 * len(self.templates)
        template_at = []
        for t in self.templates:
            template_at.append(pos)
            pos += len(t)
        data_start = pos
        assert len(self.elements) < 255
        offsets, pos = [], 2 * len(self.elements)
        for e in self.elements:
            offsets.append(pos)
            pos += len(e)
        data_end = data_start + pos
        header = struct.pack('<HHHHHHHHB', 0, page_table_at, template_table_at, data_start, data_end, 0,
                             17, 0, self.default_page)
        # Pages that no line opens share the default page's record.
        out = header + names + bytes([count])
        out += b''.join(struct.pack('<H', page_at.get(n, page_at[self.default_page])) for n in range(count))
        out += b''.join(self.pages[n] for n in sorted(self.pages))
        out += b''.join(struct.pack('<H', p) for p in template_at) + b''.join(self.templates)
        out += b''.join(struct.pack('<H', p) for p in offsets) + b''.join(self.elements)
        out += b''.join(self.styles)
        assert len(out) < 65536
        return out

    def texts(self, lang):
        i = LANGS.index(lang)
        count = max(self.tables) + 1
        body, offsets = b'', []
        longest = 0
        for n in range(count):
            offsets.append(8 + 2 * count + len(body))
            entries = self.tables.get(n, [])
            body += bytes([len(entries)])
            for e in entries:
                data = encode(e if isinstance(e, str) else e[i])
                longest = max(longest, len(data))
                body += struct.pack('<H', len(data)) + data
        # The decode buffer takes the longest text with its placeholders filled in (a name from
        # table 255 is at most 23 bytes) and the closing 0.
        size = max(64, longest + 64)
        header = bytes([0, 0, 6, 0, 0, 0]) + struct.pack('<H', size)
        return header + b''.join(struct.pack('<H', o) for o in offsets) + body

    def write(self):
        name = 'menu%02d' % self.menu
        with open(os.path.join(OUT, name + '.bin'), 'wb') as f:
            f.write(self.build())
        for lang in LANGS:
            with open(os.path.join(OUT, '%s_%s.txb' % (name, lang)), 'wb') as f:
                f.write(self.texts(lang))


def common(pack):
    # Elements and templates that every menu uses: background, title, soft key bar, list item,
    # value row.
    p = pack
    p.bg = p.rect(BG)
    p.softbar = p.rect(BAR, h=15)
    p.title_text = p.text(share=False)
    p.title = p.template(box(0, 0, 176, 16, [leaf(0, 1, 176, 14, p.title_text, ALIGN_CENTRE)], p.rect(BAR)))
    p.bar = p.rect(HILITE, visible=0, share=False)
    p.item_text = p.text(share=False)
    # A list item: centred text over a bar that shows only while the item has the focus.
    p.menuitem = p.template(box(0, 0, 160, 15, [leaf(0, 0, 160, 15, p.item_text, ALIGN_CENTRE)], p.bar),
                            [(p.bar, VIS, 1), (p.item_text, COLOUR, BLACK)])
    # A value row: label at the left, "< value >" at the right; the value is an entry of another
    # table, chosen by a register.
    p.row_label = p.text(share=False)
    p.row_value = p.text(share=False)
    p.row_arrows = [p.text(p.say('<'), share=False), p.text(p.say('>'), share=False)]
    p.valuerow = p.template(box(0, 0, 160, 15, [
        leaf(3, 0, 80, 15, p.row_label),
        leaf(84, 0, 8, 15, p.row_arrows[0]),
        leaf(92, 0, 60, 15, p.row_value, ALIGN_CENTRE),
        leaf(152, 0, 8, 15, p.row_arrows[1], ALIGN_RIGHT)], p.bar),
        [(p.bar, VIS, 1), (p.row_label, COLOUR, BLACK), (p.row_value, COLOUR, BLACK),
         (p.row_arrows[0], COLOUR, BLACK), (p.row_arrows[1], COLOUR, BLACK)])
    # A choice row: "< value >" across the whole row.
    p.choice_value = p.text(share=False)
    p.choicerow = p.template(box(0, 0, 160, 15, [
        leaf(3, 0, 8, 15, p.row_arrows[0]),
        leaf(11, 0, 138, 15, p.choice_value, ALIGN_CENTRE),
        leaf(149, 0, 8, 15, p.row_arrows[1], ALIGN_RIGHT)], p.bar),
        [(p.bar, VIS, 1), (p.choice_value, COLOUR, BLACK), (p.row_arrows[0], COLOUR, BLACK),
         (p.row_arrows[1], COLOUR, BLACK)])


def screen(pack, title, children):
    # A full page: background (paint never clears the screen), title bar, then the children.
    return box(0, 0, 176, 208, [use(pack.title, 0, 0, [(pack.title_text, ENTRY, pack.say(title))])] + children,
               pack.bg)


def menu_list(pack, y, entries, x=8, step=16):
    # A vertical list of items that wraps at both ends; entries are (label, id, actions).
    n = len(entries)
    out = []
    for i, (label, id, actions) in enumerate(entries):
        out.append(item(pack.menuitem, x, y + i * step, [(pack.item_text, ENTRY, pack.say(label))], id,
                        up=-1 if i else n - 1, down=1 if i < n - 1 else 1 - n, actions=actions))
    return out


def value_row(pack, x, y, label, table, reg, id=NO_ID, up=0, down=0, actions=()):
    # Left and right step the register through the values of `table`.
    return item(pack.valuerow, x, y, [(pack.row_label, ENTRY, pack.say(label)), (pack.row_value, TABLE, table),
                                       (pack.row_value, ENTRY, Reg(reg))], id, up=up, down=down,
                actions=[act(LEFT, DEC, reg), act(RIGHT, INC, reg)] + list(actions))


def value_list(pack, y, rows, x=8, step=16, extra=()):
    # rows: (label, table, reg, id, extra actions); up and down wrap.
    n = len(rows)
    return [value_row(pack, x, y + i * step, label, table, reg, id, up=-1 if i else n - 1,
                      down=1 if i < n - 1 else 1 - n, actions=list(more) + list(extra))
            for i, (label, table, reg, id, more) in enumerate(rows)]


L_LANGUAGES = ['English', 'Français', 'Deutsch', 'Italiano', 'Español']
L_LANGUAGE = ('Language', 'Langue', 'Sprache', 'Lingua', 'Idioma')


def menu2():
    # Startup menu (GameCanvas.updateSplash loads it after the logos): page 1, the default, picks
    # the language; its exit event saves it and reloads the texts; page 0 asks for sound, and
    # onItemAction(2, 0 or 1) goes on to load menu 1.
    p = Pack(2, 1)
    common(p)
    languages = p.table(4, L_LANGUAGES)
    yes_no = p.table(5, [('No', 'Non', 'Nein', 'No', 'No'), ('Yes', 'Oui', 'Ja', 'Sì', 'Sí')])
    # The language is kept in vars[0], which the page's enter and exit events use, and in vars[2],
    # where the first loadMenuData reads it back from store "menu30".
    p.page(1, screen(p, L_LANGUAGE, [
        item(p.choicerow, 8, 80, [(p.choice_value, TABLE, languages), (p.choice_value, ENTRY, Reg(0))],
             actions=[act(LEFT, DEC, 0), act(LEFT, DEC, 2), act(RIGHT, INC, 0), act(RIGHT, INC, 2),
                      act(SELECT, COMMIT_GO, 0)])]),
        right=T_BLANK, binds=[bind(0, 0, 5), bind(2, 2, 5)])
    question = p.text(p.say(('Enable sound?', 'Activer le son ?', 'Ton einschalten?', "Attivare l'audio?",
                             '¿Activar el sonido?')), YELLOW)
    p.page(0, screen(p, ('Sound', 'Son', 'Ton', 'Audio', 'Sonido'), [leaf(0, 56, 176, 15, question, ALIGN_CENTRE)]
                     + menu_list(p, 84, [(('Yes', 'Oui', 'Ja', 'Sì', 'Sí'), NO_ID, [act(SELECT, CALL, 1)]),
                                         (('No', 'Non', 'Nein', 'No', 'No'), NO_ID, [act(SELECT, CALL, 0)])])),
           right=T_BLANK)
    return p


def main_menu(p, more_games):
    # Page 1, and page 2 that changePage shows instead of page 1 while the descriptor asks for
    # More games. From page 1, page 5 (About) is the About screen of GameCanvas; from page 2 it is
    # page 5 itself, the version page.
    entries = [
        (('Friendly', 'Amical', 'Testspiel', 'Amichevole', 'Amistoso'), NO_ID, [act(SELECT, GO, 12)]),
        # Item 3: any key sets league mode (onItemInput); select opens the season hub while a
        # season runs (vars[162]), else a new season.
        (('League', 'Championnat', 'Liga', 'Campionato', 'Liga'), 3, [act_if(SELECT, GO, 0, 14, 11)]),
        (('Scenario', 'Scénario', 'Szenario', 'Scenario', 'Escenario'), NO_ID, [act(SELECT, GO, 21)]),
        (('Training', 'Entraînement', 'Training', 'Allenamento', 'Entrenamiento'), NO_ID, [act(SELECT, GO, 10)]),
        (('Settings', 'Options', 'Optionen', 'Opzioni', 'Opciones'), NO_ID, [act(SELECT, GO, 6)]),
        (('About', 'À propos', 'Info', 'Info', 'Acerca de'), NO_ID, [act(SELECT, GO, 5)]),
    ]
    if more_games:
        entries.append((('More games', 'Plus de jeux', 'Mehr Spiele', 'Altri giochi', 'Más juegos'), NO_ID,
                        [act(SELECT, CALL, 5)]))
    entries.append((('Exit', 'Quitter', 'Beenden', 'Esci', 'Salir'), NO_ID, [act(SELECT, CALL, 1)]))
    root = screen(p, ('Football', 'Football', 'Fußball', 'Calcio', 'Fútbol'), menu_list(p, 36, entries))
    p.page(2 if more_games else 1, root, right=T_BLANK, binds=[bind(0, 162)])


def menu1():
    p = Pack(1, 1)
    common(p)
    main_menu(p, False)
    main_menu(p, True)
    return p


with open(os.path.join(OUT, FONT[1:]), 'w') as f:
    f.write('Stand-in for the frame table of the menu text style: MenuScreen.drawText draws only when the\n'
            'style names a group with such a table; the text itself is drawn with the MIDP system font.\n')
for pack in (menu1(), menu2()):
    pack.write()
