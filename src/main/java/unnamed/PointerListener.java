package unnamed;

/**
 * Constant tables of the game: resource packs and lists, skins, layouts, prices, levels and hints.
 */
public interface PointerListener
{
	/** Pack files by number: 0-3 resource groups, 4 levels, 5 actor and unit sprites, 8 sounds, 9 help pictures. */
	String[] resourceFiles = { "r0.dat", "r1.dat", "r2.dat", "r3.dat", "r4.dat", "r5.dat", "r6.dat", "r7.dat", "r8.dat", "r9.dat" };

	/** Resources cached per group: {0 image or 1 bytes, id in the group's pack}. */
	int[][][] resourceLists = {
		// Group 0: data table, loading bar, glyph sheets and data, splash
		{ { 1, 0 }, { 0, 1 }, { 0, 2 }, { 0, 3 }, { 1, 4 }, { 0, 5 }, { 0, 6 }, { 0, 7 }, { 1, 8 }, { 0, 9 }, { 1, 10 }, { 0, 11 }, { 1, 12 } },
		// Group 1: menu widgets, skins and panels
		{ { 0, 0 }, { 0, 1 }, { 0, 2 }, { 0, 3 }, { 0, 65536 }, { 1, 131072 }, { 0, 131074 }, { 0, 131075 }, { 0, 131076 }, { 0, 131077 },
			{ 0, 131078 }, { 0, 131079 }, { 0, 131080 }, { 0, 131081 }, { 0, 131082 }, { 0, 131083 }, { 0, 196608 }, { 1, 196609 },
			{ 0, 262144 }, { 1, 262145 }, { 0, 262146 }, { 1, 262147 }, { 0, 327680 }, { 1, 327681 }, { 0, 327682 }, { 1, 327683 },
			{ 0, 327684 }, { 1, 327685 }, { 0, 327686 }, { 0, 327687 }, { 0, 327688 }, { 0, 327689 }, { 0, 327690 }, { 0, 327691 },
			{ 0, 327693 }, { 1, 327694 }, { 0, 327695 }, { 0, 327696 } },
		// Group 2: menu backdrop and its corner tiles
		{ { 0, 10 }, { 0, 11 }, { 0, 12 }, { 0, 13 }, { 0, 14 } },
		// Group 3: level, truck, shop, upgrade and map screens
		{ { 0, 4 }, { 1, 7 }, { 1, 8 }, { 0, 9 }, { 0, 16 }, { 0, 65538 }, { 0, 65539 }, { 0, 65556 }, { 0, 65558 }, { 0, 65559 },
			{ 0, 65560 }, { 0, 131074 }, { 0, 131077 }, { 0, 196610 }, { 0, 196612 }, { 1, 196613 }, { 0, 262144 }, { 1, 262145 },
			{ 0, 262148 }, { 0, 262155 }, { 0, 262156 }, { 1, 262157 }, { 0, 327682 }, { 1, 327683 }, { 0, 327684 }, { 0, 327685 },
			{ 1, 327686 }, { 0, 327687 }, { 1, 327688 }, { 0, 393216 }, { 1, 458752 }, { 1, 458753 }, { 0, 458754 }, { 0, 524288 },
			{ 1, 589824 }, { 0, 589825 }, { 0, 589828 }, { 0, 655362 }, { 0, 786433 }, { 0, 786435 }, { 1, 786436 }, { 0, 786437 },
			{ 0, 786438 }, { 0, 786439 }, { 0, 786440 }, { 0, 786441 }, { 0, 851968 }, { 1, 851969 }, { 0, 851970 }, { 1, 851971 },
			{ 0, 851972 }, { 1, 851973 }, { 0, 851974 }, { 1, 851975 }, { 0, 917504 }, { 0, 917505 }, { 0, 917506 }, { 0, 917507 } } };

	/** Language codes; string file "locale_" + code, language names are strings 0-5. */
	String[] localeCodes = { "en", "de", "fr", "es", "it", "pt" };

