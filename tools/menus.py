# Writes the menu packs /menuNN.bin and their texts /menuNN_xx.txb (xx = en, fr, de, it, es) in
# the layout MenuScreen reads: the pack through setup, changePage, paint, runCommands and
# runScript, the texts through loadTexts and decodeText. Also writes /menufont.bin, the
# stand-in frame table that every text style names. Run: python3 tools/menus.py
import os
import re
import struct

OUT = os.path.join(os.path.dirname(os.path.abspath(__file__)), '..', 'src', 'main', 'resources')
LANGS = ('en', 'fr', 'de', 'it', 'es')
FONT = '/menufont.bin'

# Key bit numbers that script actions test, after MenuScreen.handleInput: left soft key and fire
# give SELECT; right soft key, * and # give BACK.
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
# Element fields that templates and items patch, as byte positions in the element record.
VIS, FILL, LINE, TABLE, ENTRY, COLOUR, VALUE = 1, 4, 7, 4, 5, 7, 6
# Text tables of every menu: blank, the two soft key labels (paint shows entry 0 of a table),
# and the general table of titles and labels. 255 and 254 are the lists that MenuScreen and
# GameCanvas write into textBuffers[0] and [1] (team, player and side names).
T_BLANK, T_OK, T_BACK, T_TEXT, T_NAMES, T_NAMES2 = 0, 1, 2, 3, 255, 254

BG, BAR, HILITE, PITCH, PANEL = 0x0C3418, 0x1E5C2A, 0xF0D030, 0x2E8B3C, 0x10301C


def rgb(c):
    return [c >> 16 & 255, c >> 8 & 255, c & 255]


class Reg:
    # A patch value taken from a register: its low `size` bytes, most significant first.
    def __init__(self, reg, size=1):
        self.reg, self.size = reg, size


def node(kind, x, y, w, h):
    return bytes([kind]) + struct.pack('<4H', x, y, w, h)


def box(x, y, w, h, children, element=None, scroll=False, hshift=False):
    # A container: its element fills the box, then the children are drawn relative to it.
    # scroll: the children follow both tracks, and rows outside the vertical track's height are
    # not drawn; hshift: the children follow the horizontal track.
    kind = (0x80 if element is not None else 0) | (0x20 if scroll else 0) | (0x10 if hshift else 0)
    out = node(kind, x, y, w, h) + bytes([len(children)])
    if element is not None:
        out += bytes([element])
    if scroll:
        out += b'\0'
    return out + b''.join(children)


def leaf(x, y, w, h, element, align=ALIGN_LEFT, anchor=0):
    # anchor: adjustPosition places the leaf in its parent box (menu 1 only).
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
    # A template drawn at x, y after the patches (on a fresh copy of the elements).
    return node(3, x, y, 0, 0) + bytes([template]) + patches(patch)


def act(key, action, arg):
    return bytes([key << 4 | action, arg])


def act_if(key, action, reg, arg, arg_if_zero):
    # arg_if_zero is taken when regs[reg] is 0.
    return bytes([0x80 | key << 4 | action, arg, reg, arg_if_zero])


def item(template, x, y, patch=(), id=NO_ID, up=0, down=0, left=0, right=0, actions=()):
    # A selectable template: id goes to onItemInput, the moves change the focused item number
    # (focusedItem) by the key, actions run by key (act, act_if).
    header = id << 24 | (right & 63) << 18 | (left & 63) << 12 | (down & 63) << 6 | up & 63
    script = b''.join(actions)
    return (node(0x83, x, y, 0, 0) + bytes([template]) + patches(patch) + struct.pack('<I', header)
            + bytes([len(script)]) + script)


def wrap(i, n):
    # Up and down moves of item i of n in a column, wrapping at both ends.
    return dict(up=-1 if i else n - 1, down=1 if i < n - 1 else 1 - n)


def bind(reg, value, size=0, var=True):
    # The register is loaded from vars[value] on page entry and written back by COMMIT_* and CALL;
    # size is its range for INC and DEC, which wrap. With var False it is set to the constant.
    flags = size | (WRAP if size else 0) | (VAR if var else 0)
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
    def __init__(self, menu, default_page, styles=1):
        self.menu = menu
        self.default_page = default_page
        # One image group: no image, and the stand-in frame table that opens drawText.
        self.groups = [('', '', FONT)]
        self.styles = [bytes([0, 13, 0, 0, 0, 0])] * styles
        self.elements = []
        self.templates = []
        self.pages = {}
        self.tables = {T_BLANK: [], T_OK: ['OK'], T_BACK: [L_BACK], T_TEXT: []}

    def element(self, data, share=True):
        # Equal elements are shared, except those that templates patch (share False).
        data = bytes(data)
        if share and data in self.elements:
            return self.elements.index(data)
        self.elements.append(data)
        return len(self.elements) - 1

    def rect(self, fill, line=None, h=0, visible=1, share=True):
        return self.element([5, visible, 0, h] + rgb(fill) + rgb(fill if line is None else line) + [0] * 5, share)

    def text(self, entry=0, colour=YELLOW, table=T_TEXT, share=True):
        return self.element([7, 1, 0, 0, table, entry, 0, colour, 0], share)

    def number(self, digits, colour=YELLOW):
        return self.element([12, 1, digits, 0, 0, colour, 0], False)

    def image(self, group, frame):
        return self.element([3, 1, group, frame])

    def say(self, label):
        # Entry of the general text table; a label is one string for every language, or five.
        entries = self.tables[T_TEXT]
        if label not in entries:
            entries.append(label)
        return entries.index(label)

    def template(self, body, highlight=()):
        # highlight: patches applied while the item drawing the template has the focus.
        self.templates.append(b'\0' + patches(highlight) + body)
        return len(self.templates) - 1

    def page(self, number, root, left=T_OK, right=T_BACK, cursor=True, binds=(), track=None, hscroll=None,
             softbar=True):
        # cursor False: no focus, the last item's script runs and up/down move the track.
        # track: (largest scroll index, visible height, u16 position of each item) of the vertical
        # track; with a cursor it scrolls to the focused item. hscroll: (largest index, u16
        # positions) of the horizontal track, moved by left/right.
        record = bytes([0, YELLOW, left, right, self.softbar if softbar else 255, 2, 1 if cursor else 0])
        record += bytes([6 * len(binds)]) + b''.join(binds)
        for t in (hscroll and (hscroll[0], 0, hscroll[1]), track):
            if t:
                largest, height, positions = t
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
        page_table_at = 17 + len(names)
        pos = page_table_at + 1 + 2 * count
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
        count = max(t for t in self.tables if t < 254) + 1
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
        # Header size 8 (byte 2 + 2), then the size of the decode buffer: the longest text with
        # its placeholders filled in (a name from table 255 is at most 23 bytes) and a closing 0.
        header = bytes([0, 0, 6, 0, 0, 0]) + struct.pack('<H', max(64, longest + 64))
        return header + b''.join(struct.pack('<H', o) for o in offsets) + body

    def write(self):
        name = 'menu%02d' % self.menu
        with open(os.path.join(OUT, name + '.bin'), 'wb') as f:
            f.write(self.build())
        for lang in LANGS:
            with open(os.path.join(OUT, '%s_%s.txb' % (name, lang)), 'wb') as f:
                f.write(self.texts(lang))


