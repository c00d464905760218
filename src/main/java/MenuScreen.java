/*
 * Runs data-driven menu screens: it loads a per-menu binary pack and a per-language text file,
 * then reads page records to draw nested UI elements and to run key-driven scripts that change
 * registers and move between pages. setup loads in ordered stages. paint walks the current page's
 * command tree through runCommands, and handleInput runs the focused item's script through
 * runScript. Each page binds its registers (regs) to persistent values (vars) through syncVars,
 * and vars are stored as one record per menu in the record store. Menu 1 hooks read team data for
 * team lists, kits, formations, fixtures and simulated league rounds, and startMatch hands the
 * chosen teams to GameCanvas. All state is static and shared, so setup stage 0 must run before the
 * other calls, and release clears it.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Random;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;

final class MenuScreen {
	/**
	 * When not -1, a request from menu 1 for page 1 goes to page 2 instead, after
	 * GameCanvas.resetSession, and this value is stored in vars[176].
	 */
	public static byte moreGamesMode;
	public static String moreGamesUrl;
	private static GameCanvas canvas;
	private static Random random;
	/**
	 * Index into the five two-letter suffixes in loadTexts. It stays -1 until loadTexts has read
	 * the stored language from record store menu30.
	 */
	public static int language = -1;
	/**
	 * A language chosen on menu 2 that has not yet been applied. When menu 1 changes page,
	 * changePage copies it into language and vars[2] and then sets it back to -1.
	 */
	public static int pendingLanguage = -1;
	/**
	 * paint draws only while this is above zero, and it decrements the value on each call.
	 * handleInput sets it to 1 after any key, and setup's last stage sets it to 10.
	 */
	public static int animTicks;
	public static int menuId;
	/**
	 * Reused for each resource name read from the pack's image list. palettePath holds the second
	 * name of an image group.
	 */
	private static StringBuffer pathBuffer;
	private static StringBuffer palettePath;
	/**
	 * The whole /menuNN.bin pack. Its header holds little-endian u16 offsets at fixed byte
	 * positions, which setup and changePage read.
	 */
	private static byte[] packData;
	private static byte[] textData;
	/**
	 * Cursor for the readPtr* helpers, used for the image list, page trees and patches. recordPos
	 * is a separate cursor for the read* helpers, used by changePage and runScript.
	 */
	private static int readPos;
	private static int recordPos;
	/**
	 * Offset of the template table. The element block lies between dataStart and dataEnd, and
	 * dataEnd is also where the 6-byte style records that drawText reads begin.
	 */
	private static int tableBase;
	private static int dataStart;
	private static int dataEnd;
	/**
	 * Offset of the current page record, or -1 when the page number is past the page table.
	 */
	private static int pagePos;
	/**
	 * Offset in textData of the u16 offset table with one entry per text table.
	 */
	private static int headerSize;
	/**
	 * Working copy of the element block. It starts with one u16 offset per element index. Patches
	 * rewrite bytes in it, and copyDataBlock restores the pack's values.
	 */
	private static byte[] scratchBuffer;
	/**
	 * Output of decodeText. Its size comes from bytes 6 and 7 of the text file.
	 */
	public static byte[] textScratch;
	public static Graphics graphics;
	public static int imageCount;
	/**
	 * Indexed [group][variant]. In menu 1, openMenu replaces group 0 with two slots for the tinted
	 * shirt images.
	 */
	private static Image[][] images;
	/**
	 * Per image group, frame rectangles of rectStride bytes each, starting with width, height, x
	 * and y.
	 */
	private static byte[][] frameRects;
	private static byte[] rectStride;
	/**
	 * ASCII digits written by formatInt. They have no terminator, and formatInt returns their
	 * count.
	 */
	private static byte[] numberBuffer;
	/**
	 * Two text tables built at run time in the same count/length/bytes layout as textData.
	 * decodeText reads index 0 as table 255 and index 1 as table 254.
	 */
	public static byte[][] textBuffers;
	/**
	 * One entry per wrapped line: the low 16 bits count the characters the line consumes, and bit
	 * 16 is set when a backslash ended it.
	 */
	private static int[] lineLengths;
	private static int lineCount;
	/**
	 * First wrapped line shown. linesPerPage is set by wrapText and reset to -1 on each page
	 * change.
	 */
	private static int scrollPos;
	private static int linesPerPage;
	/**
	 * 256 values saved as one record per menu. regs holds 256 per-page registers that changePage
	 * clears before loading the page's bindings.
	 */
	public static int[] vars;
	public static int[] regs;
	/**
	 * Set per register from the page bindings: bits 0..5 give the value range, bit 6 binds the
	 * register to a vars slot, and bit 7 makes increments and decrements wrap.
	 */
	private static byte[] regFlags;
	/**
	 * Order number, counted through the page's command tree, of the selected selectable item.
	 */
	private static int focusedItem;
	/**
	 * Byte 6 of the page record. When it is zero, every selectable item counts as focused, and
	 * vertical keys move the second scroll track instead of the cursor.
	 */
	private static int hasCursor;
	/**
	 * True while runCommands draws the focused item's template, so alternate elements and the
	 * template's own patches take effect.
	 */
	private static boolean inFocusedItem;
	/**
	 * readPos of the focused item's 4-byte script header, or -1. runScript only runs when it is
	 * above zero.
	 */
	private static int scriptStart;
	private static int previousPage;
	public static int currentPage;
	/**
	 * Two five-int scroll tracks: [0] index, [1] current offset, [2] highest index or -1, [3] a
	 * u16 from the page record, [4] offset table position. Track 0 (0..4) shifts x. Track 1 (5..9)
	 * shifts y, and [8] is its visible height.
	 */
	private static int[] tracks = new int[10];
	/**
	 * rect[0..3] is the current node's box, and rect[4..7] is the box of the last container copied
	 * there, which adjustPosition uses.
	 */
	private static int[] nodeRect = new int[8];
	public static Font font;
	/**
	 * Characters of the text most recently wrapped by wrapText, which drawCharLines draws.
	 */
	private static char[] charBuffer;
	public static boolean aboutShown;
	public static String[] aboutTexts;
	/**
	 * Byte 0 gives the number of u16 league offsets that follow at 1+2*league. A 4-byte-per-entry
	 * palette follows that table. A league record is a team count byte and one u16 offset per
	 * team. A team record has the name in bytes 0..18, kit bytes from 19, nibble fields at 27 and
	 * 28, a rating at 29, and player records from 30.
	 */
	private static byte[] teamData;
	/**
	 * Home and away team of each match in the current round, up to 11 pairs.
	 */
	private static byte[][] fixtures;
	private static byte[] shirtImage;
	/**
	 * Five RGB values per side, set by chooseKits, used to tint the shirt image and passed to the
	 * match.
	 */
	private static int[][] teamColors;
	/**
	 * Eleven 16.16 pairs filled by GameCanvas.computeFormation. [0] is read against a height of 96
	 * and [1] against a width of 160.
	 */
	private static int[][] formationSpots;
	/**
	 * Set when the pause menu opens the lineup or takers pages. It enables the substitution rules
	 * and playerFlags display.
	 */
	public static boolean editingPausedMatch;
	/**
	 * -1 until known, otherwise 0 or 1. closeMenu stores it, and openMenu applies it, so the
	 * choice carries between menus 1 and 3.
	 */
	private static byte soundSetting;
	private static byte musicSetting;
	private static int[] version;
	/**
	 * One byte per lineup slot. Bits 0..1 are shown in regs[61+i] while editing a paused match,
	 * and bit 2 marks a player taken off.
	 */
	public static byte[] playerFlags;
	/**
	 * Substitutions made during the paused match. A swap is allowed only while this is at most 2,
	 * so three in all.
	 */
	private static int substitutions;
	static int[][] formationZones;
	public static byte[][] formationPositions;
	private static byte[] statBits;
	private static int[] statMax;
	private static int[] statMin;
	private static byte[] matchLengths;
	private static int[] scenarios;
	private static byte[][] schemeMasks;
	private static byte[] colorOrder;
	static {
		byte[] t0 = new byte[] {
			65, 24, 65, 30, 65, 18, 65, 12, 65, 6, 0, 0, -58, 0, -57, 0, 69, 24, 69, 30, 69, 18, 69, 6, 73, 24,
			73, 30, 73, 18, 73, 6, 0, 0, -47, 0, 79, 24, 79, 30, 79, 18, 79, 12, 79, 6, 0, 0, 0, 0, 85, 24, 85, 30,
			85, 18, 85, 6, 0, 0, 0, 0, -33, 0,
		};
		font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
		MenuScreen.aboutShown = false;
		MenuScreen.aboutTexts = new String[] {
			"游戏名称",
			"FIFA 2007",
			"容量",
			"177K",
			"版本号",
			"1.0.0",
			"发行商:示例发行",
			"提供商",
			"示例开发",
			"客服电话",
			"000-00000000",
			"客服信箱",
			"service.publisher",
			"@mail.example",
			"网址",
			"www.publisher.example",
		};
		MenuScreen.soundSetting = -1;
		MenuScreen.musicSetting = -1;
		MenuScreen.version = new int[] { 0, 0, 0 };
		MenuScreen.formationZones = new int[][] {
			{ 14993039, 9752252, 10273500, 13279900, 11382189 },
			{ 1, 4, 4, 2, 9 },
			{ 1, 4, 5, 1, 9 },
			{ 1, 5, 4, 1, 9 },
			{ 1, 3, 4, 3, 9 },
			{ 1, 3, 5, 2, 9 },
			{ 1, 4, 3, 3, 9 },
			{ 1, 4, 5, 1, 9 },
			{ 1, 4, 5, 1, 9 },
			{ 1, 4, 4, 2, 9 },
			{ 1, 5, 3, 2, 9 },
		};
		MenuScreen.formationPositions = new byte[][] {
			{ 0, 1, 2, 4, 5, 6, 7, 9, 10, 14, 16 },
			{ 0, 1, 2, 4, 5, 6, 7, 8, 9, 10, 15 },
			{ 0, 1, 2, 3, 4, 5, 6, 7, 9, 10, 15 },
			{ 0, 2, 3, 4, 6, 7, 9, 10, 14, 15, 16 },
			{ 0, 2, 3, 4, 6, 7, 8, 9, 10, 14, 16 },
			{ 0, 1, 2, 4, 5, 7, 8, 9, 14, 15, 16 },
			{ 0, 1, 2, 4, 5, 7, 9, 11, 12, 13, 15 },
			{ 0, 1, 2, 4, 5, 7, 8, 9, 11, 13, 15 },
			{ 0, 1, 2, 4, 5, 7, 8, 9, 12, 14, 16 },
			{ 0, 1, 2, 3, 4, 5, 7, 9, 12, 14, 16 },
		};
		// Field widths of the ten packed player stats. They sum to 30, and loadPlayers takes
		// stats[10] from the two bits above them.
		MenuScreen.statBits = new byte[] { 4, 3, 2, 2, 1, 6, 3, 3, 3, 3 };
		MenuScreen.statMax = new int[] { 255, 255, 255, 40, 50, 210, 40, 255, 255, 100 };
		MenuScreen.statMin = new int[] { 50, 50, 50, 50, 50, 60, 50, 50, 50, 50 };
		// Indexed by vars[3] into GameCanvas.matchMinutes.
		MenuScreen.matchLengths = new byte[] { 3, 5, 7 };
		MenuScreen.scenarios = new int[] {
			0, 8, 0, 18, 27, 0, 2, 0, 1, 0, 4, 48, 80, 3, 4, 0, 0, 22, 0, 1, 1, 0, 1, 1, 48, 162, 3, 7, 3, 15,
			70, 0, 3, 2, 0, 0, 4, 48, 80, 4, 7, 3, 19, 6, 0, 1, 3, 1, 1, 1, 48, 162, 0, 8, 4, 11, 45, 0, 3, 4, 1, 1,
			4, 48, 80, 4, 7, 4, 12, 67, 0, 3, 5, 0, 0, 4, 48, 80, 2, 8, 4, 11, 60, 1, 3, 6, 0, 0, 4, 48, 80, 1, 9,
			1, 14, 51, 1, 2, 7, 1, 0, 4, 48, 80, -1
		};
		// One row per league (vars[169]) and one column per round (vars[163]). Bit k allows
		// colorOrder[k] as the match color scheme.
		MenuScreen.schemeMasks = new byte[][] {
			{ 6, 6, 6, 6, 6, 15, 15, 15, 15, 15, 13, 13, 13, 13, 13, 29, 29, 29, 29, 29, 13, 13, 13, 13, 13,
				15, 15, 15, 6, 6, 6 },
			{ 6, 6, 6, 6, 6, 6, 6, 6, 15, 15, 15, 15, 15, 13, 13, 13, 13, 13, 13, 13, 15, 15, 15, 15, 15, 15, 6, 6,
				6, 6, 6 },
			{ 6, 6, 6, 6, 6, 6, 6, 6, 15, 15, 15, 15, 15, 13, 13, 13, 13, 13, 13, 13, 15, 15, 15, 15, 15, 15, 6, 6,
				6, 6, 6 },
			{ 6, 6, 6, 6, 6, 6, 6, 6, 6, 15, 15, 15, 15, 13, 13, 13, 13, 13, 13, 13, 15, 15, 15, 15, 6, 6, 6, 6, 6,
				6, 6 },
			{ 6, 6, 6, 6, 6, 6, 6, 6, 6, 6, 6, 15, 15, 15, 15, 15, 15, 15, 15, 16, 15, 15, 15, 15, 6, 6, 6, 6, 6, 6,
				6 },
			{ 31, 31, 31, 31, 31, 31, 31, 31, 31, 31, 31, 31, 31, 31, 31, 31, 31, 31, 31, 31, 31, 31, 31, 31, 31, 31,
				31, 31, 31, 31, 31, 31 },
		};
		MenuScreen.colorOrder = new byte[] { 0, 4, 2, 1, 0, 3 };
	}
	/**
	 * Resets language so that the first loadTexts reads the saved language again.
	 */
	public MenuScreen(GameCanvas gameCanvas) {
		language = -1;
		pendingLanguage = -1;
		canvas = gameCanvas;
		random = new Random();
		pathBuffer = new StringBuffer(32);
		palettePath = new StringBuffer(32);
		playerFlags = new byte[20];
	}
	/**
	 * Loads /menuNN_xx.txb for the given menu and the current language, and sizes textScratch from
	 * its header. vars must already be allocated, since the first call reads and writes it.
	 */
	private static final boolean loadTexts(int menu) {
		if (MenuScreen.textData != null) {
			MenuScreen.textData = null;
			System.gc();
		}
		try {
			// On the first call, menuId is set to 30 for the moment so loadSettings opens store
			// menu30, whose vars[2] holds the language. If that store is missing, loadSettings
			// leaves vars as setup just allocated it, so the language becomes 0.
			if (MenuScreen.language < 0) {
				MenuScreen.menuId = 30;
				loadSettings();
				MenuScreen.pendingLanguage = MenuScreen.language = MenuScreen.vars[2];
				GameCanvas.menuStartPage = 0;
			}
		} catch (Exception e) {
			MenuScreen.language = 0;
			if (MenuScreen.pendingLanguage >= 0) {
				MenuScreen.language = MenuScreen.pendingLanguage;
			}
			e.printStackTrace();
		}
		// Restores the requested menu after the temporary 30.
		MenuScreen.menuId = menu;
		if (MenuScreen.pendingLanguage >= 0 && MenuScreen.menuId == 1) {
			MenuScreen.vars[2] = MenuScreen.language = MenuScreen.pendingLanguage;
		}
		char[][] langSuffix = new char[][] {
			{ 'e', 'n' },
			{ 'f', 'r' },
			{ 'd', 'e' },
			{ 'i', 't' },
			{ 'e', 's' }
		};
		// Digits go at chars 5 and 6 and the suffix at 8 and 9. For menu 3 and language 2 the name
		// is /menu03_de.txb.
		MenuScreen.pathBuffer.setLength(0);
		MenuScreen.pathBuffer.insert(0, "/menu00_en.txb");
		MenuScreen.pathBuffer.setCharAt(5, (char)((MenuScreen.menuId / 10) + '0'));
		MenuScreen.pathBuffer.setCharAt(6, (char)((MenuScreen.menuId % 10) + '0'));
		MenuScreen.pathBuffer.setCharAt(8, langSuffix[MenuScreen.language][0]);
		MenuScreen.pathBuffer.setCharAt(9, langSuffix[MenuScreen.language][1]);
		MenuScreen.textData = readResource(MenuScreen.pathBuffer.toString());
		MenuScreen.headerSize = (MenuScreen.textData[2] & 255) + 2;
		MenuScreen.textScratch = new byte[(MenuScreen.textData[6] & 255) | (MenuScreen.textData[7] & 255) << 8];
		return true;
	}
	/**
	 * Loading runs in stages so the caller can show progress. Stage 0 opens the pack and allocates
	 * buffers, 1..imageCount each load one image group, and imageCount+1 finishes and enters page
	 * startPage. The image stages read their names in sequence from readPos, so they must run in order.
	 */
	public static final void setup(int menu, int stage, int startPage) {
		try {
			if (stage == 0) {
				MenuScreen.menuId = menu;
				MenuScreen.numberBuffer = new byte[128];
				MenuScreen.lineLengths = new int[200];
				MenuScreen.regs = new int[256];
				MenuScreen.vars = new int[256];
				MenuScreen.regFlags = new byte[256];
				MenuScreen.textBuffers = new byte[2][512];
				MenuScreen.pathBuffer.setLength(0);
				// Same digit scheme as the text file: menu 7 gives /menu07.bin.
				MenuScreen.pathBuffer.insert(0, "/menu00.bin");
				MenuScreen.pathBuffer.setCharAt(5, (char)((MenuScreen.menuId / 10) + '0'));
				MenuScreen.pathBuffer.setCharAt(6, (char)((MenuScreen.menuId % 10) + '0'));
				MenuScreen.packData = readResource(MenuScreen.pathBuffer.toString());
				if (!loadTexts(MenuScreen.menuId)) return;
				// Header bytes 12 and 13 point at the image list, which starts with the group
				// count.
				MenuScreen.readPos = (MenuScreen.packData[12] & 255) | (MenuScreen.packData[13] & 255) << 8;
				int count;
				MenuScreen.images = new Image[count = readPtrU8()][];
				MenuScreen.frameRects = new byte[count][];
				MenuScreen.rectStride = new byte[count];
				MenuScreen.imageCount = count;
				GameCanvas.loadTotal = count;
				System.gc();
			} else if (MenuScreen.imageCount > 0 && stage > 0 && stage < 1 + MenuScreen.imageCount) {
				int groupId;
				GameCanvas.loadProgress = groupId = stage - 1;
				int w = -1;
				int h = -1;
				// A group has three zero-terminated names: pixels, palette and frame rectangles.
				// An empty pixel name leaves the group without images.
				readString(MenuScreen.pathBuffer);
				readString(MenuScreen.palettePath);
				if (MenuScreen.pathBuffer.length() > 0) {
					if (MenuScreen.palettePath.length() > 0) {
						byte[] pixelData = readResource(MenuScreen.pathBuffer.toString());
						byte[] meta = readResource(MenuScreen.palettePath.toString());
						int frameSize = (meta[4] & 255) | (meta[5] & 255) << 8;
						// Eight header bytes precede the palettes, and each one makes one Image.
						// For example, a 72-byte file with frameSize 32 gives two variants.
						int frameCount = (meta.length - 8) / frameSize;
						MenuScreen.images[groupId] = new Image[frameCount];
						for (int i = 0; i < frameCount; i++) {
							MenuScreen.images[groupId][i] = MathUtil.applyPalette(pixelData, meta, pixelData.length, i);
						}
						System.gc();
					} else {
						MenuScreen.images[groupId] = new Image[1];
						MenuScreen.images[groupId][0] = Image.createImage(MenuScreen.pathBuffer.toString());
					}
					// The first image's size lets detectStride check which record size fits.
					w = MenuScreen.images[groupId][0].getWidth();
					h = MenuScreen.images[groupId][0].getHeight();
				}
				readString(MenuScreen.pathBuffer);
				if (MenuScreen.pathBuffer.length() > 0) {
					MenuScreen.frameRects[groupId] = readResource(MenuScreen.pathBuffer.toString());
					MenuScreen.rectStride[groupId] = (byte)detectStride(MenuScreen.frameRects[groupId], w, h);
				}
			} else if (MenuScreen.imageCount == 0 && stage == 1 || MenuScreen.imageCount > 0 && stage == 1 + MenuScreen.imageCount) {
				// Header bytes 8..9 minus 6..7 is the element block length that copyDataBlock
				// copies.
				MenuScreen.scratchBuffer = new byte[((MenuScreen.packData[8] & 255) | (MenuScreen.packData[9] & 255) << 8)
						- ((MenuScreen.packData[6] & 255) | (MenuScreen.packData[7] & 255) << 8)];
				for (int i = 0; i < 256; i++) {
					MenuScreen.vars[i] = 0;
				}
				// vars were just cleared, so openMenu starts from defaults before it
				// reads the store.
				openMenu(MenuScreen.menuId);
				if (startPage <= 0)
					startPage = MenuScreen.packData[16] & 255;
				changePage(startPage);
				// Outside career mode, menu 1 seeds both lineup ranges, vars[210..229] and
				// vars[10..29], from GameCanvas.savedLineup.
				if (!editingPausedMatch && menuId == 1) {
					for (int i = 0; i < 20; i++) {
						vars[210 + i] = GameCanvas.savedLineup[i];
						vars[10 + i] = vars[210 + i];
					}
				}
				MenuScreen.animTicks = 10;
				System.gc();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	/**
	 * When save is true, runs the menu's close hook first so its settings reach the record store
	 * while vars still exists. It then drops every loaded buffer and image.
	 */
	public static final void release(boolean save) {
		if (save) {
			try {
				closeMenu(MenuScreen.menuId);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		if (MenuScreen.images != null) {
			for (int i = 0; i < MenuScreen.images.length; i++) {
				if (MenuScreen.images[i] != null) {
					for (int j = 0; j < MenuScreen.images[i].length; j++) {
						MenuScreen.images[i][j] = null;
					}
				}
				MenuScreen.images[i] = null;
				if (MenuScreen.frameRects != null) MenuScreen.frameRects[i] = null;
			}
		}
		MenuScreen.images = null;
		MenuScreen.frameRects = null;
		MenuScreen.rectStride = null;
		MenuScreen.packData = null;
		MenuScreen.textData = null;
		MenuScreen.textScratch = null;
		MenuScreen.scratchBuffer = null;
		MenuScreen.numberBuffer = null;
		MenuScreen.lineLengths = null;
		MenuScreen.regs = null;
		MenuScreen.vars = null;
		MenuScreen.regFlags = null;
		MenuScreen.textBuffers = null;
		System.gc();
	}
	/**
	 * Remaps key bits, runs the focused item's script, and requests a redraw if any key was down.
	 */
	public static final void handleInput(int keys) {
		// Advances the shared generator on every input call.
		random.nextInt();
		// swap the 0x40 and 0x20 key bits
		if ((keys & 64) != 0) {
			keys = keys & -65 | 32;
		} else if ((keys & 32) != 0) {
			keys = keys & -33 | 64;
		}
		// Key 0x10 also counts as 0x40, so 0x10 becomes 0x50. onItemInput tests 80 (0x50) as its
		// select mask.
		if ((keys & 16) != 0) {
			keys |= 64;
		}
		runScript(keys);
		if (keys != 0) {
			animTicks = 1;
		}
	}
	/**
	 * Draws the current page while animTicks is above zero: the command tree first, then an
	 * optional bottom bar element, then two soft-key labels.
	 */
	public static final void paint(Graphics g) {
		try {
			graphics = g;
			if (MenuScreen.animTicks > 0) {
				MenuScreen.animTicks--;
				if (MenuScreen.pagePos >= 0) {
					// Page record: label style, label color, left and right label table numbers,
					// bar element (255 means none), margin, cursor flag, then three
					// length-prefixed blocks (bindings and the two tracks). The command tree
					// follows them.
					MenuScreen.readPos = MenuScreen.pagePos;
					int labelStyle = readPtrU8();
					int labelColor = readPtrU8();
					int leftLabel = readPtrU8();
					int rightLabel = readPtrU8();
					int barElement = readPtrU8();
					int margin = readPtrU8();
					readPtrU8();
					int skip1 = readPtrU8();
					MenuScreen.readPos += skip1;
					int skip2 = readPtrU8();
					MenuScreen.readPos += skip2;
					int skip3 = readPtrU8();
					MenuScreen.readPos += skip3;
					// Restores the element block so patches from the last paint or template do not
					// carry over.
					copyDataBlock();
					runCommands(0, 0, 0, 0);
					if (barElement != 255) {
						copyDataBlock();
						int element;
						// The bar element's offset comes from the scratch table. It is drawn full
						// width at the bottom, using its own measured height.
						int bh = measureHeightOf(element = (scratchBuffer[(barElement << 1) + 0] & 255) | (scratchBuffer[(barElement << 1) + 1] & 255) << 8);
						drawElement(element, true, 0, 208 - bh, 176, bh, 0);
					}
					graphics.setClip(0, 0, 176, 208);
					int labelLength = decodeText(MenuScreen.textScratch, 0, rightLabel, 0);
					// The right label is anchored at the bottom right and the left one at the bottom
					// left, on the last line of the 176x208 screen.
					drawText(176 - (margin & 15), 207, labelStyle, MenuScreen.textScratch, 0, labelLength, labelColor, 255, Graphics.RIGHT | Graphics.BOTTOM);
					labelLength = decodeText(MenuScreen.textScratch, 0, leftLabel, 0);
					drawText(margin & 15, 207, labelStyle, MenuScreen.textScratch, 0, labelLength, labelColor, 255, Graphics.LEFT | Graphics.BOTTOM);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	/**
	 * Reads the named resource one byte at a time into a new array. It returns null if anything
	 * fails.
	 */
	private static final byte[] readResource(String name) {
		byte[] result = null;
		try {
			InputStream is = GameCanvas.midlet.getClass().getResourceAsStream(name);
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			for (int i = is.read(); i >= 0; i = is.read()) {
				baos.write(i);
			}
			result = baos.toByteArray();
			is.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}
	private static final String readString(StringBuffer out) {
		out.setLength(0);
		int len = 0;
		for (char ch = (char)MenuScreen.readPtrU8(); ch != 0; ch = (char)MenuScreen.readPtrU8()) {
			out.insert(len, ch);
			len++;
		}
		return out.toString();
	}
	/**
	 * Picks 4 or 6 bytes per frame rectangle. Only a length divisible by 12 is ambiguous. In that
	 * case 4 is chosen when every 4-byte record has a positive size and fits inside the w by h
	 * image. For example, 24 bytes holding six rectangles that fit gives 4.
	 */
	private static final int detectStride(byte[] data, int w, int h) {
		int length = data.length;
		int count4 = length / 4;
		int count6 = length / 6;
		if (count4 * 4 == length && count6 * 6 == length) {
			int rectsFit = 1;
			for (int i = 0; i < data.length / 4; i++) {
				int rectW = data[i * 4 + 0] & 255;
				int rectH = data[i * 4 + 1] & 255;
				int rectX = data[i * 4 + 2] & 255;
				int rectY = data[i * 4 + 3] & 255;
				if (rectW <= 0 || rectH <= 0 || rectX + rectW > w || rectY + rectH > h) {
					rectsFit = 0;
					break;
				}
			}
			if (rectsFit != 0) {
				return 4;
			}
			return 6;
		} else if (count4 * 4 == length) {
			return 4;
		} else if (count6 * 6 == length) {
			return 6;
		} else {
			return 4;
		}
	}
	/**
	 * The read* helpers read little-endian values at recordPos and advance it.
	 */
	private static final int readU8() {
		int r = MenuScreen.packData[MenuScreen.recordPos] & 255;
		MenuScreen.recordPos++;
		return r;
	}
	private static final int readU16() {
		int r = (MenuScreen.packData[MenuScreen.recordPos + 0] & 255) | (MenuScreen.packData[MenuScreen.recordPos + 1] & 255) << 8;
		MenuScreen.recordPos += 2;
		return r;
	}
	private static final int readU32() {
		int r = (MenuScreen.packData[MenuScreen.recordPos + 0] & 255) | (MenuScreen.packData[MenuScreen.recordPos + 1] & 255) << 8 | (MenuScreen.packData[MenuScreen.recordPos + 2] & 255) << 16 | (MenuScreen.packData[MenuScreen.recordPos + 3] & 255) << 24;
		MenuScreen.recordPos += 4;
		return r;
	}
	/**
	 * The readPtr* helpers do the same at readPos.
	 */
	private static final int readPtrU8() {
		int r = MenuScreen.packData[MenuScreen.readPos] & 255;
		MenuScreen.readPos++;
		return r;
	}
	private static final int readPtrU16() {
		int r = (MenuScreen.packData[MenuScreen.readPos + 0] & 255) | (MenuScreen.packData[MenuScreen.readPos + 1] & 255) << 8;
		MenuScreen.readPos += 2;
		return r;
	}
	private static final int readPtrU32() {
		int r = (MenuScreen.packData[MenuScreen.readPos + 0] & 255) | (MenuScreen.packData[MenuScreen.readPos + 1] & 255) << 8 | (MenuScreen.packData[MenuScreen.readPos + 2] & 255) << 16 | (MenuScreen.packData[MenuScreen.readPos + 3] & 255) << 24;
		MenuScreen.readPos += 4;
		return r;
	}
	private static final int imageWidth(int group) {
		return MenuScreen.images[group][0].getWidth();
	}
	private static final int imageHeight(int group) {
		return MenuScreen.images[group][0].getHeight();
	}
	private static final void drawImageAt(int x, int y, int group, int f, int anchor) {
		MenuScreen.graphics.drawImage(MenuScreen.images[group][f], x, y, Graphics.TOP | anchor);
	}
	/**
	 * Byte 0 of the frame's record is its width and byte 1 its height.
	 */
	private static final int frameWidth(int group, int f) {
		return MenuScreen.frameRects[group][MenuScreen.rectStride[group] * f + 0] & 255;
	}
	private static final int frameHeight(int group, int f) {
		return MenuScreen.frameRects[group][MenuScreen.rectStride[group] * f + 1] & 255;
	}
	/**
	 * Draws the frame's source rectangle (x and y from bytes 2 and 3) from the chosen palette
	 * variant. With HCENTER, x is moved left by half the frame width.
	 */
	private static final void drawFrame(int x, int y, int group, int f, int variant, int anchor) {
		byte[] data = MenuScreen.frameRects[group];
		int off = MenuScreen.rectStride[group] * f;
		if (anchor == Graphics.HCENTER) {
			x -= (data[off + 0] & 255) / 2;
		}
		GameCanvas.drawImageClipped(MenuScreen.graphics, MenuScreen.images[group][variant], data[off + 2] & 255, data[off + 3] & 255, data[off + 0] & 255, data[off + 1] & 255, 0, x, y, 0);
	}
	/**
	 * Copies entry idx of a text table into out, expanding placeholders, and returns the number of
	 * bytes written.
	 */
	public static final int decodeText(byte[] out, int outOff, int table, int idx) {
		byte[] in;
		int pos;
		if (table >= 254) {
			in = MenuScreen.textBuffers[1 - (table - 254)];
			pos = 0;
		} else {
			in = MenuScreen.textData;
			pos = (MenuScreen.textData[MenuScreen.headerSize + table * 2 + 0] & 255) | (MenuScreen.textData[MenuScreen.headerSize + table * 2 + 1] & 255) << 8;
		}
		int outLen = 0;
		// A table is a count byte followed by entries of a u16 length and that many bytes. Entries
		// before idx are skipped by their length. If idx is past the count, nothing is written and
		// 0 is returned.
		int count = in[pos] & 255;
		pos++;
		int entry = 0;
		while (entry < count) {
			int textLen = (in[pos + 0] & 255) | (in[pos + 1] & 255) << 8;
			pos += 2;
			if (entry != idx) {
				pos += textLen;
				entry++;
				continue;
			}
			int n = 0;
			while (n < textLen) {
				// '{' starts a placeholder: type byte, then 1-based argument
				if (in[pos] == 123) {
					// The placeholder is three bytes. Type 1 inserts regs[arg] through formatInt
					// with up to 4 digits, so regs[2] = 7 gives "7". Any other type inserts entry
					// arg of textBuffers[0]. A stored argument of 0 becomes 255.
					int arg = (in[pos + 2] - 1) & 255;
					int written;
					if (in[pos + 1] == 1) {
						written = formatInt(MenuScreen.regs[arg], 4, 0);
						for (int k = 0; k < written; k++) {
							out[outOff++] = MenuScreen.numberBuffer[k];
						}
					} else {
						written = decodeText(out, outOff, 255, arg);
						outOff += written;
					}
					outLen += written;
					pos += 2;
					n += 2;
				} else {
					out[outOff++] = in[pos];
					outLen++;
				}
				n++;
				pos++;
			}
			// The zero terminator is written but not counted in the returned length.
			out[outOff] = 0;
			break;
		}
		return outLen;
	}
	/**
	 * Prefixes the bytes up to the first zero (or maxLen) with a big-endian length, so
	 * DataInputStream.readUTF decodes them as modified UTF-8. It returns null if decoding fails.
	 */
	private static final String readUtf(byte[] data, int off, int maxLen) {
		int len = 0;
		while (len < maxLen && data[off + len] != 0) {
			len++;
		}
		byte[] wrapped = new byte[len + 2];
		System.arraycopy(data, off, wrapped, 2, len);
		wrapped[0] = (byte)(len >> 8 & 255);
		wrapped[1] = (byte)(len & 255);
		ByteArrayInputStream bais = new ByteArrayInputStream(wrapped);
		DataInputStream dis = new DataInputStream(bais);
		try {
			return dis.readUTF();
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
	}
	/**
	 * Measures with the shared font. lang is not used, and any exception gives a width of 0.
	 */
	public static final int measureWidth(int lang, char[] buf, int off, int len) {
		try {
			return font.stringWidth(new String(buf, off, len));
		} catch (Exception e) {
			return 0;
		}
	}
	/**
	 * Sets the shared graphics first because drawText draws through that field.
	 */
	public static final void drawTextBytes(Graphics g, int x, int y, int style, byte[] buf, int off, int len, int color, int dir, int flags) {
		MenuScreen.graphics = g;
		drawText(x, y, style, buf, off, len, color, dir, flags);
	}
	/**
	 * Draws UTF-8 text from buf with one of four color indices, anchored left, right or centered
	 * and top or bottom.
	 */
	private static final void drawText(int x, int y, int style, byte[] buf, int off, int len, int color, int dir, int flags) {
		int cr;
		// Style records are 6 bytes after dataEnd. Byte 5 equal to 255 forces color index 0.
		if ((MenuScreen.packData[MenuScreen.dataEnd + style * 6 + 5] & 255) != 255) {
			cr = color;
		} else {
			cr = 0;
		}
		// Style byte 0 is an image group. The text is drawn only when that group has frame
		// rectangles.
		byte[] data = MenuScreen.frameRects[MenuScreen.packData[MenuScreen.dataEnd + style * 6 + 0] & 255];
		if (data != null) {
			int anchor;
			if ((flags & Graphics.RIGHT) != 0) {
				anchor = Graphics.RIGHT;
			} else if ((flags & Graphics.HCENTER) != 0) {
				anchor = Graphics.HCENTER;
			} else {
				anchor = Graphics.LEFT;
			}
			int anchor2;
			if ((flags & Graphics.BOTTOM) != 0) {
				anchor2 = anchor | Graphics.BOTTOM;
			} else {
				anchor2 = anchor | Graphics.TOP;
			}
			graphics.setClip(0, 0, 176, 208);
			// Indices 0, 1 and 2 select fixed RGB colors. Index 3 and any other value draw in 0.
			if (cr == 0) {
				graphics.setColor(16711680);
			} else if (cr == 3) {
				graphics.setColor(0);
			} else if (cr == 1) {
				graphics.setColor(16776960);
			} else if (cr == 2) {
				graphics.setColor(65280);
			} else {
				graphics.setColor(0);
			}
			String txt = null;
			try {
				txt = readUtf(buf, off, len);
			} catch (Exception e) {
				e.printStackTrace();
			}
			graphics.drawString(txt, x, y + 1, anchor2);
		}
	}
	/**
	 * Same anchor and color rules as drawText, but for a char array that is already decoded.
	 */
	private static final void drawChars(int x, int y, int style, char[] buf, int off, int len, int color, int dir, int flags) {
		int anchor;
		if ((flags & Graphics.RIGHT) != 0) {
			anchor = Graphics.RIGHT;
		} else if ((flags & Graphics.HCENTER) != 0) {
			anchor = Graphics.HCENTER;
		} else {
			anchor = Graphics.LEFT;
		}
		int anchor2;
		if ((flags & Graphics.BOTTOM) != 0) {
			anchor2 = anchor | Graphics.BOTTOM;
		} else {
			anchor2 = anchor | Graphics.TOP;
		}
		graphics.setClip(0, 0, 176, 208);
		if (color == 0) {
			graphics.setColor(16711680);
		} else if (color == 3) {
			graphics.setColor(0);
		} else if (color == 1) {
			graphics.setColor(16776960);
		} else if (color == 2) {
			graphics.setColor(65280);
		} else {
			graphics.setColor(0);
		}
		graphics.drawString(new String(buf, off, len), x, y + 1, anchor2);
	}
	/**
	 * Splits the decoded text into lines no wider than maxWidth, fills lineLengths and lineCount,
	 * sets linesPerPage from targetHeight, and returns the total height. For example, a target of
	 * 40 with 13-pixel lines gives 3 lines per page.
	 */
	private static final int wrapText(int lang, byte[] buf, int off, int len, int maxWidth, int targetHeight) {
		int lineHeight = font.getHeight();
		linesPerPage = targetHeight / lineHeight;
		int lineStart = 0;
		int line = 0;
		int pos = 0;
		boolean hasBreak = false;
		String txt = null;
		try {
			txt = readUtf(buf, off, len);
		} catch (Exception e) {
		}
		charBuffer = txt.toCharArray();
		int totalLen = charBuffer.length;
		for (; pos < totalLen; pos++) {
			char c;
			// '\' forces a line break
			if ((c = charBuffer[pos]) == '\\') {
				hasBreak = true;
			} else {
				// Measures from the line start through the current character, so the width
				// includes it.
				int width = measureWidth(lang, charBuffer, lineStart, pos - lineStart + 1);
				if (pos == totalLen - 1) {
					if (width >= maxWidth) {
						hasBreak = true;
					}
				} else if (width >= maxWidth) {
					hasBreak = true;
				}
			}
			// On overflow the line ends before the current character, which then starts the next
			// line.
			if (hasBreak) {
				lineLengths[line] = pos - lineStart;
				lineStart = pos;
				if (c == '\\') {
					lineLengths[line]++;
					lineStart++;
					lineLengths[line] |= 65536;
				}
				line++;
				hasBreak = false;
			}
		}
		if (totalLen - lineStart > 0) {
			lineLengths[line] = totalLen - lineStart;
			line++;
		}
		lineCount = line;
		return line * lineHeight;
	}
	/**
	 * Sums unsigned byte 1 and signed byte 4 of the slot's 6-byte record after dataEnd.
	 */
	public static final int playerRating(int slot) {
		return (MenuScreen.packData[MenuScreen.dataEnd + slot * 6 + 1] & 255) +
				MenuScreen.packData[MenuScreen.dataEnd + slot * 6 + 4];
	}

	/**
	 * Draws only lines lineOffset through lineOffset+linesPerPage-1, one font height apart. It
	 * still advances off past every line so later lines start at the right character.
	 */
	private static final void drawCharLines(int lineOffset, int x, int y, int style, char[] buf, int off, int len, int color, int dir, int flags) {
		int lineHeight = font.getHeight();
		for (int i = 0; i < lineCount; ++i) {
			int length;
			if (((length = lineLengths[i]) & 65536) != 0) {
				length = (length & 65535) - 1;
			}
			if (i >= lineOffset && i < lineOffset + linesPerPage) {
				drawChars(x, y, style, buf, off, length, color, dir, flags);
				y += lineHeight;
			}
			off += lineLengths[i] & 65535;
		}
	}
	/**
	 * Writes value to numberBuffer as up to digits decimal digits, with a leading '-' when
	 * negative. Leading zeros are dropped unless flag is nonzero, and the last digit is always
	 * written. For example, (-42, 4, 0) gives "-42" and 3, (5, 3, 1) gives "005", and (12345, 4,
	 * 0) keeps only "2345".
	 */
	private static final int formatInt(int value, int digits, int flag) {
		int pos = 0;
		if (value < 0) {
			MenuScreen.numberBuffer[0] = 45;
			value = -value;
			pos = 1;
		}
		int divisor = 1;
		for (int i = digits - 1; i > 0; i--) {
			divisor *= 10;
		}
		for (int i = digits; i > 0; i--) {
			int digit = value / divisor % 10;
			if (i == 1 || flag != 0 || digit != 0) {
				MenuScreen.numberBuffer[pos] = (byte)(digit + 48);
				flag = 1;
				pos++;
			}
			divisor /= 10;
		}
		return pos;
	}
	/**
	 * Draws a grid of up to 3 by 3 child elements that stretches to w by h. Sizes come from the
	 * first row and first column. The middle row and column repeat to fill, and the last row and
	 * column are pinned to the far edges.
	 */
	private static final void drawLayout(int element, int x, int y, int w, int h, int cols, int rows) {
		int[] colWidths = { 0, 0, 0 };
		int[] rowHeights = { 0, 0, 0 };
		// Children follow the element's kind byte, and step gives each child's size.
		element++;
		int first = element;
		for (int row = 0; row < rows; row++) {
			for (int col = 0; col < cols; col++) {
				if (row == 0) {
					colWidths[col] = measureWidthOf(element);
				}
				if (col == 0) {
					rowHeights[row] = measureHeightOf(element);
				}
				element += step(element);
			}
		}
		int cell = first;
		int cy = y;
		for (int row = 0; row < rows; row++) {
			int rowRepeat = 1;
			if (row == 1) {
				// For example, with w 100, side columns of 10 and a middle column of 20, the
				// middle cell is drawn (100-20)/20+1 = 5 times, and the right column is then
				// placed at x+90. The clip trims the overlap.
				rowRepeat = (h - (rowHeights[0] + rowHeights[2])) / rowHeights[1] + 1;
			}
			int rowStart = cell;
			for (; rowRepeat > 0; rowRepeat--) {
				int cx = x;
				cell = rowStart;
				for (int col = 0; col < cols; col++) {
					int colRepeat = 1;
					if (col == 1) {
						colRepeat = (w - (colWidths[0] + colWidths[2])) / colWidths[1] + 1;
					}
					for (; colRepeat > 0; colRepeat--) {
						drawElement(cell, false, cx, cy, colWidths[col], rowHeights[row], 0);
						cx += colWidths[col];
					}
					if (col == 1) {
						cx = x + w - colWidths[2];
					}
					cell += step(cell);
				}
				cy += rowHeights[row];
			}
			if (row == 1) {
				cy = y + h - rowHeights[2];
			}
		}
	}
	/**
	 * Width of the element at offset i, by kind: frame or image size, the stored width for boxes
	 * and text, image width times count for bars, or the sum of three children for grids and rows.
	 */
	private static final int measureWidthOf(int i) {
		int width = 0;
		switch (scratchBuffer[i + 0] & 255) {
			case 1:
				width = frameWidth(scratchBuffer[i + 2] & 255, scratchBuffer[i + 3] & 255);
				break;
			case 3:
				width = imageWidth(scratchBuffer[i + 2] & 255);
				break;
			// For a 3 by 3 grid this sums the first row's three cells.
			case 4:
			case 10:
				i++;
				for (int n = 0; n < 3; n++) {
					width += measureWidthOf(i);
					i += step(i);
				}
				break;
			case 5:
				width = scratchBuffer[i + 2] & 255;
				break;
			case 6:
				width = imageWidth(scratchBuffer[i + 2] & 255) * (scratchBuffer[i + 3] & 255);
				break;
			case 7:
			case 8:
			case 12:
				width = scratchBuffer[i + 2] & 255;
				break;
			case 11:
				i++;
				width = 0 + measureWidthOf(i);
				break;
			default:
				break;
		}
		return width;
	}
	/**
	 * Height by kind. For a 3 by 3 grid it sums the first cell of each row, skipping three cells
	 * per row.
	 */
	private static final int measureHeightOf(int i) {
		int height = 0;
		switch (scratchBuffer[i + 0] & 255) {
			case 1:
				height = frameHeight(scratchBuffer[i + 2] & 255, scratchBuffer[i + 3] & 255);
				break;
			case 3:
				height = imageHeight(scratchBuffer[i + 2] & 255);
				break;
			case 4:
				i++;
				for (int n = 0; n < 3; n++) {
					height += measureHeightOf(i);
					for (int k = 0; k < 3; k++) {
						i += step(i);
					}
				}
				break;
			case 5:
				height = scratchBuffer[i + 3] & 255;
				break;
			case 6:
				height = imageHeight(scratchBuffer[i + 2] & 255);
				break;
			case 7:
			case 8:
			case 12:
				height = scratchBuffer[i + 3] & 255;
				break;
			case 10:
				i++;
				height = 0 + measureHeightOf(i);
				break;
			case 11:
				i++;
				for (int n = 0; n < 3; n++) {
					height += measureHeightOf(i);
					i += step(i);
				}
				break;
			default:
				break;
		}
		return height;
	}
	/**
	 * Draws the element at scratch offset element inside the box, clipped to the box. align 1
	 * anchors right and 2 centers. fixedSize keeps the box size instead of a box element's stored
	 * size.
	 */
	private static final void drawElement(int element, boolean fixedSize, int x, int y, int w, int h, int align) {
		MenuScreen.graphics.setClip(x, y, w, h);
		int anchor;
		if (align == 1) {
			x += w;
			anchor = Graphics.RIGHT;
		} else if (align == 2) {
			x += w / 2;
			anchor = Graphics.HCENTER;
		} else {
			anchor = Graphics.LEFT;
		}
		// Byte 1 of a drawable element is its visible flag. The kinds are 1 frame, 3 image, 4
		// grid, 5 filled box, 6 repeated-image bar, 7 text line, 8 wrapped text, 10 three-cell
		// row, 11 three-cell column, and 12 number.
		switch (scratchBuffer[element] & 255) {
			case 1:
				if (scratchBuffer[element + 1] != 0) {
					drawFrame(x, y, scratchBuffer[element + 2] & 255, scratchBuffer[element + 3] & 255, scratchBuffer[element + 4] & 255, anchor);
					return;
				}
				break;
			case 3:
				if (scratchBuffer[element + 1] != 0) {
					drawImageAt(x, y, scratchBuffer[element + 2] & 255, scratchBuffer[element + 3] & 255, anchor);
					return;
				}
				break;
			case 4:
				drawLayout(element, x, y, w, h, 3, 3);
				return;
			case 5:
				if (scratchBuffer[element + 1] != 0) {
					if (!fixedSize) {
						w = scratchBuffer[element + 2] & 255;
						h = scratchBuffer[element + 3] & 255;
					}
					MenuScreen.graphics.setClip(0, 0, 176, 208);
					// A negative byte 13 first draws a shadow one pixel down and right in the
					// color from bytes 10..12.
					if (scratchBuffer[element + 13] < 0) {
						MenuScreen.graphics.setColor(scratchBuffer[element + 10] & 255, scratchBuffer[element + 11] & 255, scratchBuffer[element + 12] & 255);
						MenuScreen.graphics.fillRect(x + 1, y + 1, w, h);
					}
					MenuScreen.graphics.setColor(scratchBuffer[element + 4] & 255, scratchBuffer[element + 5] & 255, scratchBuffer[element + 6] & 255);
					MenuScreen.graphics.fillRect(x, y, w, h);
					MenuScreen.graphics.setColor(scratchBuffer[element + 7] & 255, scratchBuffer[element + 8] & 255, scratchBuffer[element + 9] & 255);
					MenuScreen.graphics.drawRect(x, y, w - 1, h - 1);
					return;
				}
				break;
			case 6:
				if (scratchBuffer[element + 1] != 0) {
					// When value (byte 5) is below max (byte 4), the clip width shrinks in
					// proportion. Max 10, value 5 and width 80 give 40.
					if ((scratchBuffer[element + 5] & 255) < scratchBuffer[element + 4]) {
						w = scratchBuffer[element + 5] * w / scratchBuffer[element + 4];
					}
					MenuScreen.graphics.setClip(x, y, w, h);
					for (int count = scratchBuffer[element + 3] & 255; count > 0; count--) {
						drawImageAt(x, y, scratchBuffer[element + 2] & 255, scratchBuffer[element + 6] & 255, anchor);
						x += imageWidth(scratchBuffer[element + 2] & 255);
					}
				}
				break;
			case 7:
				if (scratchBuffer[element + 1] != 0) {
					int length = decodeText(MenuScreen.textScratch, 0, scratchBuffer[element + 4] & 255, scratchBuffer[element + 5] & 255);
					drawText(x, y, scratchBuffer[element + 6] & 255, MenuScreen.textScratch, 0, length, scratchBuffer[element + 7] & 255, 255, Graphics.TOP | anchor);
					return;
				}
				break;
			case 8:
				if (scratchBuffer[element + 1] != 0) {
					int length = decodeText(MenuScreen.textScratch, 0, scratchBuffer[element + 4] & 255, scratchBuffer[element + 5] & 255);
					int textHeight = wrapText(scratchBuffer[element + 6] & 255, MenuScreen.textScratch, 0, length, w, h);
					// Byte 8 equal to zero centers short text vertically and fills a background
					// behind it.
					if (scratchBuffer[element + 8] == 0) {
						if (textHeight < h) {
							y += (h - textHeight) / 2;
							h = textHeight;
						}
						MenuScreen.graphics.setClip(0, 0, 176, 208);
						MenuScreen.graphics.setColor(scratchBuffer[element + 9] & 255, scratchBuffer[element + 10] & 255, scratchBuffer[element + 11] & 255);
						// 0xfffffe marks a transparent background
						if (((scratchBuffer[element + 9] & 255) << 16 | (scratchBuffer[element + 10] & 255) << 8 | scratchBuffer[element + 11] & 255) != 16777214) {
							MenuScreen.graphics.fillRect(x - 1, y, w + 4, h);
						}
					}
					drawCharLines(scrollPos, x + w / 2, y, scratchBuffer[element + 6] & 255, MenuScreen.charBuffer, 0, textHeight, scratchBuffer[element + 7] & 255, 255, 17);
					return;
				}
				break;
			case 10:
				drawLayout(element, x, y, w, h, 3, 1);
				return;
			case 11:
				drawLayout(element, x, y, w, h, 1, 3);
				return;
			case 12:
				if (scratchBuffer[element + 1] != 0) {
					// The value byte is sign-extended. Bytes 2 and 3 give the digit count and
					// zero-padding flag.
					int length = formatInt(scratchBuffer[element + 6] << 24 >> 24, scratchBuffer[element + 2], scratchBuffer[element + 3]);
					drawText(x, y, scratchBuffer[element + 4] & 255, MenuScreen.numberBuffer, 0, length, scratchBuffer[element + 5] & 255, 255, Graphics.TOP | anchor);
				}
				break;
			default:
				break;
		}
	}
	/**
	 * Size in bytes of the element at i, so callers can skip to the next one. Containers add their
	 * children: a row of three kind-3 images is 1+4+4+4 = 13. Kinds not listed give 0.
	 */
	private static final int step(int i) {
		int length = 0;
		switch (scratchBuffer[i + 0] & 255) {
			case 1:
				length = 5;
				break;
			case 3:
				length = 4;
				break;
			case 4:
				i++;
				length++;
				for (int n = 0; n < 9; n++) {
					length += step(i - 1 + length);
				}
				break;
			case 5:
				length = 15;
				break;
			case 6:
				length = 7;
				break;
			case 7:
				length = 9;
				break;
			case 8:
				length = 13;
				break;
			case 10:
			case 11:
				i++;
				length++;
				for (int n = 0; n < 3; n++) {
					length += step(i - 1 + length);
				}
				break;
			default:
				break;
		}
		return length;
	}
	/**
	 * Copies the pack's element block over scratchBuffer, undoing every patch.
	 */
	private static final void copyDataBlock() {
		System.arraycopy(MenuScreen.packData, MenuScreen.dataStart, MenuScreen.scratchBuffer, 0, MenuScreen.dataEnd - MenuScreen.dataStart);

	}
	/**
	 * Applies a list of patches: a count byte, then for each patch an element index, a byte offset
	 * after the kind byte, and a flags byte. Its low 3 bits give the byte count. Bit 6 writes 1
	 * when the vertical track scrolls or the wrapped text overflows its page. Bit 7 copies bytes
	 * of regs[srcBase]. Otherwise literal bytes follow.
	 */
	private static final void applyPatches(boolean write) {
		int count = readPtrU8();
		for (int i = 0; i < count; ++i) {
			int element = readPtrU8();
			// The target is the element's start from the scratch table, plus one for the kind
			// byte, plus the stored offset.
			int target = readPtrU8() + 1;
			target += (MenuScreen.scratchBuffer[(element << 1) + 0] & 255) |
					(MenuScreen.scratchBuffer[(element << 1) + 1] & 255) << 8;
			int lenFlags = readPtrU8();
			int srcBase = 0;
			if ((lenFlags & 192) != 0) {
				srcBase = readPtrU8();
			}
			for (int k = 0; k < (lenFlags & 7); ++k) {
				int value;
				if ((lenFlags & 64) != 0) {
					value = 0;
					if (MenuScreen.tracks[7] > 0 || MenuScreen.lineCount > MenuScreen.linesPerPage) {
						value = 1;
					}
				} else if ((lenFlags & 128) != 0) {
					// Bytes come out high first. Two bytes of regs[5] = 0x1234 write 0x12 and then
					// 0x34.
					value = MenuScreen.regs[srcBase] >> ((lenFlags & 7) - 1 - k) * 8 & 255;
				} else {
					value = readPtrU8();
				}
				// With write false the literal bytes are still read, so readPos ends after the
				// patch either way.
				if (write) {
					MenuScreen.scratchBuffer[target] = (byte)value;
				}
				++target;
			}
		}
	}
	/**
	 * Draws one node of the page's command tree and then its children. Returns the running count
	 * of selectable items, so focusedItem picks an item by its order in the tree. rect is the shared
	 * nodeRect array, and its values hold only until the first child call overwrites them, which
	 * is why the element is drawn before any child runs.
	 */
	private static final int runCommands(int itemCount, int flags, int dx, int dy) {
		int[] rect = nodeRect;
		int kind = readPtrU8();
		for (int n = 0; n < 4; ++n) {
			rect[n] = readPtrU16();
		}
		// Scroll offsets apply only to this node. Its children are placed relative to its already
		// shifted position, so flags is cleared for them. A node outside the vertical window gets
		// flag 2, which hides it and its subtree.
		if ((flags & 1) != 0) {
			flags = 0;
			rect[0] -= tracks[1];
			rect[1] -= tracks[6];
			if (rect[1] < 0 || rect[1] >= tracks[8]) {
				flags = 2;
			}
		}
		rect[0] += dx;
		rect[1] += dy;
		int baseX = rect[0];
		int baseY = rect[1];
		int element;
		int childCount;
		int mode;
		// The low two bits of kind choose the node type: 0 or 1 is a container, 2 is a leaf
		// element with a placement mode, and 3 is a template instance.
		if ((kind & 3) < 2) {
			int altElement = 255;
			element = 255;
			childCount = readPtrU8();
			if ((kind & 128) != 0) {
				element = readPtrU8();
			}
			if ((kind & 64) != 0) {
				altElement = readPtrU8();
			}
			// Inside the focused item, a container's alternate element replaces its normal one.
			if (inFocusedItem && altElement != 255) {
				element = altElement;
			}
			// Bit 5 consumes a byte and turns on scroll offsets for the children. Bit 4 shifts the
			// children by the horizontal track.
			if ((kind & 32) != 0) {
				readPtrU8();
				flags = 1;
			}
			if ((kind & 16) != 0) {
				baseX -= tracks[1];
			}
			// Keeps this container's box in rect[4..7] as the parent box for adjustPosition.
			System.arraycopy(rect, 0, rect, 4, 4);
			mode = 0;
		} else {
			if ((kind & 3) == 3) {
				// Instance patches rewrite the template's elements for this instance, and the
				// restore afterwards keeps them from leaking to later nodes.
				int template = readPtrU8();
				copyDataBlock();
				applyPatches(true);
				if ((kind & 128) != 0) {
					// A selectable item is the focused one when the page has no selection script,
					// or when its order number equals focusedItem. Its action script position is
					// kept for runScript, and the 4-byte header and the length-prefixed action
					// bytes are skipped here.
					if (MenuScreen.hasCursor == 0 || MenuScreen.focusedItem == itemCount) {
						MenuScreen.inFocusedItem = true;
						MenuScreen.scriptStart = MenuScreen.readPos;
					}
					MenuScreen.readPos += 4;
					int count = readPtrU8();
					MenuScreen.readPos += count;
					itemCount++;
				}
				int savedPos = MenuScreen.readPos;
				MenuScreen.readPos = (MenuScreen.packData[MenuScreen.tableBase + template * 2 + 0] & 255) | (MenuScreen.packData[MenuScreen.tableBase + template * 2 + 1] & 255) << 8;
				readPtrU8();
				// The template's own patches are applied only for the focused item, which lets a
				// template change its look when selected.
				applyPatches(MenuScreen.inFocusedItem);
				runCommands(itemCount, flags, baseX, baseY);
				MenuScreen.inFocusedItem = false;
				copyDataBlock();
				MenuScreen.readPos = savedPos;
				return itemCount;
			}
			element = readPtrU8();
			mode = readPtrU8();
			childCount = 0;
		}
		// The mode byte's low two bits align the element, and bits 2 and up name an adjustPosition
		// anchor. Mode 2 uses the element's own size.
		if (element != 255 && (flags & 2) == 0) {
			int offset = (MenuScreen.scratchBuffer[(element << 1) + 0] & 255) | (MenuScreen.scratchBuffer[(element << 1) + 1] & 255) << 8;
			adjustPosition(MenuScreen.menuId, rect, mode >> 2);
			drawElement(offset, mode != 2, rect[0], rect[1], rect[2], rect[3], mode & 3);
		}
		for (int n = 0; n < childCount; ++n) {
			itemCount = runCommands(itemCount, flags, baseX, baseY);
		}
		return itemCount;
	}
	/**
	 * Runs the page's 6-byte bindings: register, flags, and a u32 value. With commit false,
	 * registers are loaded from vars or from the constant. With commit true, only bound registers
	 * are written back to vars.
	 */
	private static final void syncVars(boolean commit) {
		if (MenuScreen.pagePos >= 0) {
			int savedPos = MenuScreen.readPos;
			MenuScreen.readPos = MenuScreen.pagePos;
			// Byte 7 of the page record is the bindings length, and each binding takes 6 bytes.
			MenuScreen.readPos += 7;
			int count = readPtrU8() / 6;
			for (int i = 0; i < count; ++i) {
				int reg = readPtrU8();
				int regFlag = readPtrU8();
				MenuScreen.regFlags[reg] = (byte)regFlag;
				int value = readPtrU32();
				if ((regFlag & 64) != 0) {
					if (commit) {
						MenuScreen.vars[value] = MenuScreen.regs[reg];
					} else {
						MenuScreen.regs[reg] = MenuScreen.vars[value];
					}
				} else if (!commit) {
					MenuScreen.regs[reg] = value;
				}
			}
			MenuScreen.readPos = savedPos;
		}
	}
	/**
	 * Leaves the current page and sets up the given page. From page 1, a request for page 5 only sets
	 * aboutShown and stays on the page.
	 */
	public static final void changePage(int page) {
		System.out.println(page);
		if (MenuScreen.currentPage == 1 && page == 5) {
			MenuScreen.aboutShown = true;
			return;
		}
		// Exit events run before any page state changes, so they still see the old page's
		// registers and vars.
		runExitEvents(MenuScreen.menuId, MenuScreen.currentPage);
		if (MenuScreen.menuId == 1 && page == 1 && moreGamesMode != -1) {
			page = 2;
			GameCanvas.resetSession();
			MenuScreen.vars[176] = moreGamesMode;
		}
		MenuScreen.scrollPos = 0;
		MenuScreen.linesPerPage = -1;
		MenuScreen.focusedItem = 0;
		MenuScreen.inFocusedItem = false;
		MenuScreen.scriptStart = -1;
		MenuScreen.currentPage = page;
		// Pack header fields are little-endian u16s: the template table at byte 4, the element
		// block between the offsets at 6 and 8, and the page table at 2. The page table is a count
		// byte followed by one u16 offset per page. A page at or past the count leaves pagePos
		// at -1, so nothing is drawn and no bindings load.
		MenuScreen.tableBase = (MenuScreen.packData[4] & 255) | (MenuScreen.packData[5] & 255) << 8;
		MenuScreen.dataStart = (MenuScreen.packData[6] & 255) | (MenuScreen.packData[7] & 255) << 8;
		MenuScreen.dataEnd = (MenuScreen.packData[8] & 255) | (MenuScreen.packData[9] & 255) << 8;
		MenuScreen.recordPos = (MenuScreen.packData[2] & 255) | (MenuScreen.packData[3] & 255) << 8;
		if (MenuScreen.currentPage < (MenuScreen.packData[MenuScreen.recordPos] & 255)) {
			MenuScreen.recordPos++;
			MenuScreen.recordPos = MenuScreen.pagePos = (MenuScreen.packData[MenuScreen.recordPos + MenuScreen.currentPage * 2 + 0] & 255) | (MenuScreen.packData[MenuScreen.recordPos + MenuScreen.currentPage * 2 + 1] & 255) << 8;
			MenuScreen.recordPos += 6;
			// After the cursor flag and the skipped bindings come two track blocks. Each has a
			// size byte and, when the size is nonzero, the highest index, a u16, and size-3 bytes
			// of u16 offsets.
			MenuScreen.hasCursor = readU8();
			int skip = readU8();
			MenuScreen.recordPos += skip;
			int base = 0;
			for (int n = 0; n < 2; n++) {
				MenuScreen.tracks[base + 0] = 0;
				MenuScreen.tracks[base + 1] = 0;
				MenuScreen.tracks[base + 2] = -1;
				int size;
				if ((size = readU8()) > 0) {
					MenuScreen.tracks[base + 2] = readU8();
					MenuScreen.tracks[base + 3] = readU16();
					MenuScreen.tracks[base + 4] = MenuScreen.recordPos;
					MenuScreen.recordPos += size - 3;
				}
				base += 5;
			}
		} else {
			MenuScreen.pagePos = -1;
		}
		// Registers are cleared before the bindings load, so unbound registers start at 0.
		for (int i = 0; i < 256; i++) {
			MenuScreen.regs[i] = 0;
			MenuScreen.regFlags[i] = 0;
		}
		syncVars(false);
		if (MenuScreen.pendingLanguage >= 0 && MenuScreen.menuId == 1) {
			MenuScreen.vars[2] = MenuScreen.language = MenuScreen.pendingLanguage;
			MenuScreen.pendingLanguage = -1;
		}
		// Enter events run after the bindings, so they can replace bound values.
		runEnterEvents(MenuScreen.menuId, MenuScreen.currentPage);
	}
	/**
	 * Runs the focused item's key actions, forwards the keys to onItemInput, moves the cursor and
	 * scroll tracks, and returns the keys left unused.
	 */
	private static final int runScript(int keys) {
		if (MenuScreen.scriptStart > 0) {
			MenuScreen.recordPos = MenuScreen.scriptStart;
			int nextPage = -1;
			int handled = 0;
			int header;
			// Bits 24..31 of the header are the item id passed to onItemInput, where 255 means
			// none.
			int itemId = (header = readU32()) >> 24 & 255;
			// The length byte counts the action bytes. Each action is op and arg, and op bit 7
			// adds a condition register and an alternate arg that is used when that register is 0.
			for (int len = readU8(); len > 0; len -= 2) {
				int op = readU8();
				int arg = readU8();
				if ((op & 128) != 0) {
					int cond = readU8();
					int alt = readU8();
					len -= 2;
					if (MenuScreen.regs[cond] == 0) {
						arg = alt;
					}
				}
				// The low four bits of op are the action, and bits 4..6 are the index of the key
				// bit that triggers it.
				int action = op & 15;
				int key = op >> 4 & 7;
				// Actions 7-9 carry a third byte, the vars index to set, so the remaining length
				// drops by one more, whether or not their key is pressed.
				int index = 0;
				if (action >= 7 && action <= 9) {
					index = readU8();
					len--;
				}
				if ((keys & 1 << key) != 0) {
					switch (action) {
						case 0:
							syncVars(true);
							// falls through
						case 1:
							MenuScreen.previousPage = MenuScreen.currentPage;
							nextPage = arg;
							break;
						case 2:
							syncVars(true);
							// falls through
						case 3:
							nextPage = MenuScreen.previousPage;
							break;
						// Registers count within the range from regFlags bits 0..5. With range 5
						// and wrap set, 4 becomes 0, and without wrap it stays at 4.
						case 4:
							MenuScreen.regs[arg]++;
							if (MenuScreen.regs[arg] >= (MenuScreen.regFlags[arg] & 63)) {
								if ((MenuScreen.regFlags[arg] & 128) == 0) {
									MenuScreen.regs[arg] = (MenuScreen.regFlags[arg] & 63) - 1;
									break;
								}
								MenuScreen.regs[arg] -= MenuScreen.regFlags[arg] & 63;
							}
							break;
						case 5:
							MenuScreen.regs[arg]--;
							if (MenuScreen.regs[arg] < 0) {
								if ((MenuScreen.regFlags[arg] & 128) == 0) {
									MenuScreen.regs[arg] = 0;
									break;
								}
								MenuScreen.regs[arg] = (MenuScreen.regFlags[arg] & 63) - 1;
							}
							break;
						case 6:
							syncVars(true);
							onItemAction(MenuScreen.menuId, arg);
							break;
						case 7:
						case 8:
						case 9: {
							MenuScreen.vars[index] = arg;
							break;
						}
						default:
							break;
					}
					handled |= 1 << key;
				}
			}
			// onItemInput sees all keys, including ones an action used. Those are then removed so
			// they do not also move the cursor.
			if (itemId != 255) {
				keys = onItemInput(MenuScreen.menuId, MenuScreen.currentPage, keys, itemId);
			}
			keys &= ~handled;
			if (nextPage >= 0) {
				changePage(nextPage);
			}
			if (MenuScreen.hasCursor != 0) {
				// the header packs a signed 6-bit move per direction key
				if ((keys & 1) != 0) {
					// A field of 63 moves the cursor back one item.
					MenuScreen.focusedItem += header << 14 >> 26;
				}
				if ((keys & 2) != 0) {
					MenuScreen.focusedItem += header << 8 >> 26;
				}
				if ((keys & 4) != 0) {
					MenuScreen.focusedItem += header << 26 >> 26;
				}
				if ((keys & 8) != 0) {
					MenuScreen.focusedItem += header << 20 >> 26;
				}
				// With a vertical track, its index moves one entry at a time until the focused
				// item's offset lies within the window from tracks[6] to tracks[6]+tracks[8].
				if (MenuScreen.tracks[7] > 0) {
					int pos = (MenuScreen.packData[MenuScreen.tracks[9] + MenuScreen.focusedItem * 2 + 0] & 255) | (MenuScreen.packData[MenuScreen.tracks[9] + MenuScreen.focusedItem * 2 + 1] & 255) << 8;
					while (pos < MenuScreen.tracks[6] && MenuScreen.tracks[5] > 0) {
						MenuScreen.tracks[5]--;
						MenuScreen.tracks[6] = (MenuScreen.packData[MenuScreen.tracks[9] + MenuScreen.tracks[5] * 2 + 0] & 255) | (MenuScreen.packData[MenuScreen.tracks[9] + MenuScreen.tracks[5] * 2 + 1] & 255) << 8;
					}
					while (pos > MenuScreen.tracks[6] + MenuScreen.tracks[8] && MenuScreen.tracks[5] < MenuScreen.tracks[7]) {
						MenuScreen.tracks[5]++;
						MenuScreen.tracks[6] = (MenuScreen.packData[MenuScreen.tracks[9] + MenuScreen.tracks[5] * 2 + 0] & 255) | (MenuScreen.packData[MenuScreen.tracks[9] + MenuScreen.tracks[5] * 2 + 1] & 255) << 8;
					}
				}
			}
		}
		// Without a vertical track, keys 4 and 8 page the wrapped text. With 7 lines and 3 per
		// page, scrollPos goes 0, 3 and 6 and then stops.
		if (MenuScreen.tracks[7] < 0) {
			if ((keys & 4) != 0) {
				MenuScreen.scrollPos -= MenuScreen.linesPerPage;
				if (MenuScreen.scrollPos < 0) {
					MenuScreen.scrollPos = 0;
				}
			}
			if ((keys & 8) != 0 && MenuScreen.scrollPos + MenuScreen.linesPerPage < MenuScreen.lineCount) {
				MenuScreen.scrollPos += MenuScreen.linesPerPage;
			}
		}
		moveTrack(keys, 1, 0);
		if (MenuScreen.hasCursor == 0) {
			moveTrack(keys, 4, 5);
		}
		return keys;
	}
	/**
	 * Moves a track down one with key and up one with key+key, clamped to 0 through the highest
	 * index, and reloads the current offset from the track's table. A track whose highest index is
	 * 0 or -1 does not move.
	 */
	private static final void moveTrack(int keys, int key, int base) {
		if (MenuScreen.tracks[base + 2] > 0) {
			if ((keys & key) != 0) {
				MenuScreen.tracks[base + 0]--;
				if (MenuScreen.tracks[base + 0] < 0) {
					MenuScreen.tracks[base + 0] = 0;
				}
			}
			if ((keys & key + key) != 0) {
				MenuScreen.tracks[base + 0]++;
				if (MenuScreen.tracks[base + 0] > MenuScreen.tracks[base + 2]) {
					MenuScreen.tracks[base + 0] = MenuScreen.tracks[base + 2];
				}
			}
			MenuScreen.tracks[base + 1] = (MenuScreen.packData[MenuScreen.tracks[base + 4] + MenuScreen.tracks[base + 0] * 2 + 0] & 255) | (MenuScreen.packData[MenuScreen.tracks[base + 4] + MenuScreen.tracks[base + 0] * 2 + 1] & 255) << 8;
		}
	}
	/**
	 * Reads the first record of store "menu"+menuId as 256 big-endian ints into vars. It returns 0
	 * on success, 1 if opening or reading failed (vars then keeps its values), and 2 if closing
	 * failed.
	 */
	private static final int loadSettings() {
		RecordStore store = null;
		int result = 0;
		try {
			store = RecordStore.openRecordStore("menu" + MenuScreen.menuId, false);
			System.gc();
			byte[] data = new byte[1024];
			RecordEnumeration records = store.enumerateRecords(null, null, false);
			store.getRecord(records.nextRecordId(), data, 0);
			for (int i = 0, pos = 0; i < 256; i++, pos += 4) {
				MenuScreen.vars[i] = (data[pos + 0] & 255) << 24 | (data[pos + 1] & 255) << 16 | (data[pos + 2] & 255) << 8 | (data[pos + 3] & 255);
			}
		} catch (Exception e) {
			result = 1;
			e.printStackTrace();
		}
		System.gc();
		if (store != null) {
			try {
				store.closeRecordStore();
			} catch (Exception e) {
				result = 2;
				e.printStackTrace();
			}
		}
		return result;
	}
	/**
	 * Replaces store "menu"+menuId with one 1024-byte record of vars. It returns 1 if the delete
	 * failed, which includes the first save when no store exists, 2 if creating failed, and 3 if
	 * closing failed.
	 */
	private static final int saveSettings() {
		RecordStore store = null;
		int result = 0;
		System.gc();
		byte[] data = new byte[1024];
		for (int i = 0, pos = 0; i < 256; i++, pos += 4) {
			data[pos + 0] = (byte)(MenuScreen.vars[i] >> 24 & 255);
			data[pos + 1] = (byte)(MenuScreen.vars[i] >> 16 & 255);
			data[pos + 2] = (byte)(MenuScreen.vars[i] >> 8 & 255);
			data[pos + 3] = (byte)(MenuScreen.vars[i] & 255);
		}
		try {
			RecordStore.deleteRecordStore("menu" + MenuScreen.menuId);
		} catch (Exception e) {
			result = 1;
			e.printStackTrace();
		}
		try {
			(store = RecordStore.openRecordStore("menu" + MenuScreen.menuId, true)).addRecord(data, 0, 1024);
		} catch (Exception e) {
			result = 2;
			e.printStackTrace();
		}
		if (store != null) {
			try {
				store.closeRecordStore();
			} catch (Exception e) {
				result = 3;
				e.printStackTrace();
			}
		}
		return result;
	}
	/**
	 * Per-menu setup that setup runs after clearing vars and before the first page opens.
	 */
	private static final void openMenu(int menu) {
		try {
			switch (menu) {
				case 1: {
					try {
						String property;
						if ((property = GameCanvas.midlet.getAppProperty("MIDlet-Version")) != null) {
							int dot;
							// Splits the MIDlet-Version value at its two dots, so "1.2.3" gives 1,
							// 2 and 3.
							MenuScreen.version[0] = Integer.parseInt(property.substring(0, dot = property.indexOf('.', 0)));
							dot++;
							int dot2;
							MenuScreen.version[1] = Integer.parseInt(property.substring(dot, dot2 = property.indexOf('.', dot)));
							dot2++;
							MenuScreen.version[2] = Integer.parseInt(property.substring(dot2, property.length()));
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
					MenuScreen.fixtures = new byte[11][2];
					MenuScreen.teamData = readResource("teamdata.bin");
					MenuScreen.shirtImage = readResource("mshirt.png");
					// Group 0 becomes two empty slots that updateTeams and changeTeam fill with
					// tinted shirts.
					MenuScreen.images[0] = null;
					MenuScreen.images[0] = new Image[2];
					MenuScreen.teamColors = new int[2][10];
					MenuScreen.formationSpots = new int[11][2];
					MenuScreen.vars[0] = 1;
					MenuScreen.vars[1] = 1;
					MenuScreen.vars[3] = 1;
					// Defaults are set before loading, so a missing store keeps them. Session
					// sound and music choices then override the stored ones.
					loadSettings();
					if (MenuScreen.soundSetting == 1) {
						MenuScreen.vars[0] = 1;
					} else if (MenuScreen.soundSetting == 0) {
						MenuScreen.vars[0] = 0;
					}
					if (MenuScreen.musicSetting == 1) {
						MenuScreen.vars[1] = 1;
					} else if (MenuScreen.musicSetting == 0) {
						MenuScreen.vars[1] = 0;
					}
					SoundManager.setEnabled(MenuScreen.vars[0] != 0);
					GameCanvas.musicOption = MenuScreen.vars[1];
					break;
				}
				// Menu 3 keeps music in vars[16] instead of vars[1].
				case 3:
					if (MenuScreen.soundSetting == 1) {
						MenuScreen.vars[0] = 1;
					} else if (MenuScreen.soundSetting == 0) {
						MenuScreen.vars[0] = 0;
					}
					if (MenuScreen.musicSetting == 1) {
						MenuScreen.vars[16] = 1;
						break;
					}
					if (MenuScreen.musicSetting == 0) {
						MenuScreen.vars[16] = 0;
					}
					break;
				default:
					break;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	/**
	 * Saves the menu's settings and frees its team data. Menu 1 carries sound and music into the
	 * session fields.
	 */
	private static final void closeMenu(int menu) {
		switch (menu) {
			case 1:
				if (MenuScreen.vars != null) {
					MenuScreen.soundSetting = (byte)MenuScreen.vars[0];
					MenuScreen.musicSetting = (byte)MenuScreen.vars[1];
				}
				SoundManager.stop();
				if (MenuScreen.vars != null) {
					// Menu 1's vars are also written to store menu30, from which loadTexts reads
					// vars[2] as the language.
					saveSettings();
					if (MenuScreen.language >= 0) {
						int savedMenu = MenuScreen.menuId;
						MenuScreen.menuId = 30;
						saveSettings();
						MenuScreen.menuId = savedMenu;
					}
				}
				MenuScreen.teamData = null;
				MenuScreen.fixtures = null;
				MenuScreen.shirtImage = null;
				if (MenuScreen.teamColors != null) {
					MenuScreen.teamColors[0] = null;
					MenuScreen.teamColors[1] = null;
				}
				MenuScreen.teamColors = null;
				MenuScreen.formationSpots = null;
				System.gc();
				return;
			case 3:
				if (MenuScreen.vars != null) {
					MenuScreen.soundSetting = (byte)MenuScreen.vars[0];
					MenuScreen.musicSetting = (byte)MenuScreen.vars[16];
				}
				break;
			default:
				break;
		}
	}
	/**
	 * Per-page setup run by changePage after the bindings load.
	 */
	private static final void runEnterEvents(int menu, int page) {
		switch (menu) {
			case 1:
				switch (page) {
					case 0:
						GameCanvas.computeFormation(vars[203], vars[202], formationSpots);
						updateFormation();
						buildPlayerList(false);
						break;
					case 5:
						regs[200] = version[0];
						regs[201] = version[1];
						regs[202] = version[2];
						break;
					case 6:
						vars[2] = language;
						vars[0] = soundSetting;
						break;
					case 10:
					case 11:
					case 12: {
						// Picks a random league in regs[2] (0..4) and team in regs[3] (0..10), and
						// moves the team on by one if it matches the player's league and team in
						// regs[0] and regs[1].
						int value = random.nextInt();
						regs[2] = (value >> 2 & 255) % 5;
						regs[3] = (value >> 6 & 255) % 11;
						if (regs[0] == regs[2] && regs[1] == regs[3]) {
							regs[3]++;
						}
						updateTeams(page == 12);
						break;
					}
					// Copies the values saved for the fixture mode (vars[163..171] and
					// vars[10..29]) into the current match values and builds this round's
					// fixtures.
					case 14:
						vars[230] = vars[169];
						vars[232] = vars[169];
						vars[200] = vars[170];
						vars[162] = 1;
						for (int i = 0; i < 20; i++) {
							vars[210 + i] = vars[10 + i];
						}
						vars[202] = vars[167];
						vars[203] = vars[168];
						vars[5] = vars[164];
						vars[6] = vars[165];
						vars[7] = vars[166];
						buildFixtures(vars[163], vars[171]);
						break;
					case 15:
						buildTeamList(0, vars[230]);
						GameCanvas.computeFormation(3, regs[1], formationSpots);
						break;
					case 16:
						buildTeamList(0, vars[230]);
						GameCanvas.computeFormation(regs[1], vars[202], formationSpots);
						setupTactics();
						break;
					case 17:
						buildPlayerList(true);
						break;
					case 21:
						setupScenario(regs[0]);
						break;
					case 22:
						// The standings table is laid out for 22 teams, so its highest scroll
						// index drops by one per missing team: 20 teams remove 2.
						tracks[7] -= 22 - vars[171];
						buildTeamList(0, vars[230]);
						sortStandings();
						break;
					case 23:
						buildFixtures(vars[163], vars[171]);
						// Results hold one row per match, so the drop is per pair of missing
						// teams.
						tracks[7] -= (22 - vars[171]) / 2;
						buildTeamList(0, vars[230]);
						if (GameCanvas.mirrored) {
							playRound(GameCanvas.teamState[1][8] | GameCanvas.teamState[0][8] << 16);
						} else {
							playRound(GameCanvas.teamState[0][8] | GameCanvas.teamState[1][8] << 16);
						}
						// regs[0] becomes 1 when the next round is the last one, with teams-1
						// rounds in all.
						if (vars[163] + 1 == vars[171] - 1) {
							regs[0] = 1;
						}
						break;
					case 26:
						// The match keeps takers 1-based, and vars keeps them 0-based.
						vars[5] = GameCanvas.designatedTakers[0] - 1;
						vars[6] = GameCanvas.designatedTakers[1] - 1;
						vars[7] = GameCanvas.designatedTakers[2] - 1;
						break;
					case 28:
					case 30:
						buildTeamList(0, vars[230]);
						findOwnFixture();
						regs[1] = vars[233];
						regs[3] = vars[234];
						// The round is shown 1-based, out of teams-1 rounds.
						regs[100] = vars[163] + 1;
						regs[101] = vars[171] - 1;
						updateTeams(page == 12);
						break;
					case 29:
						sortStandings();
						// After sorting, regs[10] holds the top team, so regs[0] is 1 when the
						// player's team leads.
						if (regs[10] == vars[170]) {
							regs[0] = 1;
						}
						vars[162] = 0;
						break;
					default:
						break;
				}
				return;
			case 2:
				if (page == 1) {
					vars[2] = language;
					// The bindings were read before this event; read them again so that the
					// page starts on the current language.
					syncVars(false);
				}
				break;
			default:
				break;
		}
	}
	/**
	 * Per-page teardown that changePage runs before leaving a page.
	 */
	private static final void runExitEvents(int menu, int page) {
		switch (menu) {
			case 1:
				switch (page) {
					case 0:
						if (vars[172] == 2) {
							for (int i = 0; i < 20; i++) {
								vars[10 + i] = vars[210 + i];
							}
						}
						break;
					case 6: {
						saveSettings();
						// A changed language reloads the text file and is saved in store menu30.
						if (language != vars[2]) {
							language = vars[2];
							loadTexts(menuId);
							int savedMenu = menuId;
							menuId = 30;
							saveSettings();
							menuId = savedMenu;
						}
						break;
					}
					case 15:
					case 16:
						if (vars[172] == 2) {
							vars[167] = vars[202];
							vars[168] = vars[203];
						}
						break;
					case 17:
						if (vars[172] == 2) {
							vars[164] = vars[5];
							vars[165] = vars[6];
							vars[166] = vars[7];
						}
						break;
					case 18:
						saveSettings();
						break;
					case 23:
						// The round number advances only when the results page is left.
						vars[163]++;
						break;
					default:
						break;
				}
				return;
			case 2:
				switch (page) {
					case 1: {
						// Stores the chosen language as pending so menu 1 picks it up, saves it to
						// store menu30, and reloads this menu's texts.
						pendingLanguage = language = vars[2];
						int savedMenu = menuId;
						menuId = 30;
						saveSettings();
						menuId = savedMenu;
						loadTexts(menuId);
						return;
					}
					default:
						return;
				}
			default:
				break;
		}
	}
	/**
	 * Item-specific key handling for the focused item. It returns keys unchanged.
	 */
	private static final int onItemInput(int menu, int page, int keys, int item) {
		switch (menu) {
			case 1:
				switch (item) {
					case 1:
					case 2:
					case 4:
						if ((keys & 3) != 0 && item == 1) {
							changeTeam(keys, 1);
						}
						// Select on items 1, 2 and 4 starts a single match. The team record's
						// nibbles set the formation, the three takers, and an in-order lineup.
						if ((keys & 80) != 0) {
							if (item == 4) {
								vars[172] = 3;
							} else {
								vars[172] = 1;
							}
							GameCanvas.gameMode = 1;
							// The team offset comes from the league's team table: league offset +
							// 1 + 2*team.
							int league = teamU16(vars[230] * 2 + 1);
							int team = teamU16(league + 1 + vars[200] * 2);
							vars[202] = teamData[team + 27] >> 4 & 15;
							vars[203] = 3;
							vars[5] = teamData[team + 28] & 15;
							vars[6] = teamData[team + 28] >> 4 & 15;
							vars[7] = teamData[team + 27] & 15;
							for (int i = 0; i < 20; i++) {
								vars[210 + i] = i;
							}
						}
						break;
					case 3:
						if ((keys & 80) != 0) {
							GameCanvas.gameMode = 1;
							vars[172] = 2;
						}
						break;
					case 25:
						if ((keys & 80) != 0) {
							vars[232] = 0;
							vars[201] = 1;
							GameCanvas.gameMode = 2;
						}
						break;
					case 26:
						if ((keys & 80) != 0) {
							vars[232] = 0;
							vars[201] = 1;
							GameCanvas.gameMode = 4;
						}
						break;
					case 27:
						if ((keys & 80) != 0) {
							vars[232] = 0;
							vars[201] = 1;
							GameCanvas.gameMode = 3;
						}
						break;
					case 28:
						if ((keys & 3) != 0) {
							changeTeam(keys, 1);
						}
						if ((keys & 80) != 0) {
							// Select on item 28 starts a new season for the chosen team: the team
							// count, a shuffled round order, round 0, cleared standings, team
							// defaults, and an in-order lineup.
							int league = teamU16(vars[169] * 2 + 1);
							vars[171] = teamData[league];
							shuffleOrder(vars[171] - 1);
							vars[163] = 0;
							// 22 teams times 5 standings values gives 110.
							for (int i = 0; i < 110; i++) {
								vars[30 + i] = 0;
							}
							int team = teamU16(league + 1 + vars[170] * 2);
							vars[167] = teamData[team + 27] >> 4 & 15;
							vars[168] = 3;
							vars[164] = teamData[team + 28] & 15;
							vars[165] = teamData[team + 28] >> 4 & 15;
							vars[166] = teamData[team + 27] & 15;
							for (int i = 0; i < 20; i++) {
								vars[10 + i] = i;
							}
						}
						break;
					case 29:
						if ((keys & 3) != 0) {
							changeTeam(keys, 2);
						}
						break;
					case 30:
						if ((keys & 12) != 0) {
							setupScenario(regs[0]);
						}
						break;
					case 31:
						if ((keys & 3) != 0) {
							GameCanvas.computeFormation(3, regs[1], formationSpots);
						}
						break;
					case 32:
						if ((keys & 3) != 0) {
							GameCanvas.computeFormation(regs[1], vars[202], formationSpots);
						}
						setupTactics();
						break;
					case 33:
						if ((keys & 3) != 0) {
							SoundManager.setEnabled(regs[0] != 0);
							if (regs[0] != 0) {
								SoundManager.play(0, true);
								break;
							}
							SoundManager.stop();
						}
						break;
					case 34:
						if ((keys & 80) != 0) {
							vars[232] = 0;
							vars[201] = 1;
							GameCanvas.gameMode = 5;
						}
						break;
					case 35:
						if ((keys & 3) != 0) {
							GameCanvas.musicOption = regs[1];
							SoundManager.play(0, true);
						}
						break;
					default:
						break;
				}
				// items 5..24 are lineup slots: pick one, then a second one to swap with
				if (item >= 5 && item <= 24 && (keys & 80) != 0) {
					int first = item - 5;
					// regs[9] is 255 while no slot is picked. The first pick stores the slot and
					// overwrites regs[10+slot] with a marker value until updateFormation rewrites
					// it.
					if (regs[9] == 255) {
						regs[9] = first;
						regs[10 + first] = 16777215;
						// Leaves the menu switch, so the second pick is still awaited.
						break;
					}
					int second;
					if ((second = regs[9]) != first) {
						if (second < first) {
							int swap = second;
							second = first;
							first = swap;
						}
						int allowed = 1;
						// During a paused match, moving a starter to the bench is a substitution.
						// The starter must not have flag 2, the bench player's flag must be at
						// most 1, and fewer than three may be made. A bench player cannot come on
						// in slot 0 with a flag above 1.
						if (editingPausedMatch) {
							if (first < 11 && second >= 11) {
								if (playerFlags[first] != 2 && playerFlags[second] <= 1 && substitutions <= 2) {
									substitutions++;
								} else {
									allowed = 0;
								}
							} else if (first == 0 && playerFlags[second] > 1) {
								allowed = 0;
							}
						}
						if (allowed != 0) {
							int player = vars[210 + first];
							vars[210 + first] = vars[210 + second];
							vars[210 + second] = player;
							byte flag = playerFlags[first];
							playerFlags[first] = playerFlags[second];
							playerFlags[second] = flag;
							// After the swap, slot second holds the player taken off. Bit 2 gives
							// that player a flag above 1, so the player cannot come back on.
							if (editingPausedMatch && first < 11 && second >= 11) {
								playerFlags[second] |= 4;
							}
						}
						buildPlayerList(false);
					}
					regs[9] = 255;
					updateFormation();
				}
				break;
			case 3:
				// Menu 3 applies sound and music choices when select is pressed.
				if (item == 1 && (keys & 64) != 0) {
					SoundManager.setEnabled(regs[0] != 0);
					SoundManager.play(0, false);
				}
				if (item == 4 && (keys & 64) != 0) {
					GameCanvas.musicOption = regs[2];
				}
				break;
			default:
				break;
		}
		return keys;
	}
	/**
	 * Runs the action that script action 6 names for the current menu.
	 */
	private static final void onItemAction(int menu, int action) {
		switch (menu) {
			case 1:
				switch (action) {
					case 0: {
						for (int i = 0; i < 20; i++) {
							playerFlags[i] = 0;
						}
						random.nextInt();
						substitutions = 0;
						editingPausedMatch = false;
						GameCanvas.tieBreak = vars[9];
						vars[175] = 1;
						for (int i = 0; i < 20; i++) {
							GameCanvas.savedLineup[i] = (byte)vars[210 + i];
						}
						// The fixture mode picks a random scheme whose bit is set for this league
						// and round. Mask 6 allows bits 1 and 2, so colorOrder gives 4 or 2.
						if (vars[172] == 2) {
							byte allowed = schemeMasks[vars[169]][vars[163]];
							int pick;
							do {
								pick = (random.nextInt() & 65535) % 6;
							} while ((allowed & 1 << pick) == 0);
							GameCanvas.colorScheme = colorOrder[pick];
							break;
						}
						GameCanvas.colorScheme = vars[8];
						break;
					}
					case 1:
						if (vars != null) {
							saveSettings();
							int savedMenu = menuId;
							menuId = 30;
							saveSettings();
							menuId = savedMenu;
						}
						GameCanvas.setScene(9);
						return;
					case 2:
						break;
					case 3:
						editingPausedMatch = false;
						GameCanvas.menuStartPage = 1;
						GameCanvas.nextScreen = 4;
						GameCanvas.setScene(3);
						changePage(1);
						return;
					case 4:
						if (editingPausedMatch) {
							// In a paused match this resumes play through action 2 instead of
							// returning to page 1.
							onItemAction(menu, 2);
							return;
						}
						changePage(1);
						return;
					case 5:
						if (vars != null) {
							saveSettings();
							int savedMenu = menuId;
							menuId = 30;
							saveSettings();
							menuId = savedMenu;
						}
						// Settings are saved before the app is destroyed and moreGamesUrl is requested.
						GameCanvas.midlet.destroyApp(true);
						try {
							GameCanvas.midlet.platformRequest(moreGamesUrl);
						} catch (Exception e) {
							e.printStackTrace();
						}
						GameCanvas.midlet.notifyDestroyed();
						return;
					default:
						return;
				}
				// Actions 0 and 2 reach here and hand the match settings to GameCanvas.
				SoundManager.stop();
				GameCanvas.musicOption = vars[1];
				startMatch();
				GameCanvas.nextScreen = 6;
				GameCanvas.setScene(5);
				GameCanvas.pauseRequested = false;
				GameCanvas.designatedTakers[0] = (byte)(vars[5] + 1);
				GameCanvas.designatedTakers[1] = (byte)(vars[6] + 1);
				GameCanvas.designatedTakers[2] = (byte)(vars[7] + 1);
				return;
			case 2:
				switch (action) {
					case 0:
					case 1:
						// The action number itself, 0 or 1, becomes the session sound setting.
						soundSetting = (byte)action;
						GameCanvas.setScene(3);
						GameCanvas.nextScreen = 4;
						GameCanvas.readMoreGamesSettings();
						return;
					default:
						return;
				}
			case 3:
				switch (action) {
					case 0:
						GameCanvas.setScene(6);
						break;
					case 1:
						editingPausedMatch = false;
						GameCanvas.menuStartPage = -1;
						GameCanvas.nextScreen = 4;
						GameCanvas.setScene(3);
						GameCanvas.pauseRequested = false;
						break;
					case 2:
					case 3:
						// Action 2 opens menu 1 at page 26 and action 3 at page 4, both in
						// paused-match editing.
						if (action == 2) {
							GameCanvas.menuStartPage = 26;
						} else {
							GameCanvas.menuStartPage = 4;
						}
						editingPausedMatch = true;
						GameCanvas.nextScreen = 4;
						GameCanvas.setScene(3);
						GameCanvas.pauseRequested = false;
						break;
					default:
						break;
				}
				return;
			default:
				break;
		}
	}
	/**
	 * rect[0..3] is the element box and rect[4..7] its parent. Anchors 2..11 place players from
	 * formationSpots, whose 16.16 values lie on a 160 by 96 pitch scaled to the room left in the parent.
	 * For example, x 80 in a 100-wide parent with a 10-wide element gives 80*90/160 = 45.
	 */
	private static final void adjustPosition(int menu, int[] rect, int anchorId) {
		switch (menu) {
			case 1:
				// Anchor 1 puts the element at the parent's left edge, halfway down.
				if (anchorId == 1) {
					rect[0] = rect[4];
					rect[1] = rect[5] + rect[7] / 2;
				}
				if (anchorId >= 2 && anchorId <= 11) {
					rect[0] = rect[4] + (formationSpots[anchorId - 1][1] >> 16) * (rect[6] - rect[2]) / 160;
					rect[1] = rect[5] + (formationSpots[anchorId - 1][0] >> 16) * (rect[7] - rect[3]) / 96;
				}
				// Anchors 30 to 32 place three marks on the pitch, shifted by the tactic in
				// regs[1].
				if (anchorId == 30) {
					rect[0] = rect[4] + (rect[6] - rect[2]) / 2;
					rect[1] = rect[5] + (rect[7] - rect[3]) / 4;
					if (regs[1] == 4) {
						rect[1] -= (rect[7] - rect[3]) / 6;
					}
					if (regs[1] == 3) {
						rect[1] -= (rect[7] - rect[3]) / 8;
					}
				} else if (anchorId == 31) {
					rect[0] = rect[4] + (rect[6] - rect[2]) / 2;
					rect[1] = rect[5] + (rect[7] - rect[3]) * 3 / 4;
					if (regs[1] == 4) {
						rect[1] += (rect[7] - rect[3]) / 4;
					}
					if (regs[1] == 3) {
						rect[1] += (rect[7] - rect[3]) / 8;
					}
				} else if (anchorId == 32) {
					rect[0] = rect[4] + (rect[6] - rect[2]) * 3 / 4;
					rect[1] = rect[5] + (rect[7] - rect[3]) / 2;
					if (regs[1] == 3) {
						rect[0] -= (rect[6] - rect[2]) / 8;
					}
				}
				if (regs[1] == 1 && anchorId >= 30 && anchorId <= 32) {
					rect[0] -= (rect[6] - rect[2]) / 8;
				}
				break;
			default:
				break;
		}
	}
	/**
	 * scenarios holds 13-int scenario records ended by -1: leagues and teams at 0..3, the minute
	 * at 4, the score at 5 and 6, and match settings after that. This builds textBuffers[0] as a
	 * four-entry text table of both team names, the minute and the score. Record 0 gives "27" and
	 * "0 - 2".
	 */
	private static final void setupScenario(int index) {
		regs[4] = index + 1;
		textBuffers[0][0] = 4;
		int base = index * 13;
		vars[230] = scenarios[base + 0];
		vars[232] = scenarios[base + 2];
		vars[200] = scenarios[base + 1];
		vars[201] = scenarios[base + 3];
		int league = teamU16(scenarios[base + 0] * 2 + 1);
		// Each name is a length-prefixed entry, so the table's four entries are both names, the
		// minute and the score.
		int pos = appendName(0, teamU16(scenarios[base + 1] * 2 + league + 1), 1);
		int league2 = teamU16(scenarios[base + 2] * 2 + 1);
		pos = appendName(0, teamU16(scenarios[base + 3] * 2 + league2 + 1), pos);
		// The minute entry has 2 digits and the score entry has 5 bytes ("a - b"), so each score
		// digit has to be 0..9.
		textBuffers[0][pos + 0] = 2;
		textBuffers[0][pos + 1] = 0;
		textBuffers[0][pos + 2] = (byte)(scenarios[base + 4] / 10 + 48);
		textBuffers[0][pos + 3] = (byte)(scenarios[base + 4] % 10 + 48);
		pos += 4;
		textBuffers[0][pos + 0] = 5;
		textBuffers[0][pos + 1] = 0;
		textBuffers[0][pos + 2] = (byte)(scenarios[base + 5] + 48);
		textBuffers[0][pos + 3] = 32;
		textBuffers[0][pos + 4] = 45;
		textBuffers[0][pos + 5] = 32;
		textBuffers[0][pos + 6] = (byte)(scenarios[base + 6] + 48);
		regs[1] = scenarios[base + 7];
		regs[2] = scenarios[base + 8] + 1;
		regs[3] = scenarios[base + 8] + 3;
	}
	/**
	 * Builds both team lists, ratings and kits for the league and team registers 0..3, and tints
	 * both shirts. distinct asks chooseKits to avoid kits of the same color.
	 */
	private static final void updateTeams(boolean distinct) {
		buildTeamList(0, regs[0]);
		buildTeamList(1, regs[2]);
		regs[10] = teamRating(regs[0], regs[1]);
		regs[11] = teamRating(regs[2], regs[3]);
		// Each team register's range is its league's team count, with wrapping on.
		regFlags[1] = (byte)(teamData[teamU16(regs[0] * 2 + 1)] | 128);
		regFlags[3] = (byte)(teamData[teamU16(regs[2] * 2 + 1)] | 128);
		chooseKits(regs[0], regs[1], regs[2], regs[3], distinct);
		images[0][0] = GameCanvas.createTintedImage(shirtImage, shirtImage.length, teamColors[0]);
		images[0][1] = GameCanvas.createTintedImage(shirtImage, shirtImage.length, teamColors[1]);
	}
	private static final void changeTeam(int keys, int mode) {
		// focusedItem/2 picks the side. reg is that side's team register and reg-1 its league.
		int reg = focusedItem / 2 * 2 + 1;
		byte teamCount = teamData[teamU16(regs[reg - 1] * 2 + 1)];
		if ((focusedItem & 1) == 0) {
			regFlags[reg] = (byte)(teamCount | 128);
			buildTeamList(focusedItem / 2, regs[reg - 1]);
		}
		// In mode 2, picking the same team as the other side steps again in the key's direction,
		// wrapping within the league. With 11 teams, -1 wraps to 10.
		do {
			if (regs[1] == regs[3] && regs[0] == regs[2] && mode == 2) {
				if ((keys & 1) != 0) {
					regs[reg]--;
				} else {
					regs[reg]++;
				}
			}
			if (regs[reg] < 0) {
				regs[reg] = teamCount - 1;
			}
			if (regs[reg] >= teamCount) {
				regs[reg] = 0;
			}
		} while (regs[1] == regs[3] && regs[0] == regs[2] && mode == 2);
		chooseKits(regs[0], regs[1], regs[2], regs[3], mode == 2);
		images[0][0] = GameCanvas.createTintedImage(shirtImage, shirtImage.length, teamColors[0]);
		regs[10] = teamRating(regs[0], regs[1]);
		if (mode == 2) {
			images[0][1] = GameCanvas.createTintedImage(shirtImage, shirtImage.length, teamColors[1]);
			regs[11] = teamRating(regs[2], regs[3]);
		}
	}
	/**
	 * Chooses kit offset 0 or 4 for each side and fills teamColors from the palette. Side 2 starts
	 * in kit 4. On a clash it tries side 2 in kit 0, and then side 1 in kit 4.
	 */
	private static final void chooseKits(int league1, int team1, int league2, int team2, boolean avoidClash) {
		int[] teams = { 0, 0 };
		int[] kits = { 0, 4 };
		teams[0] = teamU16(team1 * 2 + teamU16(league1 * 2 + 1) + 1);
		teams[1] = teamU16(team2 * 2 + teamU16(league2 * 2 + 1) + 1);
		if (avoidClash && sameKitColor(teams[0], teams[1], kits[0], kits[1])) {
			kits[1] = 0;
			if (sameKitColor(teams[0], teams[1], kits[0], kits[1])) {
				kits[0] = 4;
				if (sameKitColor(teams[0], teams[1], kits[0], kits[1])) {
					kits[0] = 4;
				}
			}
		}
		// Palette entries are 4 bytes after the league offset table, and the low 3 bytes give the
		// RGB.
		int colorBase = teamData[0] * 2 + 1;
		for (int side = 0; side < 2; side++) {
			// The top two bits of kit byte 20 choose how the kit's colors are spread over the five
			// slots.
			int pattern = teamData[teams[side] + 20 + kits[side]] >> 6 & 3;
			teamColors[side][1] = teamU32(colorBase + (teamData[teams[side] + 20 + kits[side]] & 63) * 4) & 16777215;
			teamColors[side][2] = teamU32(colorBase + teamData[teams[side] + 19 + kits[side]] * 4) & 16777215;
			teamColors[side][4] = teamU32(colorBase + teamData[teams[side] + 22 + kits[side]] * 4) & 16777215;
			switch (pattern) {
				case 0:
					teamColors[side][3] = teamU32(colorBase + (teamData[teams[side] + 20 + kits[side]] & 63) * 4) & 16777215;
					teamColors[side][0] = teamU32(colorBase + (teamData[teams[side] + 20 + kits[side]] & 63) * 4) & 16777215;
					break;
				case 1:
					teamColors[side][3] = teamU32(colorBase + (teamData[teams[side] + 20 + kits[side]] & 63) * 4) & 16777215;
					teamColors[side][0] = teamU32(colorBase + (teamData[teams[side] + 21 + kits[side]] & 63) * 4) & 16777215;
					break;
				case 2:
					teamColors[side][3] = teamU32(colorBase + (teamData[teams[side] + 20 + kits[side]] & 63) * 4) & 16777215;
					teamColors[side][0] = teamU32(colorBase + (teamData[teams[side] + 21 + kits[side]] & 63) * 4) & 16777215;
					teamColors[side][1] = teamU32(colorBase + (teamData[teams[side] + 21 + kits[side]] & 63) * 4) & 16777215;
					break;
				default:
					break;
			}
		}
	}
	/**
	 * Row vars[202]+1 of formationZones says how many of the 20 lineup slots take each value from row
	 * 0; {1,4,4,2,9} fills 1, 4, 4, 2 and 9 slots. formationPositions then gives the 11 positions of the
	 * formation.
	 */
	private static final void updateFormation() {
		int reg = 10;
		int row = vars[202] + 1;
		for (int zone = 0; zone < 5; zone++) {
			for (int n = formationZones[row][zone]; n > 0; n--) {
				regs[reg] = formationZones[0][zone];
				reg++;
			}
		}
		reg = 30;
		int formation = vars[202];
		for (int i = 0; i < 11; i++) {
			regs[reg] = formationPositions[formation][i];
			reg++;
		}
	}
	/**
	 * Bubble-sorts the league's teams by points and then goal difference, with ties keeping index
	 * order, and writes six registers per row from regs[10]: team, points, wins, draws, losses and
	 * goal difference.
	 */
	private static final void sortStandings() {
		byte[] order = new byte[22];
		int teams = vars[171];
		for (int i = 0; i < teams; i++) {
			order[i] = (byte)i;
		}
		int swapped = 1;
		while (swapped != 0) {
			swapped = 0;
			for (int i = 0; i < teams - 1; i++) {
				byte first = order[i];
				byte second = order[i + 1];
				if (vars[30 + first * 5] < vars[30 + second * 5]
						|| vars[30 + first * 5] == vars[30 + second * 5] && vars[34 + first * 5] < vars[34 + second * 5]) {
					order[i] = second;
					order[i + 1] = first;
					swapped = 1;
				}
			}
		}
		for (int i = 0; i < teams; i++) {
			byte team = order[i];
			regs[10 + i * 6] = team;
			regs[11 + i * 6] = vars[30 + team * 5];
			regs[12 + i * 6] = vars[31 + team * 5];
			regs[13 + i * 6] = vars[32 + team * 5];
			regs[14 + i * 6] = vars[33 + team * 5];
			regs[15 + i * 6] = vars[34 + team * 5];
		}
	}
	private static final int teamU16(int off) {
		return teamData[off + 0] & 255 | (teamData[off + 1] & 255) << 8;
	}
	private static final int teamU32(int off) {
		return teamData[off + 0] & 255 | (teamData[off + 1] & 255) << 8 | (teamData[off + 2] & 255) << 16 | (teamData[off + 3] & 255) << 24;
	}
	/**
	 * Maps team byte 29 to a shown rating. A value of 90 gives (34*91>>8)*10 = 120.
	 */
	private static final int teamRating(int league, int team) {
		return ((teamData[teamU16(teamU16(league * 2 + 1) + team * 2 + 1) + 29] - 56) * 91 >> 8) * 10;
	}
	/**
	 * Fills textBuffers[buffer] with the league's team names as a text table.
	 */
	private static final void buildTeamList(int buffer, int league) {
		int offset = teamU16(league * 2 + 1);
		byte count = teamData[offset];
		textBuffers[buffer][0] = count;
		int pos = 1;
		for (int i = 0; i < count; i++) {
			pos = appendName(buffer, teamU16(i * 2 + teamU16(league * 2 + 1) + 1), pos);
		}
	}
	/**
	 * Appends a name of up to 19 bytes as an entry. The first loop leaves its last index plus one
	 * as the low length byte, so "ABC" stores 3. It returns the next free position.
	 */
	private static final int appendName(int buffer, int src, int pos) {
		for (int i = 0; i < 19 && teamData[src + i] != 0; i++) {
			textBuffers[buffer][pos] = (byte)(i + 1);
		}
		textBuffers[buffer][pos + 1] = 0;
		pos += 2;
		for (int i = 0; i < 19 && teamData[src + i] != 0; i++) {
			textBuffers[buffer][pos++] = teamData[src + i];
		}
		return pos;
	}
	/**
	 * Lists the lineup's player names in textBuffers[0]. bench lists the 19 slots after slot 0.
	 * Otherwise it lists all 20 and puts the byte after each name length into regs[41+i].
	 */
	private static final void buildPlayerList(boolean bench) {
		int league = teamU16(vars[230] * 2 + 1);
		int players = teamU16(vars[200] * 2 + league + 1) + 30;
		int count;
		int first;
		if (bench) {
			count = 19;
			first = 211;
		} else {
			count = 20;
			first = 210;
		}
		textBuffers[0][0] = (byte)count;
		int pos = 1;
		for (int i = 0; i < count; i++) {
			if (editingPausedMatch && !bench) {
				regs[61 + i] = playerFlags[i] & 3;
			}
			int p = players;
			// A player record is a length byte, one byte, length-1 name bytes and 5 trailing
			// bytes, so it spans length+6 bytes.
			for (int k = 0; k < vars[first + i]; k++) {
				p += teamData[p] + 1 + 5;
			}
			if (!bench) {
				regs[41 + i] = teamData[p + 1];
			}
			byte nameLen = teamData[p++];
			textBuffers[0][pos + 0] = (byte)(nameLen - 1);
			textBuffers[0][pos + 1] = 0;
			pos += 2;
			p++;
			for (int k = 0; k < nameLen - 1; k++) {
				textBuffers[0][pos] = teamData[p++];
				pos++;
			}
			regs[180 + i] = (byte)(i + 1);
		}
	}
	/**
	 * Copies all 20 names, padded with zeros to 30 bytes, and the shirt numbers as one or two
	 * ASCII digits. It then decodes the stats of the 11 starters in the side's lineup order
	 * GameCanvas.lineups[side].
	 */
	private static final void loadPlayers(int side, int offset, int[] stats) {
		int start = offset;
		for (int i = 0; i < 20; i++) {
			byte nameLen = teamData[offset++];
			offset++;
			for (int k = 1; k < nameLen; k++) {
				GameCanvas.playerTexts[side][i * 3 + 0][k - 1] = teamData[offset++];
			}
			for (int k = nameLen - 1; k < 30; k++) {
				GameCanvas.playerTexts[side][i * 3 + 0][k] = 0;
			}
			int number;
			// The low 7 bits of the fifth trailing byte are the shirt number, written as one digit
			// below 10 and two otherwise.
			if ((number = teamData[offset + 4] & 127) < 10) {
				GameCanvas.playerTexts[side][i * 3 + 1][0] = (byte)(48 + number % 10);
				GameCanvas.playerTexts[side][i * 3 + 1][1] = 0;
			} else {
				GameCanvas.playerTexts[side][i * 3 + 1][0] = (byte)(48 + number / 10);
				GameCanvas.playerTexts[side][i * 3 + 1][1] = (byte)(48 + number % 10);
				GameCanvas.playerTexts[side][i * 3 + 1][2] = 0;
			}
			offset += 5;
		}
		for (int i = 0; i < 11; i++) {
			int p = start;
			for (int k = 0; k < GameCanvas.lineups[side][i]; k++) {
				p += teamData[p] + 1 + 5;
			}
			int statPos;
			int bits = teamU32(statPos = p + (teamData[p] + 1));
			int shift = 0;
			// each stat is a bit field scaled from [statMin, 100] percent of statMax
			for (int s = 0; s < 10; s++) {
				stats[s] = bits >> shift & (1 << statBits[s]) - 1;
				// Raw 15 of a 4-bit stat with min 50 and max 255 gives (15*50/15+50)*255/100 =
				// 255, and raw 0 gives 127.
				stats[s] = (stats[s] * (100 - statMin[s]) / ((1 << statBits[s]) - 1) + statMin[s]) * statMax[s] / 100;
				shift += statBits[s];
			}
			// stats[10] joins the two bits above the 30 stat bits with bit 7 of the fifth byte,
			// giving 0..7.
			stats[10] = (bits >> shift & 3) << 1 | teamData[statPos + 4] >> 7 & 1;
			stats[11] = teamData[statPos + 4] & 127;
			GameCanvas.setPlayerStats(side, i, stats);
		}
	}
	/**
	 * Compares the fourth byte of the two kits' palette entries, a byte that chooseKits masks out
	 * of the color.
	 */
	private static final boolean sameKitColor(int team1, int team2, int kit1, int kit2) {
		int colorBase = teamData[0] * 2 + 1 + 3;
		if (teamData[colorBase + (teamData[team1 + 20 + kit1] & 63) * 4] == teamData[colorBase + (teamData[team2 + 20 + kit2] & 63) * 4]) {
			return true;
		}
		return false;
	}
	/**
	 * Builds this round's fixtures and stores the home and away teams of the match that includes
	 * vars[170] in vars[233] and vars[234].
	 */
	private static final void findOwnFixture() {
		buildFixtures(vars[163], vars[171]);
		for (int i = 0; i < vars[171] / 2; i++) {
			if (fixtures[i][0] == vars[170] || fixtures[i][1] == vars[170]) {
				vars[233] = fixtures[i][0];
				vars[234] = fixtures[i][1];
			}
		}
	}
	private static final void startMatch() {
		int homeLeague = vars[230];
		int awayLeague = vars[232];
		int homeTeam = vars[200];
		int awayTeam = vars[201];
		// Teams are keyed as team | league << 8. The player's team is always side 0, and
		// GameCanvas.mirrored records that it plays away.
		int ownTeam = homeTeam | homeLeague << 8;
		GameCanvas.matchKind = 2;
		if (vars[172] == 2) {
			findOwnFixture();
			homeTeam = vars[233];
			awayTeam = vars[234];
			ownTeam = vars[170] | homeLeague << 8;
			GameCanvas.matchKind = 1;
		} else if (vars[172] == 3 && !editingPausedMatch) {
			int base = vars[231] * 13;
			int[] scenario;
			(scenario = new int[10])[0] = scenarios[base + 5];
			scenario[1] = scenarios[base + 6];
			scenario[3] = scenarios[base + 4];
			scenario[4] = 0;
			scenario[5] = scenarios[base + 9];
			scenario[6] = scenarios[base + 11] << 16;
			scenario[7] = scenarios[base + 12] << 16;
			scenario[8] = scenarios[base + 10];
			scenario[9] = scenarios[base + 8];
			// Minutes become a period and a minute within it: 27 gives period 1 at 27, and 100
			// gives period 3 at 10.
			if (scenario[3] < 45) {
				scenario[2] = 1;
			} else if (scenario[3] < 90) {
				scenario[2] = 2;
			} else if (scenario[3] < 105) {
				scenario[2] = 3;
				scenario[3] -= 90;
			} else if (scenario[3] < 120) {
				scenario[2] = 4;
				scenario[3] -= 90;
			}
			GameCanvas.saveState(scenario);
		}
		// vars[3] picks 3, 5 or 7 from matchLengths.
		GameCanvas.matchMinutes = matchLengths[vars[3]];
		GameCanvas.difficulty = 3 - vars[4];
		for (int i = 0; i < 11; i++) {
			GameCanvas.lineups[0][i] = (byte)vars[210 + i];
			GameCanvas.lineups[1][i] = (byte)i;
		}
		// Per side: [0] 1 for the player's side, [1] formation, [2] tactic, [3] side, [5..9] kit
		// colors. Side 0's lineup comes from vars[210..220], and side 1 uses slots 0..10 in order.
		int[] info = new int[12];
		chooseKits(homeLeague, homeTeam, awayLeague, awayTeam, true);
		if ((homeTeam | homeLeague << 8) == ownTeam) {
			GameCanvas.mirrored = false;
		} else {
			GameCanvas.mirrored = true;
		}
		int team;
		if ((homeTeam | homeLeague << 8) == ownTeam) {
			team = teamU16(homeTeam * 2 + teamU16(homeLeague * 2 + 1) + 1);
		} else {
			team = teamU16(awayTeam * 2 + teamU16(awayLeague * 2 + 1) + 1);
		}
		for (int i = 0; i < 19; i++) {
			GameCanvas.teamNames[0][i] = teamData[team + i];
		}
		info[0] = 1;
		info[1] = (byte)vars[202];
		info[2] = (byte)vars[203];
		info[3] = 0;
		info[4] = 0;
		int kit = 0;
		if (GameCanvas.mirrored) {
			kit = 1;
		}
		for (int i = 0; i < 5; i++) {
			info[5 + i] = teamColors[kit][i];
		}
		GameCanvas.setTeamData(0, info);
		team += 30;
		loadPlayers(0, team, info);
		int other;
		if ((homeTeam | homeLeague << 8) == ownTeam) {
			other = teamU16(awayTeam * 2 + teamU16(awayLeague * 2 + 1) + 1);
		} else {
			other = teamU16(homeTeam * 2 + teamU16(homeLeague * 2 + 1) + 1);
		}
		for (int i = 0; i < 19; i++) {
			GameCanvas.teamNames[1][i] = teamData[other + i];
		}
		info[0] = 0;
		info[1] = teamData[other + 27] >> 4 & 15;
		info[2] = 3;
		info[3] = 1;
		info[4] = 0;
		int otherKit = 1;
		if (GameCanvas.mirrored) {
			otherKit = 0;
		}
		for (int i = 0; i < 5; i++) {
			info[5 + i] = teamColors[otherKit][i];
		}
		GameCanvas.setTeamData(1, info);
		other += 30;
		loadPlayers(1, other, info);
	}
	/**
	 * Fills vars[140..140+count-1] with a random order of 0..count-1, retrying each draw until it
	 * is unused. buildFixtures reads one value per round.
	 */
	private static final void shuffleOrder(int count) {
		int i = 0;
		while (i < count) {
			while (true) {
				vars[140 + i] = (random.nextInt() & 65535) % count;
				int duplicate = 0;
				for (int k = 0; k < i; k++) {
					if (vars[140 + k] == vars[140 + i]) {
						duplicate = 1;
						break;
					}
				}
				if (duplicate == 0) {
					i++;
					break;
				}
			}
		}
	}
	/**
	 * Pairs teams for a round by rotation, with team teams-1 fixed. An even seed starts at seed/2.
	 * An odd seed starts half way round and gives the fixed team the home side. With 4 teams, seed
	 * 0 gives 0-3 and 1-2, and seed 1 gives 3-2 and 0-1.
	 */
	private static final void buildFixtures(int round, int teams) {
		int seed = vars[140 + round];
		int pair = 0;
		int start;
		if ((seed & 1) == 0) {
			start = seed / 2;
		} else {
			start = (teams - 1) / 2 + seed / 2 + 1;
		}
		for (int i = 0; i < teams / 2; i++) {
			int home = (start + i) % (teams - 1);
			int away;
			if (i == 0) {
				if ((seed & 1) != 0) {
					away = home;
					home = teams - 1;
				} else {
					away = teams - 1;
				}
			} else {
				away = (teams - 1 - i + start) % (teams - 1);
			}
			fixtures[pair][0] = (byte)home;
			fixtures[pair][1] = (byte)away;
			pair++;
		}
	}
	/**
	 * Records every result of the round in regs (four per match from regs[10]) and standings. The
	 * player's match takes ownResult, and the others are simulated. Results pack home goals in the
	 * low byte and away goals from bit 16.
	 */
	private static final void playRound(int ownResult) {
		for (int i = 0; i < vars[171] / 2; i++) {
			int result;
			if (fixtures[i][0] != vars[170] && fixtures[i][1] != vars[170]) {
				result = simulateMatch(fixtures[i][0], fixtures[i][1]);
			} else {
				result = ownResult;
			}
			byte home = fixtures[i][0];
			byte away = fixtures[i][1];
			int homeGoals = result & 255;
			int awayGoals = result >> 16;
			regs[10 + i * 4] = home;
			regs[11 + i * 4] = away;
			regs[12 + i * 4] = homeGoals;
			regs[13 + i * 4] = awayGoals;
			int homeBase = home * 5;
			int awayBase = away * 5;
			// A win gives 3 points and a draw 1 each. Wins, draws and losses are counted and goal
			// difference is adjusted.
			if (homeGoals == awayGoals) {
				vars[30 + homeBase]++;
				vars[30 + awayBase]++;
				vars[32 + homeBase]++;
				vars[32 + awayBase]++;
			} else if (homeGoals > awayGoals) {
				vars[30 + homeBase] += 3;
				vars[31 + homeBase]++;
				vars[33 + awayBase]++;
			} else {
				vars[30 + awayBase] += 3;
				vars[33 + homeBase]++;
				vars[31 + awayBase]++;
			}
			vars[34 + homeBase] += homeGoals - awayGoals;
			vars[34 + awayBase] += awayGoals - homeGoals;
		}
	}
	/**
	 * Gives five zone strengths per team from byte 29 plus noise, and runs 7..14 attacks per pass.
	 * Winning a duel advances a zone, and reaching zone 5 scores when a random byte exceeds 64.
	 * Losing hands play over at the mirrored zone, at least 1. Each pass's goals count for the
	 * side that started it.
	 */
	private static final int simulateMatch(int home, int away) {
		int[] goals = new int[2];
		int[][] strength = new int[2][5];
		goals[0] = 0;
		goals[1] = 0;
		int league = teamU16(vars[230] * 2 + 1);
		int homeOff = teamU16(home * 2 + league + 1);
		int awayOff = teamU16(away * 2 + league + 1);
		for (int i = 0; i < 5; i++) {
			strength[0][i] = teamData[homeOff + 29] + ((random.nextInt() & 15) - 6);
			strength[1][i] = teamData[awayOff + 29] + ((random.nextInt() & 15) - 7);
		}
		int attacks = 7 + (random.nextInt() & 7);
		for (int side = 0; side < 2; side++) {
			int owner = side;
			int zone = 2;
			for (int n = 0; n < attacks; n++) {
				if (strength[owner][zone] + (random.nextInt() >> 7 & 7) + 2 >= strength[owner ^ 1][4 - zone] + (random.nextInt() & 7)) {
					if (++zone == 5) {
						if ((random.nextInt() >> 9 & 255) > 64) {
							goals[side]++;
							zone = 2;
						} else {
							zone = 1;
						}
						owner ^= 1;
					}
				} else {
					owner ^= 1;
					if ((zone = 4 - zone) <= 0) {
						zone = 1;
					}
				}
			}
		}
		int result = goals[1] << 16 | goals[0];
		System.gc();
		return result;
	}
	/**
	 * Sets regs[30..32] for the tactic in regs[1].
	 */
	private static final void setupTactics() {
		switch (regs[1]) {
			case 0:
				regs[30] = 3;
				regs[31] = 3;
				regs[32] = 1;
				return;
			case 1:
				regs[30] = 0;
				regs[31] = 0;
				regs[32] = 0;
				return;
			case 2:
				regs[30] = 1;
				regs[31] = 1;
				regs[32] = 1;
				return;
			case 3:
				regs[30] = 3;
				regs[31] = 3;
				regs[32] = 3;
				return;
			case 4:
				regs[30] = 2;
				regs[31] = 2;
				regs[32] = 1;
				break;
			default:
				break;
		}
	}
}