	/** Sounds: {id in the sound pack, sound number}. */
	int[][] soundTable = { { 0, 0 }, { 1, 1 }, { 2, 2 }, { 3, 3 }, { 4, 4 }, { 5, 5 }, { 6, 6 }, { 7, 7 }, { 8, 8 }, { 9, 9 },
		{ 10, 10 }, { 11, 11 }, { 12, 12 }, { 13, 13 }, { 14, 14 }, { 15, 15 }, { 16, 16 }, { 17, 17 }, { 18, 18 }, { 19, 19 },
		{ 20, 20 }, { 21, 21 }, { 22, 22 }, { 23, 23 }, { 24, 24 }, { 25, 25 }, { 26, 26 }, { 27, 27 }, { 28, 28 }, { 29, 29 },
		{ 30, 30 }, { 31, 31 }, { 32, 32 }, { 33, 33 }, { 34, 34 }, { 35, 35 }, { 36, 36 }, { 37, 37 }, { 38, 38 }, { 39, 39 },
		{ 40, 40 } };

	/** Number of entries in soundTable. */
	int soundCount = 41;

	/** Button frame per state (0 normal, 1 pressed, 2 dimmed, 3 selected) for 3- and 4-frame skins. */
	byte[] buttonFrames = { 0, 1, 2, 1 };

	/** Frame per state for 3-frame icon buttons. */
	byte[] iconFrames = { 0, 1, 2, 1 };

	/** Frame per state for 1- and 2-frame skins; only pressed uses the second frame. */
	byte[] plainFrames = { 0, 1, 0, 0 };

	/** Frame per state for 2-frame tabs; pressed and selected show the second frame. */
	byte[] tabFrames = { 0, 1, 0, 1 };

	/** Frame per state for the 5-frame map stage buttons (states 0-4). */
	byte[] stageFrames = { 0, 1, 2, 3, 4 };

	/** Nine-patch border widths {left, top, right, bottom} of the panel skins (group 1 ids 327680, 327684). */
	int[] panelBorders = { 16, 16, 16, 16 };

	/** Nine-patch border widths of the popup bar skin (group 1 id 327682). */
	int[] barBorders = { 12, 12, 12, 12 };

	/** Border widths of the full-width truck screen panel (skin 327680). */
	int[] wideBorders = { 16, 16, 16, 16 };

	/** Frame sequences of menu sprites; [0][6] is the bird's flight. */
	byte[][][] animations = { { { 0 }, { 0, 1 }, { 0, 1, 2 }, { 0, 1, 2, 3 }, { 1, 0 }, { 2, 1, 0 }, { 0, 1, 2, 1 } } };

	/** Help pages: [page][entry] = {x, y} of its pictures and texts, in the order GameScene reads them. */
	int[][][] helpLayout = {
		{ { 20, 20 }, { 20, 120 }, { 170, 120 }, { 170, 20 }, { 320, 16 }, { 320, 100 }, { 320, 184 } },
		{ { 10, 20 }, { 10, 150 }, { 150, 16 }, { 150, 190 } },
		{ { 20, 20 }, { 20, 150 }, { 190, 30 }, { 190, 160 } } };

	/**
	 * Upgrades bought in a level: [row][level - 1] = {price of the next level, value, time or cost}. Row 0 truck
	 * ([2] trip half-time, timer [2] << 10 in 21.11), 1 plane (same), 2 well ([1] percent of water per grass tap,
	 * [2] gold to refill), 3 warehouse ([1] capacity in space units).
	 */
	int[][][] upgradeTable = {
		{ { 300, 0, 6 }, { 600, 0, 5 }, { 1000, 0, 4 }, { 0, 0, 3 } },
		{ { 300, 0, 6 }, { 600, 0, 5 }, { 1000, 0, 4 }, { 0, 0, 3 } },
		{ { 200, 10, 20 }, { 400, 8, 15 }, { 800, 5, 10 }, { 0, 4, 5 } },
		{ { 250, 24, 0 }, { 500, 48, 0 }, { 900, 72, 0 }, { 0, 96, 0 } } };

	/**
	 * Goods: {sell price, warehouse space, per truck slot, unused, goal counter or -1}. Rows 0-3 animal products,
	 * 4-15 workshop products, 16-20 plane goods, 21-24 caught predators.
	 */
	int[][] itemTable = {
		{ 10, 1, 10, 0, 1 }, { 15, 1, 10, 0, 2 }, { 25, 1, 8, 0, 3 }, { 35, 1, 8, 0, 4 },
		{ 30, 2, 5, 0, 5 }, { 40, 2, 5, 0, 6 }, { 50, 2, 5, 0, 7 }, { 60, 2, 5, 0, 8 },
		{ 70, 2, 4, 0, 9 }, { 80, 2, 4, 0, 10 }, { 90, 2, 4, 0, 11 }, { 100, 2, 4, 0, 12 },
		{ 110, 3, 3, 0, 13 }, { 120, 3, 3, 0, 14 }, { 130, 3, 3, 0, 15 }, { 150, 3, 3, 0, 16 },
		{ 5, 1, 10, 0, 17 }, { 8, 1, 10, 0, 18 }, { 10, 1, 10, 0, 19 }, { 12, 1, 10, 0, 20 }, { 15, 1, 10, 0, 21 },
		{ 50, 4, 2, 0, 22 }, { 80, 4, 2, 0, 23 }, { 120, 4, 1, 0, 24 }, { 160, 4, 1, 0, 25 } };