def common(p):
    # What every menu uses: background, soft key bar, title, list item, value and choice rows.
    p.bg = p.rect(BG)
    p.softbar = p.rect(BAR, h=15)
    p.panel = p.rect(PANEL, HILITE)
    p.title_text = p.text(share=False)
    p.title = p.template(box(0, 0, 176, 16, [leaf(0, 1, 176, 14, p.title_text, ALIGN_CENTRE)], p.rect(BAR)))
    p.bar = p.rect(HILITE, visible=0, share=False)
    p.item_text = p.text(share=False)
    # A list item: centred text over a bar that shows only while the item has the focus.
    p.menuitem = p.template(box(0, 0, 160, 15, [leaf(0, 0, 160, 15, p.item_text, ALIGN_CENTRE)], p.bar),
                            [(p.bar, VIS, 1), (p.item_text, COLOUR, BLACK)])
    # A half-width button.
    p.button = p.template(box(0, 0, 78, 15, [leaf(0, 0, 78, 15, p.item_text, ALIGN_CENTRE)], p.bar),
                          [(p.bar, VIS, 1), (p.item_text, COLOUR, BLACK)])
    # A value row: label at the left, "< value >" at the right, the value being the entry of
    # another table that a register picks. A choice row: "< value >" alone.
    p.row_label = p.text(share=False)
    p.row_value = p.text(share=False)
    arrows = [p.text(p.say('<'), share=False), p.text(p.say('>'), share=False)]
    focused = [(p.bar, VIS, 1), (p.row_label, COLOUR, BLACK), (p.row_value, COLOUR, BLACK),
               (arrows[0], COLOUR, BLACK), (arrows[1], COLOUR, BLACK)]
    p.valuerow = p.template(box(0, 0, 160, 15, [
        leaf(3, 0, 68, 15, p.row_label), leaf(72, 0, 8, 15, arrows[0]),
        leaf(80, 0, 70, 15, p.row_value, ALIGN_CENTRE), leaf(149, 0, 8, 15, arrows[1], ALIGN_RIGHT)], p.bar), focused)
    p.choicerow = p.template(box(0, 0, 160, 15, [
        leaf(3, 0, 8, 15, arrows[0]), leaf(11, 0, 138, 15, p.row_value, ALIGN_CENTRE),
        leaf(149, 0, 8, 15, arrows[1], ALIGN_RIGHT)], p.bar), focused)


def screen(p, title, children):
    # A full page: background (paint never clears the screen), title bar, then the children.
    return box(0, 0, 176, 208, [use(p.title, 0, 0, [(p.title_text, ENTRY, p.say(title))])] + children, p.bg)


def label(p, x, y, w, text, colour=YELLOW, align=ALIGN_LEFT):
    return leaf(x, y, w, 15, p.text(p.say(text), colour), align)


def menu_list(p, y, entries, x=8, step=16):
    # A column of list items; entries are (label, id, actions).
    return [item(p.menuitem, x, y + i * step, [(p.item_text, ENTRY, p.say(text))], id, actions=actions,
                 **wrap(i, len(entries))) for i, (text, id, actions) in enumerate(entries)]


def button(p, x, y, text, id=NO_ID, actions=(), **moves):
    return item(p.button, x, y, [(p.item_text, ENTRY, p.say(text))], id, actions=actions, **moves)


def value_row(p, x, y, text, table, reg, id=NO_ID, actions=(), steps=None, **moves):
    # Left and right step the register through the entries of `table` (steps replaces them).
    steps = [act(LEFT, DEC, reg), act(RIGHT, INC, reg)] if steps is None else steps
    return item(p.valuerow, x, y, [(p.row_label, ENTRY, p.say(text)), (p.row_value, TABLE, table),
                                   (p.row_value, ENTRY, Reg(reg))], id, actions=steps + list(actions), **moves)


def choice_row(p, x, y, table, reg, id=NO_ID, keys=(LEFT, RIGHT), actions=(), **moves):
    # The keys step the register through the entries of `table`.
    return item(p.choicerow, x, y, [(p.row_value, TABLE, table), (p.row_value, ENTRY, Reg(reg))], id,
                actions=[act(keys[0], DEC, reg), act(keys[1], INC, reg)] + list(actions), **moves)


def lines(text, width=28):
    # Breaks a text for a wrapped-text element at spaces with '\\'; wrapText would otherwise break
    # inside words (about 28 characters fit in 160 pixels).
    out = ''
    for word in text.split(' '):
        line = out.split('\\')[-1]
        out += ('\\' if line and len(line) + 1 + len(word) > width else ' ' if line else '') + word
    return out


def named(p, x, y, w, table, reg, colour=YELLOW, align=ALIGN_CENTRE):
    # Entry regs[reg] of `table`, e.g. a team name from the list in table 255.
    element = p.text(0, colour, table, share=False)
    return use(p.template(leaf(0, 0, w, 15, element, align)), x, y, [(element, ENTRY, Reg(reg))])


# Labels used on several pages: one string for all languages, or (en, fr, de, it, es).
L_BACK = ('Back', 'Retour', 'Zurück', 'Indietro', 'Atrás')
L_BACK_TO_MATCH = ('Resume', 'Reprendre', 'Weiter', 'Riprendi', 'Reanudar')
L_CONTINUE = ('Continue', 'Continuer', 'Weiter', 'Continua', 'Continuar')
L_FOOTBALL = ('Football', 'Football', 'Fußball', 'Calcio', 'Fútbol')
L_FORMATION = ('Formation', 'Dispositif', 'Formation', 'Modulo', 'Formación')
L_FREE_KICKS = ('Free kicks', 'Coups francs', 'Freistöße', 'Punizioni', 'Tiros libres')
L_LANGUAGE = ('Language', 'Langue', 'Sprache', 'Lingua', 'Idioma')
L_LEAGUE = ('League', 'Championnat', 'Liga', 'Campionato', 'Liga')
L_LINEUP = ('Lineup', 'Composition', 'Aufstellung', 'Formazione', 'Alineación')
L_MAIN_MENU = ('Main menu', 'Menu principal', 'Hauptmenü', 'Menu principale', 'Menú principal')
L_MUSIC = ('Music', 'Musique', 'Musik', 'Musica', 'Música')
L_NEXT_MATCH = ('Next match', 'Prochain match', 'Nächstes Spiel', 'Prossima partita', 'Próximo partido')
L_PENALTIES = ('Penalties', 'Tirs au but', 'Elfmeter', 'Rigori', 'Penaltis')
L_PLAY = ('Play', 'Jouer', 'Spielen', 'Gioca', 'Jugar')
L_QUIT_MATCH = ('Quit match', 'Abandonner', 'Aufgeben', 'Abbandona', 'Abandonar')
L_RATING = [('Rating {r%d}' % r, 'Note {r%d}' % r, 'Stärke {r%d}' % r, 'Forza {r%d}' % r, 'Nivel {r%d}' % r)
            for r in (10, 11)]
L_ROUND = ('Round {r100}/{r101}', 'Journée {r100}/{r101}', 'Spieltag {r100}/{r101}', 'Giornata {r100}/{r101}',
           'Jornada {r100}/{r101}')