	/** Gold price of each creature button id: 0-3 animals, 4 dog, 5 cat; the truck sells an animal for half. */
	int[] creaturePrices = { 100, 200, 500, 1000, 300, 250 };

	/** Level entities by kind 0-9: {sprite image id, frame table id (pack resourceFiles[3]), price}. */
	int[][] entityTable = {
		{ 720896, 720897, 100 }, { 720898, 720899, 200 }, { 720900, 720901, 500 }, { 720902, 720903, 1000 },
		{ 720904, 720905, 300 }, { 720906, 720907, 250 }, { 720908, 720909, 0 }, { 720910, 720911, 0 },
		{ 720912, 720913, 0 }, { 720914, 720915, 0 } };

	/**
	 * Level screen layout rows {x, y, button x, button y, bar x, bar y}: 0-5 workshop places (x, y top-left),
	 * 6 truck (centre), 7 warehouse (bottom-left), 8 well (bottom-left), 9 plane (centre).
	 */
	int[][] hudLayout = {
		{ 35, 55, 140, 65, 20, 55 }, { 35, 120, 140, 130, 20, 120 }, { 35, 185, 140, 195, 20, 185 },
		{ 505, 125, 460, 135, 607, 125 }, { 505, 190, 460, 200, 607, 190 }, { 505, 255, 460, 265, 607, 255 },
		{ 175, 325, 195, 270, 0, 0 }, { 235, 356, 335, 290, 0, 0 }, { 555, 120, 500, 60, 540, 55 }, { 400, 325, 420, 270, 0, 0 } };

	/** Centres of the four goal icons at the top of the level screen. */
	int[][] goalPositions = { { 316, 20 }, { 356, 20 }, { 396, 20 }, { 436, 20 } };

	/** Top-left of the six workshop places, where a filled place draws its frame. */
	int[][] slotPositions = { { 35, 55 }, { 35, 120 }, { 35, 185 }, { 505, 125 }, { 505, 190 }, { 505, 255 } };

	/** Hint rows {text id or -1, next row or -1, x, y, keep place 0/1}. */
	int[][] hints = {
		{ -1, -1, 0, 0, 0 }, { -1, -1, 0, 0, 0 }, { -1, -1, 0, 0, 0 }, { -1, -1, 0, 0, 0 },
		{ -1, -1, 0, 0, 0 }, { -1, -1, 0, 0, 0 }, { -1, -1, 0, 0, 0 }, { -1, -1, 0, 0, 0 },
		{ -1, -1, 0, 0, 0 }, { 320, -1, 320, 220, 0 }, { 321, -1, 590, 85, 0 }, { 322, 12, 150, 48, 0 },
		{ 323, -1, 175, 303, 0 }, { -1, -1, 0, 0, 0 }, { 325, -1, 300, 120, 0 }, { -1, -1, 0, 0, 0 },
		{ -1, -1, 0, 0, 0 }, { -1, -1, 0, 0, 0 }, { -1, -1, 0, 0, 0 }, { -1, -1, 0, 0, 0 },
		{ -1, -1, 0, 0, 0 }, { -1, -1, 0, 0, 0 }, { 324, -1, 285, 290, 0 }, { -1, -1, 0, 0, 0 },
		{ 326, 25, 320, 180, 0 }, { 327, -1, 610, 330, 0 }, { -1, -1, 0, 0, 0 }, { -1, -1, 0, 0, 0 },
		{ -1, -1, 0, 0, 0 }, { -1, -1, 0, 0, 0 }, { -1, -1, 0, 0, 0 }, { -1, -1, 0, 0, 0 } };

	/** Truck layouts: [0][truck level - 1] = {unused, tray slot count}. */
	int[][][] truckLayouts = { { { 0, 3 }, { 0, 4 }, { 0, 5 }, { 0, 7 } } };

	/** Tray slot offsets from the top-left of the truck picture: [truck level - 1][slot] = {x, y}. */
	int[][][] slotOffsets = {
		{ { 20, 40 }, { 65, 40 }, { 110, 40 } },
		{ { 20, 40 }, { 65, 40 }, { 110, 40 }, { 155, 40 } },
		{ { 20, 40 }, { 65, 40 }, { 110, 40 }, { 155, 40 }, { 20, 85 } },
		{ { 20, 40 }, { 65, 40 }, { 110, 40 }, { 155, 40 }, { 20, 85 }, { 65, 85 }, { 110, 85 } } };

	/** Offset of the tray cost text from the top-left of the truck picture, by truck level - 1. */
	int[][] textOffsets = { { 100, 125 }, { 100, 125 }, { 100, 125 }, { 100, 125 } };

	/** Group 3 image ids of the truck pictures: [0][truck level - 1]. */
	int[][] truckImageIds = { { 917504, 917505, 917506, 917507 } };

	/** Goods that a caught predator of kind 6-9 becomes (rows 0-5 unused). */
	int[] cageItems = { -1, -1, -1, -1, -1, -1, 21, 22, 23, 24 };

	/** Frame of the goods icon sheet (group 3 ids 786435/786436) for each goal counter; 0 is gold. */
	int[] itemFrames = { 0, 0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 15, 16, 17, 18, 19, 20, 21, 22, 23, 24, 25, 26, 27, 28 };

	/** Cage sprite sets of caught predators: {image id, frame table id} in group 3, by set 1-4. */
	int[][] cageSpriteIds = { { 851968, 851969 }, { 851970, 851971 }, { 851972, 851973 }, { 851974, 851975 } };

	/** Well sprites by well level 1-4: {image id, frame table id} in pack resourceFiles[5]. */
	int[][] wellSpriteIds = { { 0, 1 }, { 2, 3 }, { 4, 5 }, { 6, 7 } };

	/** Workshop sprites [kind 0-11][level - 1, 0-4] = {image id, frame table id} in pack resourceFiles[5]. */
	int[][][] unitSpriteIds = {
		{ { 100, 101 }, { 102, 103 }, { 104, 105 }, { 106, 107 }, { 108, 109 } },
		{ { 110, 111 }, { 112, 113 }, { 114, 115 }, { 116, 117 }, { 118, 119 } },
		{ { 120, 121 }, { 122, 123 }, { 124, 125 }, { 126, 127 }, { 128, 129 } },
		{ { 130, 131 }, { 132, 133 }, { 134, 135 }, { 136, 137 }, { 138, 139 } },
		{ { 140, 141 }, { 142, 143 }, { 144, 145 }, { 146, 147 }, { 148, 149 } },
		{ { 150, 151 }, { 152, 153 }, { 154, 155 }, { 156, 157 }, { 158, 159 } },
		{ { 160, 161 }, { 162, 163 }, { 164, 165 }, { 166, 167 }, { 168, 169 } },
		{ { 170, 171 }, { 172, 173 }, { 174, 175 }, { 176, 177 }, { 178, 179 } },
		{ { 180, 181 }, { 182, 183 }, { 184, 185 }, { 186, 187 }, { 188, 189 } },
		{ { 190, 191 }, { 192, 193 }, { 194, 195 }, { 196, 197 }, { 198, 199 } },
		{ { 200, 201 }, { 202, 203 }, { 204, 205 }, { 206, 207 }, { 208, 209 } },
		{ { 210, 211 }, { 212, 213 }, { 214, 215 }, { 216, 217 }, { 218, 219 } } };

	/** Order of the shake offsets while a warning mark shakes. */
	int[] shakeFrames = { 0, 1, 0, 2 };

	/** Shake offsets {dx, dy} of the warning mark. */
	int[][] shakeOffsets = { { 0, 0 }, { -2, 0 }, { 2, 0 } };

	/** Name string of each map stage. */
	int[] stageNames = { 330, 331, 332, 333, 334 };

	/** Name string of each upgrade 0-16 ({name id}), shown in the map's requirement popup. */
	int[][] requirementNames = {
		{ 340 }, { 341 }, { 342 }, { 343 }, { 344 }, { 345 }, { 346 }, { 347 }, { 348 }, { 349 }, { 350 }, { 351 },
		{ 352 }, { 353 }, { 354 }, { 355 }, { 356 } };
}