L_SET_PIECES = ('Set pieces', 'Tireurs', 'Standards', 'Calci piazzati', 'Lanzadores')
L_SOUND = ('Sound', 'Son', 'Ton', 'Audio', 'Sonido')
L_STYLE = ('Style', 'Style', 'Stil', 'Stile', 'Estilo')
L_TABLE = ('Table', 'Classement', 'Tabelle', 'Classifica', 'Clasificación')
L_TEAM = ('Team', 'Équipe', 'Team', 'Squadra', 'Equipo')
L_TRAINING = ('Training', 'Entraînement', 'Training', 'Allenamento', 'Entrenamiento')
L_YOUR_TEAM = ('Your team', 'Votre équipe', 'Dein Team', 'La tua squadra', 'Tu equipo')

# Value tables, indexed by a register.
T_ON_OFF, T_LANGUAGES, T_LENGTHS, T_LEVELS, T_PITCHES, T_TIE_BREAKS, T_FORMATIONS, T_STYLES, T_POSITIONS, \
    T_RUNS, T_CARDS, T_LEAGUES = range(4, 16)
ON_OFF = [('Off', 'Non', 'Aus', 'No', 'No'), ('On', 'Oui', 'An', 'Sì', 'Sí')]
LANGUAGES = ['English', 'Français', 'Deutsch', 'Italiano', 'Español']
# Position codes 0..16 (MenuScreen.formationPositions): keeper, defenders 1-5, midfield 6-10, attacking
# midfield 11-13, forwards 14-16.
POSITIONS = [tuple(p.split()) for p in (
    'GK GB TW PO PO', 'RB DD RV TD LD', 'CB DC IV DC DFC', 'CB DC IV DC DFC', 'CB DC IV DC DFC',
    'LB DG LV TS LI', 'RM MD RM ED MD', 'CM MC ZM CC MC', 'CM MC ZM CC MC', 'CM MC ZM CC MC',
    'LM MG LM ES MI', 'RW AD RA AD ED', 'AM MO OM TQ MP', 'LW AG LA AS EI', 'FW BU ST AT DC',
    'FW BU ST AT DC', 'FW BU ST AT DC')]


def menu2():
    # Startup menu (GameCanvas.updateSplash loads it after the logos). Page 1, the default, picks
    # the language; its exit event sets it, saves store "menu30" and reloads the texts. Page 0
    # asks for sound: onItemAction(2, 1 or 0) goes on to load menu 1.
    p = Pack(2, 1)
    common(p)
    p.tables[T_LANGUAGES] = LANGUAGES
    # The language is vars[2], as in menu 1 and in store "menu30".
    p.page(1, screen(p, L_LANGUAGE, [choice_row(p, 8, 80, T_LANGUAGES, 0, actions=[act(SELECT, COMMIT_GO, 0)])]),
           right=T_BLANK, binds=[bind(0, 2, 5)])
    question = ('Enable sound?', 'Activer le son ?', 'Ton einschalten?', "Attivare l'audio?", '¿Activar el sonido?')
    p.page(0, screen(p, L_SOUND, [label(p, 0, 56, 176, question, align=ALIGN_CENTRE)]
                     + menu_list(p, 84, [(('Yes', 'Oui', 'Ja', 'Sì', 'Sí'), NO_ID, [act(SELECT, CALL, 1)]),
                                         (('No', 'Non', 'Nein', 'No', 'No'), NO_ID, [act(SELECT, CALL, 0)])])),
           right=T_BLANK)
    return p


MENU1_TABLES = {
    T_ON_OFF: ON_OFF,
    T_LANGUAGES: LANGUAGES,
    # vars[3] indexes MenuScreen.styles, {3, 5, 7} minutes.
    T_LENGTHS: ['3 min', '5 min', '7 min'],
    # vars[4]: the skill level is 3 - vars[4].
    T_LEVELS: [('Easy', 'Facile', 'Leicht', 'Facile', 'Fácil'), ('Normal', 'Normal', 'Normal', 'Normale', 'Normal'),
               ('Hard', 'Difficile', 'Schwer', 'Difficile', 'Difícil')],
    # vars[8]: the five pitch colour schemes.
    T_PITCHES: ['1', '2', '3', '4', '5'],
    # vars[9]: after a draw, 0 nothing, 1 extra time, 2 penalties, 3 both.
    T_TIE_BREAKS: [('None', 'Aucun', 'Keine', 'Nessuno', 'Nada'),
                   ('Extra time', 'Prolong.', 'Verläng.', 'Suppl.', 'Prórroga'),
                   L_PENALTIES, ('Both', 'Les deux', 'Beides', 'Entrambi', 'Ambos')],
    # Formations 0..9, named from their position codes in MenuScreen.formationPositions.
    T_FORMATIONS: ['4-4-2', '4-5-1', '5-4-1', '3-4-3', '3-5-2', '4-3-3', '4-2-3-1', '4-3-2-1', '4-3-1-2', '5-3-2'],
    # Styles 0..4, named after the runs that setupTactics gives them.
    T_STYLES: [('Wings', 'Ailes', 'Flügel', 'Fasce', 'Bandas'),
               ('Defensive', 'Défensif', 'Defensiv', 'Difensivo', 'Defensivo'),
               ('Balanced', 'Équilibré', 'Ausgewogen', 'Equilibrato', 'Equilibrado'),
               ('Attacking', 'Offensif', 'Offensiv', 'Offensivo', 'Ofensivo'),
               ('Wide', 'Large', 'Breit', 'Largo', 'Abierto')],
    T_POSITIONS: POSITIONS,
    # Runs 0..3 that setupTactics puts in regs[30..32], towards the opponent's goal.
    T_RUNS: ['', '>', '>>', '>>>'],
    # A player's cards during a match: playerFlags & 3.
    T_CARDS: ['', ('Y', 'J', 'G', 'G', 'A'), 'R'],
    T_LEAGUES: [('League %d' % n, 'Ligue %d' % n, 'Liga %d' % n, 'Lega %d' % n, 'Liga %d' % n) for n in range(1, 6)],
}


def menu1_templates(p):
    # Pitch with the formation: keeper at anchor 1, outfield slots 1..10 at anchors 2..11
    # (adjustPosition, from formationSpots), runs at anchors 30..32.
    p.pitch_rect = p.rect(PITCH, 0xC8E6C8)
    p.dots = [p.rect(0xFFFFFF, 0x000000, share=False) for k in range(11)]
    p.runs = [p.text(0, YELLOW, T_RUNS, share=False) for k in range(3)]
    marks = [leaf(0, 0, 6, 6, p.dots[k], anchor=k + 1) for k in range(11)]
    marks += [leaf(0, 0, 20, 13, p.runs[k], ALIGN_CENTRE, 30 + k) for k in range(3)]
    p.small_pitch, p.pitch = [p.template(box(0, 0, 160, h, marks, p.pitch_rect)) for h in (44, 96)]
    # Lineup rows: colour of the slot's zone (white while picked), slot number, position in the
    # formation (starters), name, the player's own position, cards.
    p.pl_rect = p.rect(0, 0x404040, share=False)
    p.pl_num = p.number(2, BLACK)
    p.pl_pos = p.text(0, BLACK, T_POSITIONS, share=False)
    p.pl_name = p.text(0, BLACK, T_NAMES, share=False)
    p.pl_own = p.text(0, BLACK, T_POSITIONS, share=False)
    p.pl_card = p.text(0, RED, T_CARDS, share=False)
    p.starter_row, p.sub_row = [p.template(box(0, 0, 176, 13, [leaf(0, 0, 14, 13, p.pl_num, ALIGN_RIGHT)]
                                               + [leaf(17, 0, 24, 13, p.pl_pos)] * starter
                                               + [leaf(42, 0, 104, 13, p.pl_name), leaf(146, 0, 20, 13, p.pl_own),
                                                  leaf(166, 0, 10, 13, p.pl_card)], p.pl_rect),
                                           [(p.pl_rect, LINE, [255, 0, 0]), (p.pl_name, COLOUR, RED)])
                                for starter in (1, 0)]
    # Table rows, 208 wide: place, name, points, won, drawn, lost, goal difference.
    p.st_place = p.number(2)
    p.st_name = p.text(0, YELLOW, T_NAMES, share=False)
    p.st_values = [p.number(3) for k in range(5)]
    p.standing_row = p.template(box(0, 0, 208, 13, [
        leaf(0, 0, 14, 13, p.st_place, ALIGN_RIGHT), leaf(17, 0, 108, 13, p.st_name)]
        + [leaf(x, 0, w, 13, p.st_values[k], ALIGN_RIGHT)
           for k, (x, w) in enumerate([(126, 18), (144, 14), (158, 14), (172, 14), (186, 20)])]))
    # Result rows: home name and goals over away name and goals.
    p.res_names = [p.text(0, YELLOW, T_NAMES, share=False) for k in range(2)]
    p.res_goals = [p.number(2) for k in range(2)]
    p.result_row = p.template(box(0, 0, 176, 26, [
        leaf(8, 0, 140, 13, p.res_names[0]), leaf(150, 0, 18, 13, p.res_goals[0], ALIGN_RIGHT),
        leaf(8, 12, 140, 13, p.res_names[1]), leaf(150, 12, 18, 13, p.res_goals[1], ALIGN_RIGHT)]))
    # An item that draws nothing, for the scripts of pages without a cursor.
    p.invisible = p.template(leaf(0, 0, 0, 0, 255))


def team_rows(p, y, side, first, n, id, actions, heading):
    # Heading and rating, a league row and a team row (regs 2*side and 2*side+1, in the order
    # changeTeam expects from focusedItem), and the shirt that createShirt tints.
    league, team = 2 * side, 2 * side + 1
    return [label(p, 8, y, 100, heading, GREEN), label(p, 68, y, 100, L_RATING[side], GREEN, ALIGN_RIGHT),
            value_row(p, 8, y + 14, ('League', 'Ligue', 'Liga', 'Lega', 'Liga'), T_LEAGUES, league, id,
                      actions=actions, **wrap(first, n)),
            choice_row(p, 8, y + 30, T_NAMES2 if side else T_NAMES, team, id, actions=actions, **wrap(first + 1, n)),
            leaf(76, y + 46, 24, 24, p.image(0, side))]


def fixture(p):
    # The next fixture of pages 28 and 30: regs 1 and 3 pick the names from the lists that
    # updateTeams builds, with the shirts and ratings.
    return [label(p, 0, 18, 176, L_ROUND, align=ALIGN_CENTRE),
            leaf(76, 36, 24, 24, p.image(0, 0)), named(p, 0, 62, 176, T_NAMES, 1),
            label(p, 0, 76, 176, L_RATING[0], GREEN, ALIGN_CENTRE), label(p, 0, 92, 176, 'vs', align=ALIGN_CENTRE),
            leaf(76, 108, 24, 24, p.image(0, 1)), named(p, 0, 133, 176, T_NAMES2, 3),
            label(p, 0, 147, 176, L_RATING[1], GREEN, ALIGN_CENTRE)]


def main_menu(p, more_games):
    # Page 1, and page 2, which changePage shows instead of page 1 while the descriptor asks for
    # More games. About asks for page 5: from page 1 changePage opens the About screen of
    # GameCanvas instead; from page 2 it is page 5 itself.
    entries = [
        (('Friendly', 'Amical', 'Testspiel', 'Amichevole', 'Amistoso'), NO_ID, [act(SELECT, GO, 12)]),
        # Item 3: select sets league mode (onItemInput) and opens the season hub while a season
        # runs (vars[162] in reg 0), else a new season.
        (L_LEAGUE, 3, [act_if(SELECT, GO, 0, 14, 11)]),
        (('Scenario', 'Scénario', 'Szenario', 'Scenario', 'Escenario'), NO_ID, [act(SELECT, GO, 21)]),
        (L_TRAINING, NO_ID, [act(SELECT, GO, 10)]),
        (('Settings', 'Options', 'Optionen', 'Opzioni', 'Opciones'), NO_ID, [act(SELECT, GO, 6)]),
        (('About', 'À propos', 'Info', 'Info', 'Acerca de'), NO_ID, [act(SELECT, GO, 5)]),
    ]
    if more_games:
        entries.append((('More games', 'Plus de jeux', 'Mehr Spiele', 'Altri giochi', 'Más juegos'), NO_ID,
                        [act(SELECT, CALL, 5)]))
    entries.append((('Exit', 'Quitter', 'Beenden', 'Esci', 'Salir'), NO_ID, [act(SELECT, CALL, 1)]))
    p.page(2 if more_games else 1, screen(p, L_FOOTBALL, menu_list(p, 36, entries)), right=T_BLANK,
           binds=[bind(0, 162)])


def menu1():
    p = Pack(1, 1)
    common(p)
    p.tables.update(MENU1_TABLES)
    menu1_templates(p)
    main_menu(p, False)
    main_menu(p, True)
    to_main = act(BACK, GO, 1)

    # Page 5: About, with the version from the descriptor (regs 200..202, enter event).
    p.page(5, screen(p, ('About', 'À propos', 'Info', 'Info', 'Acerca de'), [
        label(p, 0, 60, 176, L_FOOTBALL, align=ALIGN_CENTRE),
        label(p, 0, 80, 176, ('Version {r200}.{r201}.{r202}', 'Version {r200}.{r201}.{r202}',
                              'Version {r200}.{r201}.{r202}', 'Versione {r200}.{r201}.{r202}',
                              'Versión {r200}.{r201}.{r202}'), GREEN, ALIGN_CENTRE)]
        + menu_list(p, 150, [('OK', NO_ID, [act(SELECT, GO, 1), to_main])])))

    # Page 6: settings. Items 33 and 35 switch the sound and the menu music at once; the
    # exit event saves "menu1", and reloads the texts and saves "menu30" for a new language.
    back = act(BACK, COMMIT_GO, 1)
    p.page(6, screen(p, ('Settings', 'Options', 'Optionen', 'Opzioni', 'Opciones'), [
        value_row(p, 8, 30, L_SOUND, T_ON_OFF, 0, 33, [back], **wrap(0, 4)),
        value_row(p, 8, 46, L_MUSIC, T_ON_OFF, 1, 35, [back], **wrap(1, 4)),
        value_row(p, 8, 62, L_LANGUAGE, T_LANGUAGES, 2, actions=[back], **wrap(2, 4)),
        item(p.menuitem, 8, 86, [(p.item_text, ENTRY, p.say(('Match rules', 'Règles', 'Regeln', 'Regole', 'Reglas')))],
             actions=[act(SELECT, COMMIT_GO, 18), back], **wrap(3, 4))]),
        binds=[bind(0, 0, 2), bind(1, 1, 2), bind(2, 2, 5)])

    # Page 18: match rules, read at kick-off; the exit event saves "menu1".
    rules = [(('Length', 'Durée', 'Dauer', 'Durata', 'Duración'), T_LENGTHS, 3),
             (('Level', 'Niveau', 'Niveau', 'Livello', 'Nivel'), T_LEVELS, 4),
             (('Pitch', 'Terrain', 'Platz', 'Campo', 'Campo'), T_PITCHES, 8),
             (('If drawn', 'Égalité', 'Remis', 'Pareggio', 'Empate'), T_TIE_BREAKS, 9)]
    p.page(18, screen(p, ('Match rules', 'Règles', 'Regeln', 'Regole', 'Reglas'), [
        value_row(p, 8, 30 + 16 * i, text, table, reg, actions=[act(BACK, COMMIT_GO, 6)], **wrap(i, 4))
        for i, (text, table, reg) in enumerate(rules)]),
        binds=[bind(3, 3, 3), bind(4, 4, 3), bind(8, 8, 5), bind(9, 9, 4)])

    # Page 12: friendly. Own league and team are items 1 (changeTeam(keys, 1)), the opponent's
    # items 29 (changeTeam(keys, 2), which skips the own team). Select on items 1 and 2 commits
    # the teams (vars 230, 200, 232, 201), then onItemInput sets friendly mode and the team's
    # defaults, which is why the match starts from page 3.
    go = [act(SELECT, COMMIT_GO, 3), to_main]
    p.page(12, screen(p, ('Friendly', 'Amical', 'Testspiel', 'Amichevole', 'Amistoso'),
                      team_rows(p, 17, 0, 0, 5, 1, go, L_YOUR_TEAM)
                      + team_rows(p, 90, 1, 2, 5, 29, [to_main], ('Opponent', 'Adversaire', 'Gegner', 'Avversario',
                                                                   'Rival'))
                      + [item(p.menuitem, 8, 170, [(p.item_text, ENTRY, p.say(L_CONTINUE))], 2, actions=go,
                              **wrap(4, 5))]),
           binds=[bind(0, 230, 5), bind(1, 200), bind(2, 232, 5), bind(3, 201)])

    # Page 10: training, the own team (items 1, 2); page 7 then picks the kind: items 25, 26, 27
    # and 34 set game modes 2, 4, 3, 5 and the opponent.
    go = [act(SELECT, COMMIT_GO, 7), to_main]
    p.page(10, screen(p, L_TRAINING, team_rows(p, 24, 0, 0, 3, 1, go, L_YOUR_TEAM)
                      + [item(p.menuitem, 8, 110, [(p.item_text, ENTRY, p.say(L_CONTINUE))], 2, actions=go,
                              **wrap(2, 3))]),
           binds=[bind(0, 230, 5), bind(1, 200)])
    kinds = [(('Practice', 'Exercice', 'Übung', 'Esercizio', 'Práctica'), 25), (L_FREE_KICKS, 26), (L_PENALTIES, 27),
             (('Tutorial', 'Tutoriel', 'Anleitung', 'Tutorial', 'Tutorial'), 34)]
    p.page(7, screen(p, L_TRAINING, menu_list(p, 40, [(text, id, [act(SELECT, GO, 3), act(BACK, GO, 10)])
                                                      for text, id in kinds])))

    # Page 3: before a friendly, scenario or training match.
    back = act(BACK, CALL, 4)
    p.page(3, screen(p, ('Match', 'Match', 'Spiel', 'Partita', 'Partido'), menu_list(p, 36, [
        (L_PLAY, NO_ID, [act(SELECT, CALL, 0), back]), (L_LINEUP, NO_ID, [act(SELECT, GO, 0), back]),
        (L_FORMATION, NO_ID, [act(SELECT, GO, 15), back]), (L_STYLE, NO_ID, [act(SELECT, GO, 16), back]),
        (L_SET_PIECES, NO_ID, [act(SELECT, GO, 17), back]), (L_MAIN_MENU, NO_ID, [act(SELECT, CALL, 4), back])])))

    # Pages 4 and 26: opened from the pause menu (menu 3) in career mode. onItemAction 2 goes
    # back to the match, 3 leaves it for the main menu.
    back = act(BACK, CALL, 2)
    p.page(4, screen(p, L_TEAM, menu_list(p, 44, [
        (L_LINEUP, NO_ID, [act(SELECT, GO, 0), back]), (L_BACK_TO_MATCH, NO_ID, [act(SELECT, CALL, 2), back]),
        (L_QUIT_MATCH, NO_ID, [act(SELECT, CALL, 3), back])])))
    p.page(26, screen(p, ('Tactics', 'Tactique', 'Taktik', 'Tattica', 'Táctica'), menu_list(p, 36, [
        (L_FORMATION, NO_ID, [act(SELECT, GO, 15), back]), (L_STYLE, NO_ID, [act(SELECT, GO, 16), back]),
        (L_SET_PIECES, NO_ID, [act(SELECT, GO, 17), back]), (L_BACK_TO_MATCH, NO_ID, [act(SELECT, CALL, 2), back]),
        (L_QUIT_MATCH, NO_ID, [act(SELECT, CALL, 3), back])])))

    # Page 0: lineup. Items 5..24 are the slots (regs: 10+ zone colour, 30+ formation position,
    # 41+ own position, 61+ cards, 180+ number); select two to swap them. Reg 9 is 255 while no
    # slot is picked. 9 of the 20 rows show; the track follows the focus.
    rows = []
    for i in range(20):
        patch = [(p.pl_rect, FILL, Reg(10 + i, 3)), (p.pl_num, VALUE, Reg(180 + i)), (p.pl_name, ENTRY, i),
                 (p.pl_own, ENTRY, Reg(41 + i)), (p.pl_card, ENTRY, Reg(61 + i))]
        if i < 11:
            patch.append((p.pl_pos, ENTRY, Reg(30 + i)))
        rows.append(item(p.starter_row if i < 11 else p.sub_row, 0, 13 * i, patch, 5 + i,
                         actions=[act(BACK, GO_BACK, 0)], **wrap(i, 20)))
    p.page(0, screen(p, L_LINEUP, [use(p.small_pitch, 8, 17, [(p.dots[k], FILL, Reg(10 + k, 3)) for k in range(11)]),
                                   box(0, 63, 176, 117, rows, scroll=True)]),
           binds=[bind(9, 255, var=False)], track=(20 - 9, 8 * 13 + 1, [13 * i for i in range(20)]))

    # Pages 15 and 16: formation (item 31) and style (item 32) on the pitch, with the team's
    # name (the enter events build the list of its league).
    back = [act(SELECT, COMMIT_BACK, 0), act(BACK, COMMIT_BACK, 0)]
    p.page(15, screen(p, L_FORMATION, [value_row(p, 8, 22, L_FORMATION, T_FORMATIONS, 1, 31, back),
                                       use(p.pitch, 8, 44), named(p, 0, 146, 176, T_NAMES, 2)]),
           binds=[bind(1, 202, 10), bind(2, 200)])
    p.page(16, screen(p, L_STYLE, [value_row(p, 8, 22, L_STYLE, T_STYLES, 1, 32, back),
                                   use(p.pitch, 8, 44, [(p.runs[k], ENTRY, Reg(30 + k)) for k in range(3)]),
                                   named(p, 0, 146, 176, T_NAMES, 2)]),
           binds=[bind(1, 203, 5), bind(2, 200)])

    # Page 17: set-piece takers, vars[5..7] = slot - 1 for slots 1..10, named from the list of
    # buildPlayerList(true).
    takers = [(('Corners', 'Corners', 'Ecken', "Calci d'angolo", 'Córners'), 5), (L_FREE_KICKS, 6), (L_PENALTIES, 7)]
    children = []
    for i, (text, reg) in enumerate(takers):
        children += [label(p, 8, 24 + 36 * i, 160, text, GREEN),
                     choice_row(p, 8, 38 + 36 * i, T_NAMES, reg, actions=back, **wrap(i, 3))]
    p.page(17, screen(p, L_SET_PIECES, children), binds=[bind(5, 5, 10), bind(6, 6, 10), bind(7, 7, 10)])

    # Page 21: scenario. Item 30 picks one of the eight with up/down (reg 0, bound to vars[231]);
    # setupScenario lists the teams, minute and score in table 255. Item 4 sets scenario mode.
    p.page(21, screen(p, ('Scenario', 'Scénario', 'Szenario', 'Scenario', 'Escenario'), [
        button(p, 8, 24, '{r4} / 8', 30, [act(UP, DEC, 0), act(DOWN, INC, 0), to_main], right=1),
        button(p, 90, 24, L_PLAY, 4, [act(SELECT, COMMIT_GO, 3), to_main], left=-1, up=-1),
        leaf(0, 56, 176, 15, p.text(0, YELLOW, T_NAMES), ALIGN_CENTRE),
        label(p, 0, 72, 176, 'vs', align=ALIGN_CENTRE),
        leaf(0, 88, 176, 15, p.text(1, YELLOW, T_NAMES), ALIGN_CENTRE),
        label(p, 0, 116, 176, ('Minute {n2}', 'Minute {n2}', 'Minute {n2}', 'Minuto {n2}', 'Minuto {n2}'), GREEN,
              ALIGN_CENTRE),
        label(p, 0, 132, 176, ('Score {n3}', 'Score {n3}', 'Stand {n3}', 'Risultato {n3}', 'Marcador {n3}'), GREEN,
              ALIGN_CENTRE)]),
        binds=[bind(0, 231, 8)])

    # Page 11: new league season: item 28 picks the league (vars[169]) and team (vars[170]);
    # select starts the season.
    p.page(11, screen(p, ('New season', 'Nouvelle saison', 'Neue Saison', 'Nuova stagione', 'Nueva temporada'),
                      team_rows(p, 30, 0, 0, 2, 28, [act(SELECT, COMMIT_GO, 14), to_main], L_YOUR_TEAM)),
           binds=[bind(0, 169, 5), bind(1, 170)])

    # Page 14: season hub; its enter event copies the league team into the match settings.
    p.page(14, screen(p, L_LEAGUE, menu_list(p, 24, [(text, NO_ID, [act(SELECT, GO, page), to_main]) for text, page in [
        (L_NEXT_MATCH, 28), (L_TABLE, 22), (L_LINEUP, 0), (L_FORMATION, 15), (L_STYLE, 16), (L_SET_PIECES, 17),
        (L_MAIN_MENU, 1)]])))

    # Pages 28 (from the hub, to play) and 30 (after the round results): the next fixture. Regs
    # 0 and 2 are the leagues updateTeams reads.
    back = act(BACK, GO, 14)
    p.page(28, screen(p, L_NEXT_MATCH, fixture(p) + [
        button(p, 8, 170, L_PLAY, actions=[act(SELECT, CALL, 0), back], right=1),
        button(p, 90, 170, L_BACK, actions=[act(SELECT, GO, 14), back], left=-1)]),
        binds=[bind(0, 230), bind(2, 232)])
    next_round = ('Next round', 'Journée suivante', 'Nächster Spieltag', 'Prossimo turno', 'Siguiente jornada')
    p.page(30, screen(p, next_round, fixture(p) + menu_list(p, 170, [(L_CONTINUE, NO_ID, [act(SELECT, GO, 14), back])])),
           binds=[bind(0, 230), bind(2, 232)])

    # Page 22: table of up to 22 teams (sortStandings: regs 10+6i..15+6i). Up/down scroll 12
    # rows (the enter event takes the missing teams off the largest index), left/right show the
    # columns on the right.
    header = box(0, 17, 208, 13, [label(p, 17, 0, 100, L_TEAM, GREEN)] + [
        label(p, x, 0, w, text, GREEN, ALIGN_RIGHT) for x, w, text in [
            (126, 18, ('P', 'Pts', 'Pkt', 'Pt', 'Pts')), (144, 14, ('W', 'G', 'S', 'V', 'G')),
            (158, 14, ('D', 'N', 'U', 'N', 'E')), (172, 14, ('L', 'P', 'N', 'P', 'P')),
            (186, 20, ('GD', 'Dif', 'TD', 'DR', 'DG'))]], hshift=True)
    rows = [use(p.standing_row, 0, 13 * i, [(p.st_place, VALUE, i + 1), (p.st_name, ENTRY, Reg(10 + 6 * i))]
                + [(p.st_values[k], VALUE, Reg(11 + 6 * i + k)) for k in range(5)]) for i in range(22)]
    p.page(22, screen(p, L_TABLE, [header, box(0, 31, 176, 156, rows, scroll=True),
                                   item(p.invisible, 0, 0, actions=[act(SELECT, GO, 14), act(BACK, GO, 14)])]),
           cursor=False, hscroll=(1, [0, 40]), track=(22 - 12, 11 * 13 + 1, [13 * i for i in range(22)]))

    # Page 23: the round just played (playRound: regs 10+4i..13+4i), reached after a league
    # match; 6 of up to 11 results show. Reg 0 is 1 after the last round: then the season end,
    # else the next round.
    rows = [use(p.result_row, 0, 26 * i, [(p.res_names[k], ENTRY, Reg(10 + 4 * i + k)) for k in range(2)]
                + [(p.res_goals[k], VALUE, Reg(12 + 4 * i + k)) for k in range(2)]) for i in range(11)]
    p.page(23, screen(p, ('Results', 'Résultats', 'Ergebnisse', 'Risultati', 'Resultados'), [
        box(0, 20, 176, 156, rows, scroll=True),
        item(p.invisible, 0, 0, actions=[act_if(SELECT, GO, 0, 29, 30), act_if(BACK, GO, 0, 29, 30)])]),
        right=T_BLANK, cursor=False, track=(11 - 6, 5 * 26 + 1, [26 * i for i in range(11)]))

    # Page 29: season end: the leader (regs[10]) and, when it is the player's team, reg 0 = 1
    # shows the congratulation.
    champions = p.text(p.say(('You are champions!', 'Vous êtes champions !', 'Ihr seid Meister!', 'Siete campioni!',
                              '¡Sois campeones!')), GREEN, share=False)
    p.page(29, screen(p, ('Season over', 'Fin de saison', 'Saisonende', 'Fine stagione', 'Fin de temporada'), [
        label(p, 0, 50, 176, ('Champions', 'Champion', 'Meister', 'Campione', 'Campeón'), GREEN, ALIGN_CENTRE),
        named(p, 0, 68, 176, T_NAMES, 10),
        use(p.template(leaf(0, 0, 176, 15, champions, ALIGN_CENTRE)), 0, 100, [(champions, VIS, Reg(0))])]
        + menu_list(p, 150, [(L_CONTINUE, NO_ID, [act(SELECT, GO, 1), to_main])])), right=T_BLANK)
    return p


# Menu 3, loaded with a match (GameCanvas.loadAssets stage 2) and drawn over it.
T_PAUSE_TITLES, T_MESSAGES, T_BOX, T_POSITION_NAMES, T_TUTORIAL_END, T_LESSONS, T_LESSON_TITLES = \
    5, 13, 14, 16, 20, 21, 24
# The nine lessons of the tutorial script (GameCanvas.loadScript 0..8): title and text.
LESSONS = [
    (('Running', 'Courir', 'Laufen', 'Corsa', 'Correr'),
     ('Run with the arrow keys or 2, 4, 6 and 8: up, left, right, then down.',
      'Courez avec les flèches ou 2, 4, 6 et 8 : haut, gauche, droite, puis bas.',
      'Laufe mit den Pfeiltasten oder 2, 4, 6 und 8: hoch, links, rechts, dann runter.',
      'Corri con le frecce o con 2, 4, 6 e 8: su, sinistra, destra, poi giù.',
      'Corre con las flechas o con 2, 4, 6 y 8: arriba, izquierda, derecha y abajo.')),
    (('Passing', 'Passes', 'Passen', 'Passaggi', 'Pases'),
     ('Tap fire (5) for a short pass to a team-mate.',
      'Appuyez brièvement sur feu (5) pour une passe courte.',
      'Tippe Feuer (5) für einen kurzen Pass zum Mitspieler.',
      'Premi un attimo fuoco (5) per un passaggio corto.',
      'Pulsa fuego (5) un momento para un pase corto.')),
    (('Shooting', 'Tirer', 'Schießen', 'Tiro', 'Tiro'),
     ('Hold B (left soft key, * or #) and let go to shoot.',
      'Maintenez B (touche gauche, * ou #) puis relâchez pour tirer.',
      'Halte B (linke Softtaste, * oder #) und lass los zum Schuss.',
      'Tieni premuto B (tasto sinistro, * o #) e rilascia per tirare.',
      'Mantén B (tecla izquierda, * o #) y suelta para tirar.')),
    (('Lob', 'Lob', 'Heber', 'Pallonetto', 'Vaselina'),
     ('Tap B (left soft key, * or #) for a high ball.',
      'Appuyez brièvement sur B (touche gauche, * ou #) pour un ballon haut.',
      'Tippe B (linke Softtaste, * oder #) für einen hohen Ball.',
      'Premi un attimo B (tasto sinistro, * o #) per una palla alta.',
      'Pulsa B (tecla izquierda, * o #) para un balón alto.')),
    (('Long ball', 'Long ballon', 'Langer Ball', 'Lancio lungo', 'Balón largo'),
     ('Hold fire (5) and let go for a long ball.',
      'Maintenez feu (5) puis relâchez pour un long ballon.',
      'Halte Feuer (5) und lass los für einen langen Ball.',
      'Tieni premuto fuoco (5) e rilascia per un lancio lungo.',
      'Mantén fuego (5) y suelta para un balón largo.')),
    (('Tackling', 'Tacler', 'Angreifen', 'Contrasto', 'Entrada'),
     ('Without the ball, press B near the player on the ball to tackle.',
      'Sans le ballon, appuyez sur B près du porteur pour tacler.',
      'Ohne Ball drücke B nahe am Ballführer, um ihn anzugreifen.',
      'Senza palla, premi B vicino a chi ha la palla per il contrasto.',
      'Sin balón, pulsa B cerca del que lleva el balón para entrar.')),
    (('Switching', 'Changer', 'Wechseln', 'Cambio', 'Cambiar'),
     ('Without the ball, press fire (5) to control the player nearest to it.',
      'Sans le ballon, appuyez sur feu (5) pour prendre le joueur le plus proche.',
      'Ohne Ball drücke Feuer (5), um den Spieler am nächsten zum Ball zu steuern.',
      'Senza palla, premi fuoco (5) per controllare il giocatore più vicino.',
      'Sin balón, pulsa fuego (5) para controlar al jugador más cercano.')),
    (L_FREE_KICKS,
     ('Aim with the arrow keys, then hold B and let go to shoot.',
      'Visez avec les flèches, puis maintenez B et relâchez pour tirer.',
      'Ziele mit den Pfeiltasten, dann halte B und lass los zum Schuss.',
      'Mira con le frecce, poi tieni premuto B e rilascia per tirare.',
      'Apunta con las flechas, mantén B y suelta para tirar.')),
    (L_PENALTIES,
     ('Pick a corner with the arrow keys, then hold B and let go to shoot.',
      'Choisissez un côté avec les flèches, puis maintenez B et relâchez.',
      'Wähle eine Ecke mit den Pfeiltasten, dann halte B und lass los.',
      'Scegli un angolo con le frecce, poi tieni premuto B e rilascia.',
      'Elige una esquina con las flechas, mantén B y suelta para tirar.')),
]
L_HALF_TIME = ('Half time', 'Mi-temps', 'Halbzeit', 'Intervallo', 'Descanso')
L_EXTRA_TIME = ('Extra time', 'Prolongation', 'Verlängerung', 'Supplementari', 'Prórroga')
MENU3_TABLES = {
    T_ON_OFF: ON_OFF,
    # vars[1]: 0 paused; at the end of a period 1 half time, 2 extra time next, 3 extra time
    # half time, 4 penalties next.
    T_PAUSE_TITLES: [('Paused', 'Pause', 'Pause', 'Pausa', 'Pausa'), L_HALF_TIME, L_EXTRA_TIME, L_HALF_TIME,
                     L_PENALTIES],
    # drawRoundMessage: 0-3 restarts, 4-6 kick-offs, 7 between the team names, 8 half time,
    # 9-11 won, drawn, lost, 12-13 cards, 14 penalties next, 15 own goal, 16 the goal banner
    # (decoded at load), 17 penalty, 18 half time of extra time.
    T_MESSAGES: [('Throw-in', 'Touche', 'Einwurf', 'Rimessa', 'Saque de banda'),
                 ('Corner', 'Corner', 'Ecke', "Calcio d'angolo", 'Córner'),
                 ('Goal kick', 'Six mètres', 'Abstoß', 'Rinvio', 'Saque de puerta'),
                 ('Free kick', 'Coup franc', 'Freistoß', 'Punizione', 'Tiro libre'),
                 ('Kick-off', "Coup d'envoi", 'Anstoß', "Calcio d'inizio", 'Saque inicial'),
                 ('Second half', 'Seconde période', 'Zweite Halbzeit', 'Secondo tempo', 'Segunda parte'),
                 L_EXTRA_TIME, 'vs', L_HALF_TIME,
                 ('You win', 'Victoire', 'Sieg', 'Vittoria', 'Victoria'),
                 ('Draw', 'Match nul', 'Unentschieden', 'Pareggio', 'Empate'),
                 ('You lose', 'Défaite', 'Niederlage', 'Sconfitta', 'Derrota'),
                 ('Yellow card', 'Carton jaune', 'Gelbe Karte', 'Cartellino giallo', 'Tarjeta amarilla'),
                 ('Red card', 'Carton rouge', 'Rote Karte', 'Cartellino rosso', 'Tarjeta roja'),
                 L_PENALTIES,
                 ('Own goal', 'But contre son camp', 'Eigentor', 'Autogol', 'Gol en propia'),
                 ('GOAL!', 'BUT !', 'TOR!', 'GOL!', '¡GOL!'),
                 ('Penalty', 'Penalty', 'Elfmeter', 'Rigore', 'Penalti'),
                 L_HALF_TIME],
    # Entry 0: the box at the bottom right during play, over the right soft key.
    T_BOX: [('Pause', 'Pause', 'Pause', 'Pausa', 'Pausa')],
    T_POSITION_NAMES: POSITIONS,
    T_TUTORIAL_END: [tuple(lines(t) for t in (
        'Well done! The tutorial is over.', 'Bravo ! Le tutoriel est terminé.', 'Gut gemacht! Die Anleitung ist zu Ende.',
        'Bravo! Il tutorial è finito.', '¡Bien hecho! El tutorial ha terminado.'))],
    T_LESSONS: [tuple(lines(t) for t in text) for title, text in LESSONS],
    T_LESSON_TITLES: [title for title, text in LESSONS],
}


def menu3():
    # GameCanvas draws the match texts in styles 0 and 1.
    p = Pack(3, 0, styles=2)
    common(p)
    p.tables.update(MENU3_TABLES)

    def pause(number, entries):
        # Pause (scene 7) and end of a period (scene 13), over the match, titled by vars[1].
        # Item 1 switches the sound and item 4 sets the music option, on select.
        back = act(BACK, CALL, 0)
        n = 2 + len(entries)
        column = [value_row(p, 8, 30, L_SOUND, T_ON_OFF, 0, 1, [back], [act(SELECT, INC, 0)], **wrap(0, n)),
                  value_row(p, 8, 46, L_MUSIC, T_ON_OFF, 2, 4, [back], [act(SELECT, INC, 2)], **wrap(1, n))]
        column += [item(p.menuitem, 8, 70 + 16 * i, [(p.item_text, ENTRY, p.say(text))],
                        actions=[act(SELECT, CALL, arg), back], **wrap(2 + i, n))
                   for i, (text, arg) in enumerate(entries)]
        p.page(number, box(0, 0, 176, 208, [use(p.title, 0, 0, [(p.title_text, TABLE, T_PAUSE_TITLES),
                                                                 (p.title_text, ENTRY, Reg(1))]),
                                            box(4, 24, 168, 130, [], p.panel)] + column),
               binds=[bind(0, 0, 2), bind(1, 1), bind(2, 16, 2)])
    # Page 0 in game modes 1 and 2, page 5 in the others. onItemAction(3, n): 0 back to the
    # match, 1 quit to menu 1, 2 tactics (menu 1 page 26), 3 team (menu 1 page 4).
    pause(0, [(L_CONTINUE, 0), (L_TEAM, 3), (('Tactics', 'Tactique', 'Taktik', 'Tattica', 'Táctica'), 2),
              (L_QUIT_MATCH, 1)])
    pause(5, [(L_CONTINUE, 0), (L_QUIT_MATCH, 1)])

    # Page 4: statistics after a period (scene 14): updateStatsTable puts the two side labels in
    # table 255 and the pairs in regs 100..109 before each paint.
    stats = [(('Possession', 'Possession', 'Ballbesitz', 'Possesso', 'Posesión'), '{r100}%', '{r101}%'),
             (('Goals', 'Buts', 'Tore', 'Gol', 'Goles'), '{r102}', '{r103}'),
             (('Shots', 'Tirs', 'Schüsse', 'Tiri', 'Tiros'), '{r104}', '{r105}'),
             (('On target', 'Cadrés', 'Aufs Tor', 'In porta', 'A puerta'), '{r106}', '{r107}'),
             (('Fouls', 'Fautes', 'Fouls', 'Falli', 'Faltas'), '{r108}', '{r109}')]
    rows = [leaf(104, 34, 30, 15, p.text(0, GREEN, T_NAMES), ALIGN_CENTRE),
            leaf(140, 34, 30, 15, p.text(1, GREEN, T_NAMES), ALIGN_CENTRE)]
    for i, (text, home, away) in enumerate(stats):
        rows += [label(p, 10, 52 + 16 * i, 94, text), label(p, 104, 52 + 16 * i, 30, home, align=ALIGN_CENTRE),
                 label(p, 140, 52 + 16 * i, 30, away, align=ALIGN_CENTRE)]
    title = use(p.title, 0, 0, [(p.title_text, ENTRY, p.say(('Statistics', 'Statistiques', 'Statistik', 'Statistiche',
                                                             'Estadísticas')))])
    p.page(4, box(0, 0, 176, 208, [title, box(4, 30, 168, 110, [], p.panel)] + rows), right=T_BLANK)

    # Tutorial panels over the lesson, without soft keys. Page 2: text vars[3] of table vars[2]
    # (21 for the lessons, 20 at the end); up and down page a long text. Page 3: number
    # (regs[200]) and title (vars[200]) of the lesson.
    lesson = p.element([8, 1, 0, 0, T_LESSONS, 0, 0, YELLOW, 0] + rgb(0xFFFFFE) + [0], share=False)
    p.page(2, box(4, 112, 168, 76, [use(p.template(leaf(4, 3, 160, 70, lesson)), 0, 0,
                                        [(lesson, TABLE, Reg(2)), (lesson, ENTRY, Reg(3))])], p.panel),
           left=T_BLANK, right=T_BLANK, softbar=False, binds=[bind(2, 2), bind(3, 3)])
    p.page(3, box(16, 60, 144, 40, [
        label(p, 0, 4, 144, ('Lesson {r200}', 'Leçon {r200}', 'Lektion {r200}', 'Lezione {r200}', 'Lección {r200}'),
              GREEN, ALIGN_CENTRE),
        named(p, 0, 20, 144, T_LESSON_TITLES, 0)], p.panel),
        left=T_BLANK, right=T_BLANK, softbar=False, binds=[bind(0, 200)])
    return p


with open(os.path.join(OUT, FONT[1:]), 'w') as f:
    f.write('Stand-in for the frame table of the menu text style: MenuScreen.drawText draws only when the\n'
            'style names a group with such a table; the text itself is drawn with the MIDP system font.\n')
for pack in (menu1(), menu2(), menu3()):
    pack.write()
