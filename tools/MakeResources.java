import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

/**
 * Writes the game's resources under src/main/resources/: the packs r0.dat-r9.dat (placeholder art,
 * frame tables, glyph sheets, data table, map and level data, sounds, help pictures) and one string
 * file per locale. Run from the project root: java tools/MakeResources.java
 *
 * Pack format: int count, count x (int id, int offset, int length), then the data (offsets from
 * the file start). Frame table format (GameScene.readFrames): short count, count shorts (slot of
 * each record), count x 4 shorts (x, y, w, h). Ids and table meanings match
 * src/main/java/unnamed/PointerListener.java; the check at the end compares resourceLists there
 * with the packs written here.
 */
public class MakeResources
{
	/**
	 * The path is relative to the working directory, so the tool runs from the project root.
	 */
	static final Path OUT = Paths.get("src/main/resources");

	// ------------------------------------------------------------------------------------------
	// Tables of entries. To add a resource, add a row to one of these tables.
	// ------------------------------------------------------------------------------------------

	/**
	 * Plain images, frames stacked vertically: {pack, id, frame width, frame height, frames}. A
	 * 2-4 frame image gets the button looks: normal, pressed (darker), dimmed (grey), selected.
	 */
	static final int[][] PLAIN = {
		// group 0: loading bar and fill, splash
		{ 0, 1, 320, 24, 1 }, { 0, 2, 312, 16, 1 }, { 0, 6, 320, 160, 1 },
		// group 1: arrows (top 3, bottom 0, left 1, right 2)
		{ 1, 0, 40, 40, 2 }, { 1, 1, 40, 40, 2 }, { 1, 2, 40, 40, 2 }, { 1, 3, 40, 40, 2 },
		// buttons: text button, play button, no, yes, title, input field
		{ 1, 131074, 120, 40, 4 }, { 1, 131075, 220, 48, 4 }, { 1, 131076, 60, 60, 3 }, { 1, 131077, 60, 60, 3 },
		{ 1, 131078, 400, 80, 1 }, { 1, 131079, 266, 40, 1 },
		// menu bottom bar, its divider, left and right decor
		{ 1, 131080, 640, 64, 1 }, { 1, 131081, 4, 40, 1 }, { 1, 131082, 100, 120, 1 }, { 1, 131083, 110, 110, 1 },
		// upgrade screen: level bar, title label (3 frames), level bar fill, upgrade card frame
		{ 1, 327686, 80, 10, 1 }, { 1, 327687, 108, 40, 3 }, { 1, 327688, 80, 10, 1 }, { 1, 327689, 80, 64, 1 },
		// slider knob (2 frames), slider track, popup icon, profile button (2 frames)
		{ 1, 327690, 24, 30, 2 }, { 1, 327691, 200, 12, 1 }, { 1, 327695, 40, 40, 1 }, { 1, 327696, 200, 44, 2 },
		// group 2: menu background and corner tiles
		{ 2, 10, 640, 360, 1 }, { 2, 11, 120, 100, 1 }, { 2, 12, 120, 100, 1 }, { 2, 13, 120, 100, 1 }, { 2, 14, 120, 100, 1 },
		// group 3: shop coin, animal hunger icon, HUD bottom bar, water bar frame and fill
		{ 3, 4, 20, 20, 1 }, { 3, 9, 20, 20, 1 }, { 3, 16, 640, 56, 1 }, { 3, 65538, 12, 60, 1 }, { 3, 65539, 12, 60, 1 },
		// creature buttons: 0 (131074), 1 (786433), 2 (196610), 3 (589828), dog (262148), cat (65556)
		{ 3, 131074, 48, 48, 3 }, { 3, 786433, 48, 48, 3 }, { 3, 196610, 48, 48, 3 }, { 3, 589828, 48, 48, 3 },
		{ 3, 262148, 48, 48, 3 }, { 3, 65556, 48, 48, 3 },
		// filled tray slot / shop cursor, slot gauge (shop arrows), slot gauge grey
		{ 3, 65558, 30, 31, 1 }, { 3, 65559, 24, 31, 1 }, { 3, 65560, 24, 31, 1 },
		// coin, rating sign (two halves), score frame, shadow
		{ 3, 131077, 24, 24, 1 }, { 3, 262155, 96, 80, 1 }, { 3, 327684, 176, 44, 1 }, { 3, 327687, 36, 10, 1 },
		// map background, lock icon, stage button (5 states), crate of plane goods, shop picture, warning mark, map footer,
		// tab (2 frames), actor button (3 frames)
		{ 3, 393216, 1280, 720, 1 }, { 3, 458754, 24, 24, 1 }, { 3, 589825, 48, 48, 5 }, { 3, 655362, 32, 32, 1 }, { 3, 786437, 64, 64, 1 },
		{ 3, 786438, 16, 24, 1 }, { 3, 786439, 640, 56, 1 }, { 3, 786440, 120, 40, 2 }, { 3, 786441, 40, 40, 3 },
		// truck pictures by truck level
		{ 3, 917504, 200, 150, 1 }, { 3, 917505, 200, 150, 1 }, { 3, 917506, 200, 150, 1 }, { 3, 917507, 200, 150, 1 },
		// read straight from pack 3: empty workshop place, check, rank icons, coin pile, life, time
		{ 3, 262150, 100, 60, 1 }, { 3, 262151, 20, 20, 1 }, { 3, 262152, 40, 40, 1 }, { 3, 262153, 40, 40, 1 },
		{ 3, 262154, 32, 32, 1 }, { 3, 15, 32, 32, 1 }, { 3, 131076, 32, 32, 1 },
		// pack 9: help pictures 0-7
		{ 9, 0, 130, 110, 1 }, { 9, 1, 150, 110, 1 }, { 9, 2, 130, 85, 1 }, { 9, 3, 130, 85, 1 }, { 9, 4, 130, 85, 1 },
		{ 9, 5, 130, 85, 1 }, { 9, 6, 150, 110, 1 }, { 9, 7, 130, 110, 1 } };

	/**
	 * Sprite sheets with a frame table: {pack, image id, table id, frame width, frame height,
	 * frames, look}; look 0 animation (a marker moves from frame to frame), 1 a different colour
	 * per frame (icons).
	 */
	static final int[][] SHEETS = {
		// group 1: achievement icon (0 locked, 1 unlocked), menu centre sprite, menu ground, upgrade glow,
		// upgrade highlight
		{ 1, 65536, 131072, 48, 48, 2, 1 }, { 1, 196608, 196609, 120, 90, 4, 0 }, { 1, 262144, 262145, 640, 40, 3, 0 },
		{ 1, 262146, 262147, 90, 74, 2, 0 }, { 1, 327693, 327694, 86, 70, 3, 0 },
		// group 3: warehouse by level, warehouse cells by goods kind, grass, workshop place frames,
		// truck and plane marks (truck levels 1-4, plane levels 1-4), goods icons (goods 0-24, animals
		// 25-28), cage sets 1-4
		{ 3, 196612, 196613, 100, 70, 4, 1 }, { 3, 262144, 262145, 12, 12, 25, 1 }, { 3, 262156, 262157, 32, 32, 4, 0 },
		{ 3, 327682, 327683, 100, 60, 6, 1 }, { 3, 327685, 327686, 24, 16, 8, 1 }, { 3, 786435, 786436, 24, 24, 29, 1 },
		{ 3, 851968, 851969, 48, 48, 4, 0 }, { 3, 851970, 851971, 48, 48, 4, 0 }, { 3, 851972, 851973, 48, 48, 4, 0 },
		{ 3, 851974, 851975, 48, 48, 4, 0 },
		// read straight from pack 3: plane and truck by level, menu bird
		{ 3, 5, 6, 70, 44, 4, 1 }, { 3, 65552, 65553, 80, 44, 4, 1 }, { 3, 131072, 131073, 24, 16, 3, 0 },
		// entities by kind 0-9 (entityTable): hen, goose, sheep, cow, dog, cat, four predators
		{ 3, 720896, 720897, 32, 30, 4, 0 }, { 3, 720898, 720899, 36, 32, 4, 0 }, { 3, 720900, 720901, 44, 36, 4, 0 },
		{ 3, 720902, 720903, 52, 40, 4, 0 }, { 3, 720904, 720905, 40, 32, 4, 0 }, { 3, 720906, 720907, 34, 28, 4, 0 },
		{ 3, 720908, 720909, 40, 34, 4, 0 }, { 3, 720910, 720911, 44, 36, 4, 0 }, { 3, 720912, 720913, 50, 40, 4, 0 },
		{ 3, 720914, 720915, 56, 44, 4, 0 },
		// pack 5: well by level 1-4 (actorSpriteIds)
		{ 5, 0, 1, 70, 70, 4, 0 }, { 5, 2, 3, 70, 70, 4, 0 }, { 5, 4, 5, 70, 70, 4, 0 }, { 5, 6, 7, 70, 70, 4, 0 } };

	/** Nine-patch skins: {pack, image id, table id, border}; the image is 3 x border square. */
	static final int[][] NINE = { { 1, 327680, 327681, 16 }, { 1, 327682, 327683, 12 }, { 1, 327684, 327685, 16 } };

	/** Glyph sets: {pack, sheet id, data id (-1 = reuse), cell height, colour, outline 1 / shadow 0}. */
	static final int[][] GLYPHS = {
		{ 0, 3, 4, 15, 0xFFFFFF, 1 }, { 0, 9, 10, 10, 0xFFF0A0, 0 }, { 0, 7, 8, 24, 0xFFFFFF, 1 },
		{ 0, 11, 12, 9, 0xFFFFFF, 0 }, { 0, 5, -1, 15, 0xFFD23C, 1 } };

	/** Workshop sprites (unitSpriteIds): pack 5 ids 100 + (kind * 5 + level - 1) * 2, frames 4 of 100 x 60. */
	static final int WORKSHOP_KINDS = 12, WORKSHOP_LEVELS = 5;

	/** Sound numbers played as music (written as silence). */
	static final int[] MUSIC = { 25, 30 };
	/**
	 * Sounds 0-40 become ids in pack 8, so the MUSIC numbers must lie below this.
	 */
	static final int SOUNDS = 41;

	/** Animals per truck slot by animal 0-3 and column (DataTable): column in use 0. */
	static final int[][] CAPACITIES = { { 10, 12, 14, 16 }, { 8, 10, 12, 14 }, { 4, 5, 6, 8 }, { 2, 3, 4, 5 } };

	/**
	 * Levels (pack 4, id = level number): gold, first-rank seconds, second-rank seconds, coins for
	 * 3rd / 2nd / 1st rank, target time, then sections.
	 */
	static final Level[] LEVELS = {
		// 0 Meadow: a hen; collect eggs, buy a second hen
		new Level(250, 40, 100, 20, 30, 40, 180).animals(0).goals(1, 3, 26, 2),
		// 1 Orchard: more hens and eggs (hints 11 and 12 chain here)
		new Level(350, 60, 120, 30, 40, 50, 200).animals(0, 0).goals(1, 8, 26, 3).goods(16),
		// 2 Pond: a goose to buy, a fox to catch
		new Level(500, 90, 180, 40, 50, 60, 240).animals(0, 0).goals(2, 3, 1, 5, 22, 1).predators(6, 20, 6, 70)
			.goods(16, 17),
		// 3 Hillside: the cat collects, the powder plant turns eggs into powder
		new Level(600, 100, 200, 50, 60, 70, 300).animals(0, 0).cats(5).workshops(0, 0, 1).goals(5, 3, 1, 5)
			.predators(7, 60).goods(16, 17),
		// 4 Valley: sheep and wool, a spinning mill to build, the dog catches the wolf
		new Level(1000, 120, 240, 60, 70, 80, 300).animals(2).dogs(4).workshops(2, 3, 0, 0, 0, 1)
			.goals(3, 3, 7, 2, 23, 1).predators(7, 30).goods(16, 17, 18) };

	/**
	 * Map: level points {x, y} on the 1280 x 720 map by stage id. Stages 0 and 1 lie in the first
	 * view, where the map opens centred on stage 0, so the hint that points at stage 1 is in place.
	 */
	static final int[][] STAGE_POINTS = { { 170, 150 }, { 420, 250 }, { 680, 430 }, { 930, 330 }, { 1130, 520 } };
	/** Stages opened by completing a stage: {stage, next stages...}. */
	static final int[][] FOLLOW_UPS = { { 0, 1 }, { 1, 2 }, { 2, 3 }, { 3, 4 } };
	/** Stage requirements: {stage, upgrade index, level, ...}; upgrades 0-11 only (workshops, GameScreen.spriteCache). */
	static final int[][] REQUIREMENTS = { { 4, 0, 1, 2, 1 } };
	/** Map pictures added when a stage is first completed: {stage, picture ids...}. */
	static final int[][] UNLOCKS = { { 0, 100 }, { 1, 101 }, { 2, 102 }, { 3, 103, 2000 }, { 4, 104 } };
	/** Map picture regions in the picture sheet (group 3 id 524288): {region id, x, y, w, h}. */
	static final int[][] REGIONS = { { 0, 0, 0, 64, 48 }, { 1, 64, 0, 48, 64 }, { 2, 112, 0, 96, 40 } };
	/** Map pictures: {region id, picture id, x, y}. */
	static final int[][] PICTURES = { { 0, 100, 210, 190 }, { 1, 101, 470, 200 }, { 0, 102, 720, 460 }, { 1, 103, 970, 260 },
		{ 0, 104, 1170, 540 }, { 2, 2000, 780, 300 } };
	/** Number of stage ids the unlock table covers (MapScreen arrays are sized 90). */
	static final int STAGE_IDS = 90;

	/** Locale codes, the column order of STRINGS after the id. */
	static final String[] LOCALES = { "en", "de", "fr", "es", "it", "pt" };

	/** Strings: {id, en, de, fr, es, it, pt}; ids not listed are empty lines. */
	static final String[][] STRINGS = {
		{ "0", "English", "English", "English", "English", "English", "English" },
		{ "1", "Deutsch", "Deutsch", "Deutsch", "Deutsch", "Deutsch", "Deutsch" },
		{ "2", "Français", "Français", "Français", "Français", "Français", "Français" },
		{ "3", "Español", "Español", "Español", "Español", "Español", "Español" },
		{ "4", "Italiano", "Italiano", "Italiano", "Italiano", "Italiano", "Italiano" },
		{ "5", "Português", "Português", "Português", "Português", "Português", "Português" },
		{ "6", "OK", "OK", "OK", "Aceptar", "OK", "OK" },
		{ "7", "Cancel", "Abbrechen", "Annuler", "Cancelar", "Annulla", "Cancelar" },
		{ "10", "Switch", "Wechseln", "Changer", "Cambiar", "Cambia", "Trocar" },
		{ "11", "Delete", "Löschen", "Supprimer", "Borrar", "Elimina", "Apagar" },
		{ "12", "Menu", "Menü", "Menu", "Menú", "Menu", "Menu" },
		{ "13", "Back", "Zurück", "Retour", "Atrás", "Indietro", "Voltar" },
		{ "14", "Resume", "Weiter", "Reprendre", "Continuar", "Riprendi", "Continuar" },
		{ "15", "Restart", "Neustart", "Recommencer", "Reiniciar", "Ricomincia", "Reiniciar" },
		{ "16", "Map", "Karte", "Carte", "Mapa", "Mappa", "Mapa" },
		{ "17", "Upgrades", "Ausbau", "Améliorer", "Mejoras", "Migliorie", "Melhorias" },
		{ "18", "Main menu", "Hauptmenü", "Menu principal", "Menú principal", "Menu principale", "Menu principal" },
		{ "22", "Play", "Spielen", "Jouer", "Jugar", "Gioca", "Jogar" },
		{ "23", "Settings", "Optionen", "Options", "Opciones", "Opzioni", "Opções" },
		{ "24", "Help", "Hilfe", "Aide", "Ayuda", "Aiuto", "Ajuda" },
		{ "25", "Next", "Weiter", "Suivant", "Siguiente", "Avanti", "Seguinte" },
		{ "27", "Awards", "Erfolge", "Trophées", "Logros", "Trofei", "Troféus" },
		{ "32", "Level", "Stufe", "Niveau", "Nivel", "Livello", "Nível" },
		{ "39", "Profile", "Profil", "Profil", "Perfil", "Profilo", "Perfil" },
		{ "41", "Delete this profile and all its progress?", "Dieses Profil und seinen Fortschritt löschen?",
			"Supprimer ce profil et sa progression ?", "¿Borrar este perfil y todo su progreso?",
			"Eliminare questo profilo e i suoi progressi?", "Apagar este perfil e todo o progresso?" },
		{ "61", "Leave the level? You can resume it later.", "Level verlassen? Du kannst später weitermachen.",
			"Quitter le niveau ? Vous pourrez le reprendre.", "¿Salir del nivel? Podrás continuar después.",
			"Lasciare il livello? Potrai riprenderlo dopo.", "Sair do nível? Pode continuar depois." },
		{ "63", "Resume your unfinished level?", "Unfertiges Level fortsetzen?", "Reprendre le niveau en cours ?",
			"¿Continuar el nivel sin terminar?", "Riprendere il livello non finito?", "Continuar o nível por acabar?" },
		{ "64", "Level goals", "Levelziele", "Objectifs du niveau", "Objetivos del nivel", "Obiettivi del livello", "Objetivos do nível" },
		{ "65", "Goals", "Ziele", "Objectifs", "Objetivos", "Obiettivi", "Objetivos" },
		{ "66", "Time bonus", "Zeitbonus", "Bonus de temps", "Bonus de tiempo", "Bonus tempo", "Bónus de tempo" },
		{ "74", "Level complete!", "Level geschafft!", "Niveau terminé !", "¡Nivel completado!", "Livello completato!", "Nível concluído!" },
		{ "75", "Gold", "Gold", "Or", "Oro", "Oro", "Ouro" },
		{ "76", "Time", "Zeit", "Temps", "Tiempo", "Tempo", "Tempo" },
		{ "77", "Coins", "Münzen", "Pièces", "Monedas", "Monete", "Moedas" },
		{ "78", "Bank", "Bank", "Banque", "Banco", "Banca", "Banco" },
		{ "79", "Gold award!", "Goldpreis!", "Prix d'or !", "¡Premio de oro!", "Premio d'oro!", "Prémio de ouro!" },
		{ "80", "Silver award!", "Silberpreis!", "Prix d'argent !", "¡Premio de plata!", "Premio d'argento!", "Prémio de prata!" },
		{ "82", "Goods", "Waren", "Produits", "Productos", "Merci", "Produtos" },
		{ "83", "Animals", "Tiere", "Animaux", "Animales", "Animali", "Animais" },
		{ "84", "Price", "Preis", "Prix", "Precio", "Prezzo", "Preço" },
		{ "85", "Load", "Laden", "Charger", "Cargar", "Carica", "Carregar" },
		{ "87", "All", "Alle", "Tout", "Todo", "Tutto", "Tudo" },
		{ "89", "Tap the field to grow grass. Animals eat it and give products.",
			"Tippe auf die Wiese, damit Gras wächst. Tiere fressen es und liefern Waren.",
			"Touchez le pré pour faire pousser l'herbe. Les animaux la mangent et produisent.",
			"Toca el prado para que crezca hierba. Los animales la comen y dan productos.",
			"Tocca il prato per far crescere l'erba. Gli animali la mangiano e producono.",
			"Toque no prado para crescer erva. Os animais comem-na e dão produtos." },
		{ "94", "Wild animals come to the farm. Tap them until they are caged, then carry the cage to the warehouse.",
			"Wilde Tiere kommen auf den Hof. Tippe sie an, bis sie im Käfig sind, und bring den Käfig ins Lager.",
			"Des bêtes sauvages arrivent. Touchez-les jusqu'à les mettre en cage, puis portez la cage à l'entrepôt.",
			"Llegan animales salvajes. Tócalos hasta enjaularlos y lleva la jaula al almacén.",
			"Arrivano animali selvatici. Toccali finché sono in gabbia, poi porta la gabbia al magazzino.",
			"Chegam animais selvagens. Toque neles até ficarem na jaula e leve a jaula ao armazém." },
		{ "95", "Workshops turn products into goods worth more.", "Werkstätten machen aus Waren wertvollere Produkte.",
			"Les ateliers transforment les produits en biens plus chers.", "Los talleres convierten productos en bienes más valiosos.",
			"I laboratori trasformano i prodotti in merci più preziose.", "As oficinas transformam produtos em bens mais valiosos." },
		{ "96", "The truck takes goods from the warehouse to town and sells them for gold.",
			"Der Laster bringt Waren aus dem Lager in die Stadt und verkauft sie für Gold.",
			"Le camion emporte les produits de l'entrepôt en ville et les vend contre de l'or.",
			"El camión lleva los productos del almacén a la ciudad y los vende por oro.",
			"Il camion porta le merci dal magazzino in città e le vende per oro.",
			"O camião leva os produtos do armazém à cidade e vende-os por ouro." },
		{ "97", "The plane brings goods that you buy with gold.", "Das Flugzeug bringt Waren, die du mit Gold kaufst.",
			"L'avion apporte les produits achetés avec de l'or.", "El avión trae los productos que compras con oro.",
			"L'aereo porta le merci che compri con l'oro.", "O avião traz os produtos que compra com ouro." },
		{ "106", "Each tap uses water. Refill the well when it runs dry.",
			"Jedes Tippen braucht Wasser. Fülle den Brunnen nach, wenn er leer ist.",
			"Chaque touche utilise de l'eau. Remplissez le puits quand il est vide.",
			"Cada toque gasta agua. Rellena el pozo cuando se vacíe.", "Ogni tocco usa acqua. Riempi il pozzo quando è vuoto.",
			"Cada toque gasta água. Encha o poço quando ficar vazio." },
		{ "270", "Tap products to carry them to the warehouse.", "Tippe auf Waren, um sie ins Lager zu bringen.",
			"Touchez les produits pour les porter à l'entrepôt.", "Toca los productos para llevarlos al almacén.",
			"Tocca i prodotti per portarli al magazzino.", "Toque nos produtos para os levar ao armazém." },
		{ "271", "Finish levels fast to earn more coins. Spend coins on upgrades on the map.",
			"Schaffe Levels schnell, um mehr Münzen zu verdienen. Gib sie auf der Karte für Ausbauten aus.",
			"Finissez vite pour gagner plus de pièces. Dépensez-les en améliorations sur la carte.",
			"Termina rápido para ganar más monedas. Gástalas en mejoras en el mapa.",
			"Finisci presto per guadagnare più monete. Spendile in migliorie sulla mappa.",
			"Termine depressa para ganhar mais moedas. Gaste-as em melhorias no mapa." },
		{ "273", "Exit", "Beenden", "Quitter", "Salir", "Esci", "Sair" },
		{ "274", "Exit the game?", "Spiel beenden?", "Quitter le jeu ?", "¿Salir del juego?", "Uscire dal gioco?", "Sair do jogo?" },
		{ "275", "On", "An", "Oui", "Sí", "Sì", "Sim" },
		{ "276", "Off", "Aus", "Non", "No", "No", "Não" },
		{ "277", "Sound effects", "Soundeffekte", "Effets sonores", "Efectos de sonido", "Effetti sonori", "Efeitos sonoros" },
		{ "278", "Paused - tap to continue", "Pause - tippen zum Weitermachen", "Pause - touchez pour continuer",
			"Pausa - toca para seguir", "Pausa - tocca per continuare", "Pausa - toque para continuar" },
		// achievements 0-14 (AchievementScreen, strings_S): title|description
		{ "280", "Gold Farm|Get the best result on every level", "Goldhof|Bestes Ergebnis in jedem Level",
			"Ferme d'or|Meilleur résultat à chaque niveau", "Granja de oro|El mejor resultado en cada nivel",
			"Fattoria d'oro|Il miglior risultato in ogni livello", "Quinta de ouro|O melhor resultado em cada nível" },
		{ "281", "Safe Herd|Finish a level with no animal hit", "Sichere Herde|Level ohne getroffenes Tier beenden",
			"Troupeau sûr|Finir un niveau sans animal touché", "Rebaño a salvo|Termina un nivel sin animales golpeados",
			"Gregge sicuro|Finisci un livello senza animali colpiti", "Rebanho seguro|Acabe um nível sem animais atingidos" },
		{ "282", "Speedy|Finish a level very fast", "Flink|Ein Level sehr schnell beenden", "Rapide|Finir un niveau très vite",
			"Veloz|Termina un nivel muy rápido", "Veloce|Finisci un livello molto in fretta", "Veloz|Acabe um nível muito depressa" },
		{ "283", "Thrifty|Finish a level never short of money", "Sparsam|Level beenden, ohne je pleite zu sein",
			"Économe|Finir un niveau sans manquer d'argent", "Ahorrador|Termina un nivel sin quedarte sin dinero",
			"Parsimonioso|Finisci un livello senza restare senza soldi", "Poupado|Acabe um nível sem ficar sem dinheiro" },
		{ "284", "Patient|Spend over 30 minutes on one level", "Geduldig|Über 30 Minuten in einem Level",
			"Patient|Passer plus de 30 minutes sur un niveau", "Paciente|Pasa más de 30 minutos en un nivel",
			"Paziente|Passa più di 30 minuti in un livello", "Paciente|Passe mais de 30 minutos num nível" },
		{ "285", "Model Farm|No animal hit and never short of money", "Musterhof|Kein Tier getroffen und nie pleite",
			"Ferme modèle|Aucun animal touché, jamais à court d'argent", "Granja modelo|Sin animales golpeados y nunca sin dinero",
			"Fattoria modello|Nessun animale colpito e mai senza soldi", "Quinta modelo|Nenhum animal atingido e nunca sem dinheiro" },
		{ "286", "Full Range|Sell every product with every animal", "Volles Sortiment|Jede Ware mit jedem Tier verkaufen",
			"Gamme complète|Vendre chaque produit avec chaque animal", "Surtido completo|Vende cada producto con cada animal",
			"Gamma completa|Vendi ogni prodotto con ogni animale", "Gama completa|Venda cada produto com cada animal" },
		{ "287", "Hands Off|Finish a level without picking up goods", "Hände weg|Level beenden, ohne Waren aufzuheben",
			"Sans les mains|Finir un niveau sans ramasser de produits", "Manos libres|Termina un nivel sin recoger productos",
			"Senza mani|Finisci un livello senza raccogliere merci", "Sem mãos|Acabe um nível sem apanhar produtos" },
		{ "288", "Collector|Collect over 300 products", "Sammler|Über 300 Waren sammeln", "Collectionneur|Ramasser plus de 300 produits",
			"Coleccionista|Recoge más de 300 productos", "Collezionista|Raccogli più di 300 prodotti", "Coleccionador|Apanhe mais de 300 produtos" },
		{ "289", "Old Hand|Finish a level after the first three", "Alter Hase|Ein Level nach den ersten drei beenden",
			"Vétéran|Finir un niveau après les trois premiers", "Veterano|Termina un nivel después de los tres primeros",
			"Veterano|Finisci un livello dopo i primi tre", "Veterano|Acabe um nível depois dos três primeiros" },
		{ "290", "Gatherer|Collect over 100 products", "Ernter|Über 100 Waren sammeln", "Cueilleur|Ramasser plus de 100 produits",
			"Recolector|Recoge más de 100 productos", "Raccoglitore|Raccogli più di 100 prodotti", "Recolector|Apanhe mais de 100 produtos" },
		{ "291", "Millionaire|Score over 1000000 points", "Millionär|Über 1000000 Punkte erzielen",
			"Millionnaire|Marquer plus de 1000000 points", "Millonario|Consigue más de 1000000 puntos",
			"Milionario|Fai più di 1000000 punti", "Milionário|Faça mais de 1000000 pontos" },
		{ "292", "Rich|Save up 10000 coins", "Reich|10000 Münzen ansparen", "Riche|Économiser 10000 pièces",
			"Rico|Ahorra 10000 monedas", "Ricco|Risparmia 10000 monete", "Rico|Junte 10000 moedas" },
		{ "293", "All Done|Finish every level", "Alles erledigt|Jedes Level beenden", "Tout fini|Finir tous les niveaux",
			"Todo hecho|Termina todos los niveles", "Tutto fatto|Finisci tutti i livelli", "Tudo feito|Acabe todos os níveis" },
		{ "294", "Lucky Streak|Pick up 8 bonus goods in a row", "Glückssträhne|8 Bonuswaren nacheinander aufheben",
			"Série chanceuse|Ramasser 8 bonus d'affilée", "Racha de suerte|Recoge 8 bonus seguidos",
			"Serie fortunata|Raccogli 8 bonus di fila", "Maré de sorte|Apanhe 8 bónus seguidos" },
		// settings, profile, upgrades and shop (strings_M)
		{ "295", "Music", "Musik", "Musique", "Música", "Musica", "Música" },
		{ "296", "Sound", "Ton", "Son", "Sonido", "Suono", "Som" },
		{ "297", "Coins", "Münzen", "Pièces", "Monedas", "Monete", "Moedas" },
		{ "298", "Score", "Punkte", "Score", "Puntos", "Punti", "Pontos" },
		{ "299", "Farmer", "Bauer", "Fermier", "Granjero", "Fattore", "Agricultor" },
		{ "300", "Upgrades", "Ausbau", "Améliorations", "Mejoras", "Migliorie", "Melhorias" },
		{ "301", "Buy", "Kaufen", "Acheter", "Comprar", "Compra", "Comprar" },
		{ "302", "Level", "Stufe", "Niveau", "Nivel", "Livello", "Nível" },
		{ "303", "Max level", "Max. Stufe", "Niveau max", "Nivel máximo", "Livello max", "Nível máximo" },
		{ "304", "Not enough coins", "Zu wenig Münzen", "Pas assez de pièces", "No hay monedas suficientes", "Monete insufficienti",
			"Moedas insuficientes" },
		{ "305", "Price", "Preis", "Prix", "Precio", "Prezzo", "Preço" },
		{ "306", "Coins", "Münzen", "Pièces", "Monedas", "Monete", "Moedas" },
		{ "307", "A locked stage needs this", "Ein gesperrtes Level braucht das", "Un niveau bloqué en a besoin",
			"Un nivel bloqueado lo necesita", "Serve a un livello bloccato", "Um nível bloqueado precisa disto" },
		{ "308", "Plane order", "Flugzeug-Bestellung", "Commande par avion", "Pedido por avión", "Ordine aereo", "Encomenda por avião" },
		{ "309", "Gold", "Gold", "Or", "Oro", "Oro", "Ouro" },
		{ "310", "Cost", "Kosten", "Coût", "Coste", "Costo", "Custo" },
		// hints (PointerListener.hints column 0)
		{ "320", "Tap the egg to carry it to the warehouse.", "Tippe auf das Ei, um es ins Lager zu bringen.",
			"Touchez l'œuf pour le porter à l'entrepôt.", "Toca el huevo para llevarlo al almacén.",
			"Tocca l'uovo per portarlo al magazzino.", "Toque no ovo para o levar ao armazém." },
		{ "321", "The well is empty! Tap the well to fill it again.", "Der Brunnen ist leer! Tippe ihn an, um ihn zu füllen.",
			"Le puits est vide ! Touchez-le pour le remplir.", "¡El pozo está vacío! Tócalo para llenarlo.",
			"Il pozzo è vuoto! Toccalo per riempirlo.", "O poço está vazio! Toque nele para o encher." },
		{ "322", "Buy more animals with the buttons at the top.", "Kaufe mehr Tiere mit den Knöpfen oben.",
			"Achetez d'autres animaux avec les boutons en haut.", "Compra más animales con los botones de arriba.",
			"Compra altri animali con i pulsanti in alto.", "Compre mais animais com os botões em cima." },
		{ "323", "Tap the truck to sell the goods in the warehouse.", "Tippe auf den Laster, um die Waren im Lager zu verkaufen.",
			"Touchez le camion pour vendre les produits de l'entrepôt.", "Toca el camión para vender los productos del almacén.",
			"Tocca il camion per vendere le merci del magazzino.", "Toque no camião para vender os produtos do armazém." },
		{ "324", "The warehouse is full. Send goods to town by truck.", "Das Lager ist voll. Schick Waren mit dem Laster in die Stadt.",
			"L'entrepôt est plein. Envoyez des produits en ville par camion.", "El almacén está lleno. Envía productos a la ciudad en camión.",
			"Il magazzino è pieno. Manda le merci in città col camion.", "O armazém está cheio. Envie produtos para a cidade de camião." },
		{ "325", "Load goods onto the truck, then press OK to sell them.", "Lade Waren auf den Laster und drücke OK, um sie zu verkaufen.",
			"Chargez les produits dans le camion, puis appuyez sur OK.", "Carga productos en el camión y pulsa OK para venderlos.",
			"Carica le merci sul camion, poi premi OK per venderle.", "Carregue produtos no camião e prima OK para os vender." },
		{ "326", "Tap a level on the map to play it.", "Tippe auf ein Level auf der Karte, um es zu spielen.",
			"Touchez un niveau sur la carte pour y jouer.", "Toca un nivel en el mapa para jugarlo.",
			"Tocca un livello sulla mappa per giocarlo.", "Toque num nível no mapa para o jogar." },
		{ "327", "Spend your coins on upgrades here.", "Gib deine Münzen hier für Ausbauten aus.", "Dépensez vos pièces en améliorations ici.",
			"Gasta tus monedas en mejoras aquí.", "Spendi qui le tue monete in migliorie.", "Gaste aqui as suas moedas em melhorias." },
		// stage names (stageNames)
		{ "330", "Meadow", "Wiese", "Prairie", "Prado", "Prato", "Prado" },
		{ "331", "Orchard", "Obstgarten", "Verger", "Huerto", "Frutteto", "Pomar" },
		{ "332", "Pond", "Teich", "Étang", "Estanque", "Stagno", "Lago" },
		{ "333", "Hillside", "Hang", "Coteau", "Ladera", "Collina", "Encosta" },
		{ "334", "Valley", "Tal", "Vallée", "Valle", "Valle", "Vale" },
		// upgrade names 0-16 (requirementNames): workshops 0-11, truck, plane, well, warehouse, cages
		{ "340", "Powder plant", "Pulverwerk", "Usine à poudre", "Fábrica de polvo", "Polverificio", "Fábrica de pó" },
		{ "341", "Pillow shop", "Kissennäherei", "Atelier d'oreillers", "Taller de almohadas", "Cuscinificio", "Oficina de almofadas" },
		{ "342", "Spinning mill", "Spinnerei", "Filature", "Hilandería", "Filanda", "Fiação" },
		{ "343", "Dairy", "Molkerei", "Laiterie", "Lechería", "Caseificio", "Leitaria" },
		{ "344", "Bakery", "Bäckerei", "Boulangerie", "Panadería", "Panetteria", "Padaria" },
		{ "345", "Quilt shop", "Deckennäherei", "Atelier de couettes", "Taller de edredones", "Trapunte", "Oficina de edredões" },
		{ "346", "Weaving mill", "Weberei", "Tissage", "Tejeduría", "Tessitura", "Tecelagem" },
		{ "347", "Cheese dairy", "Käserei", "Fromagerie", "Quesería", "Formaggeria", "Queijaria" },
		{ "348", "Pastry shop", "Konditorei", "Pâtisserie", "Pastelería", "Pasticceria", "Pastelaria" },
		{ "349", "Bedding shop", "Bettwaren", "Literie", "Ropa de cama", "Biancheria", "Roupa de cama" },
		{ "350", "Tailor", "Schneiderei", "Couture", "Sastrería", "Sartoria", "Alfaiataria" },
		{ "351", "Ice cream shop", "Eisdiele", "Glacier", "Heladería", "Gelateria", "Geladaria" },
		{ "352", "Truck", "Laster", "Camion", "Camión", "Camion", "Camião" },
		{ "353", "Plane", "Flugzeug", "Avion", "Avión", "Aereo", "Avião" },
		{ "354", "Well", "Brunnen", "Puits", "Pozo", "Pozzo", "Poço" },
		{ "355", "Warehouse", "Lager", "Entrepôt", "Almacén", "Magazzino", "Armazém" },
		{ "356", "Cages", "Käfige", "Cages", "Jaulas", "Gabbie", "Jaulas" } };

	/** Letters always in the glyph sheets besides ASCII 32-126 and the letters of STRINGS. */
	static final String EXTRA_GLYPHS = "ÀÁÂÃÄÅÇÈÉÊËÌÍÎÏÑÒÓÔÕÖÙÚÛÜàáâãäåçèéêëìíîïñòóôõöùúûüßœŒ¿¡€°";

	// ------------------------------------------------------------------------------------------

	/** A level's data in the format GameScreen.load reads. */
	static final class Level
	{
		/**
		 * Seven ints, written first and in constructor order.
		 */
		final int[] head;
		/**
		 * An empty array leaves its section out of the data.
		 */
		int[] animals = {}, cats = {}, dogs = {}, goals = {}, predators = {}, workshops = {}, goods = {};

		Level(int gold, int goldSeconds, int silverSeconds, int bronzeCoins, int silverCoins, int goldCoins, int targetTime)
		{
			head = new int[] { gold, goldSeconds, silverSeconds, bronzeCoins, silverCoins, goldCoins, targetTime };
		}

		/** Animal kinds 0-3. */
		Level animals(int... kinds) { animals = kinds; return this; }
		/** Cats (kind 5). */
		Level cats(int... kinds) { cats = kinds; return this; }
		/** Dogs (kind 4). */
		Level dogs(int... kinds) { dogs = kinds; return this; }
		/** Pairs of goal counter, amount. */
		Level goals(int... pairs) { goals = pairs; return this; }
		/** Pairs of predator kind 6-9, seconds. */
		Level predators(int... pairs) { predators = pairs; return this; }
		/** Triples of workshop kind, place 0-5, level (0 = empty place). */
		Level workshops(int... triples) { workshops = triples; return this; }
		/** Goods kinds 16-20 the plane may bring. */
		Level goods(int... kinds) { goods = kinds; return this; }

		/**
		 * The data is seven ints followed by sections. Each section starts with a short tag |
		 * count: the tag fills the high byte and the count the low byte, so a count must stay
		 * under 256. Two hens give 256 | 2 = 258.
		 */
		byte[] bytes() throws IOException
		{
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			DataOutputStream out = new DataOutputStream(bytes);
			for (int value : head)
				out.writeInt(value);
			kinds(out, 256, animals);
			kinds(out, 2816, cats);
			kinds(out, 3072, dogs);
			// Goals come in pairs, so the array must have an even length; an odd one throws at
			// goals[i + 1]. Each goal takes 11 bytes: byte counter, int amount, int -1, short -1.
			if (goals.length > 0)
			{
				out.writeShort(512 | goals.length / 2);
				for (int i = 0; i < goals.length; i += 2)
				{
					out.writeByte(goals[i]);
					out.writeInt(goals[i + 1]);
					out.writeInt(-1);
					out.writeShort(-1);
				}
			}
			if (predators.length > 0)
			{
				out.writeShort(768 | predators.length / 2);
				for (int i = 0; i < predators.length; i += 2)
				{
					// Kinds 6-9 are written as 0-3, and the seconds must fit a signed short (up to
					// 32767).
					out.writeByte(predators[i] - 6);
					out.writeShort(predators[i + 1]);
				}
			}
			if (workshops.length > 0)
			{
				// GameScreen.load reads the kind first, then the place, then the level.
				out.writeShort(1024 | workshops.length / 3);
				for (int value : workshops)
					out.writeByte(value);
			}
			// The goods section ends the data, so it comes last.
			if (goods.length > 0)
			{
				// Here the count is the number of kinds, not of pairs.
				out.writeShort(1280 | goods.length);
				for (int kind : goods)
					out.writeByte(kind);
			}
			return bytes.toByteArray();
		}

		/**
		 * An empty list writes nothing, so the reader sees no section.
		 */
		static void kinds(DataOutputStream out, int tag, int[] kinds) throws IOException
		{
			if (kinds.length == 0)
				return;
			out.writeShort(tag | kinds.length);
			for (int kind : kinds)
				out.writeByte(kind);
		}
	}

	/** One pack file: entries by id. */
	static final class Pack
	{
		/**
		 * Entries are sorted by id, so the index lists ids in ascending order and the data follows
		 * in the same order.
		 */
		final TreeMap<Integer, byte[]> entries = new TreeMap<>();
		/**
		 * For each id, whether it is an image; check() compares this with resourceLists.
		 */
		final TreeMap<Integer, Boolean> images = new TreeMap<>();

		void put(int id, byte[] data, boolean image)
		{
			// A repeated id in the tables aborts the run instead of overwriting the earlier entry.
			if (entries.put(id, data) != null)
				throw new IllegalStateException("duplicate id " + id);
			images.put(id, image);
		}

		byte[] bytes() throws IOException
		{
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			DataOutputStream out = new DataOutputStream(bytes);
			out.writeInt(entries.size());
			// Data starts after the 4-byte count and 12 bytes per index entry, so three entries
			// put it at 40.
			int offset = 4 + entries.size() * 12;
			for (Map.Entry<Integer, byte[]> entry : entries.entrySet())
			{
				out.writeInt(entry.getKey());
				out.writeInt(offset);
				out.writeInt(entry.getValue().length);
				offset += entry.getValue().length;
			}
			for (byte[] data : entries.values())
				out.write(data);
			return bytes.toByteArray();
		}
	}

	/**
	 * The index is the pack number, and each pack becomes r<index>.dat. Packs that no table writes
	 * to still come out as a bare count of 0.
	 */
	static final Pack[] PACKS = new Pack[10];

	public static void main(String[] args) throws Exception
	{
		// This is set before any AWT use, so drawing works without a display.
		System.setProperty("java.awt.headless", "true");
		Files.createDirectories(OUT);
		for (int i = 0; i < PACKS.length; i++)
			PACKS[i] = new Pack();

		for (int[] row : PLAIN)
			PACKS[row[0]].put(row[1], png(plain(row[0], row[1], row[2], row[3], row[4])), true);
		for (int[] row : SHEETS)
			sheet(row[0], row[1], row[2], row[3], row[4], row[5], row[6]);
		for (int[] row : NINE)
			nine(row[0], row[1], row[2], row[3]);
		for (int kind = 0; kind < WORKSHOP_KINDS; kind++)
			for (int level = 0; level < WORKSHOP_LEVELS; level++)
			{
				// Ids run 100, 102, ... by kind, then by level. Kind 2 at loop level 1 gives 122,
				// with its table at 123, and the last sheet is 218 with table 219.
				int id = 100 + (kind * WORKSHOP_LEVELS + level) * 2;
				sheet(5, id, id + 1, 100, 60, 4, 0);
			}
		mapImages();
		glyphs();
		dataTable();
		mapData();
		for (int i = 0; i < LEVELS.length; i++)
			PACKS[4].put(i, LEVELS[i].bytes(), false);
		for (int i = 0; i < SOUNDS; i++)
			PACKS[8].put(i, wav(i), false);

		// Packs are written only after every put, since any pack can receive entries up to this
		// point.
		for (int i = 0; i < PACKS.length; i++)
			Files.write(OUT.resolve("r" + i + ".dat"), PACKS[i].bytes());
		// The check runs after the files are written, so a mismatch still leaves them on disk.
		strings();
		check();
		System.out.println("resources written to " + OUT.toAbsolutePath());
	}

	// ------------------------------------------------------------------------------------------
	// Pictures

	/** A colour of its own for each resource. */
	static Color colour(int pack, int id, int shift)
	{
		// The products overflow and wrap. The result depends only on pack, id and shift, so a
		// rerun gives the same colours.
		int hash = (pack * 7919 + id * 2654435) * 0x9E3779B1;
		// frames of one sheet step round the colour circle by the golden ratio, so neighbours differ
		float hue = ((hash >>> 8) & 0xFFFF) / 65536f + shift * 0.381966f;
		// + binds tighter than &, so the low 4 bits of the sum pick a saturation of 0.45-0.70; the
		// brightness below lands in 0.55-0.80.
		float saturation = 0.45f + ((hash >>> 4) + shift * 5 & 15) / 60f;
		float brightness = 0.55f + (hash + shift * 7 & 15) / 60f;
		// The floor wraps the hue back into 0-1 after the golden-ratio steps.
		return Color.getHSBColor(hue - (float) Math.floor(hue), saturation, brightness);
	}

	static Color darker(Color c, float f)
	{
		// f must stay within 0-1; above that a channel can pass 255, and Color rejects it.
		return new Color((int) (c.getRed() * f), (int) (c.getGreen() * f), (int) (c.getBlue() * f));
	}

	static Color grey(Color c)
	{
		int v = (c.getRed() + c.getGreen() + c.getBlue()) / 3;
		return new Color(v, v, v);
	}

	static Color lighter(Color c)
	{
		// Each channel is clamped at 255.
		return new Color(Math.min(255, c.getRed() + 40), Math.min(255, c.getGreen() + 40), Math.min(255, c.getBlue() + 40));
	}

	/** Fills a rectangle with a 1 px darker outline. */
	static void box(Graphics2D g, int x, int y, int w, int h, Color fill)
	{
		g.setColor(fill);
		g.fillRect(x, y, w, h);
		g.setColor(darker(fill, 0.6f));
		// w - 1 and h - 1 keep the outline inside the w x h box.
		g.drawRect(x, y, w - 1, h - 1);
	}

	/** Frames stacked vertically; 2-4 frames take the button looks. */
	static BufferedImage plain(int pack, int id, int w, int h, int frames)
	{
		BufferedImage image = new BufferedImage(w, h * frames, BufferedImage.TYPE_INT_ARGB);
		Graphics2D g = image.createGraphics();
		Color base = colour(pack, id, 0);
		for (int f = 0; f < frames; f++)
		{
			Color c = base;
			// One frame gets the base colour. Two to four frames get normal, darker, grey and
			// lighter. Five or more get a colour per frame, as with the stage button's 5 states.
			if (frames <= 4)
				c = f == 1 ? darker(base, 0.75f) : f == 2 ? grey(base) : f == 3 ? lighter(base) : base;
			else
				c = colour(pack, id, f);
			box(g, 0, f * h, w, h, c);
		}
		// Only the map background gets the checker.
		if (pack == 3 && id == 393216)
			checker(g, w, h, base);
		g.dispose();
		return image;
	}

	/** Faint squares on the map background so its scrolling shows. */
	static void checker(Graphics2D g, int w, int h, Color base)
	{
		g.setColor(darker(base, 0.92f));
		// Squares of 160 px go at every other place, with each row shifted by 160, which makes a
		// checkerboard. The minimums clip the last square and keep the 1 px outline clear.
		for (int y = 0; y < h; y += 160)
			for (int x = (y / 160) % 2 * 160; x < w; x += 320)
				g.fillRect(x + 1, y + 1, Math.min(160, w - x - 2), Math.min(160, h - y - 2));
	}

	/** A sprite sheet of frames in rows of at most 8, and its frame table. */
	static void sheet(int pack, int imageId, int tableId, int w, int h, int frames, int look)
	{
		// A sheet has at most 8 columns and at most 1024 px of width, at least one column, and
		// never more columns than frames. A 640 px frame gets 1 column; 29 frames of 24 px get 8
		// columns in 4 rows.
		int columns = Math.min(frames, Math.max(1, Math.min(8, 1024 / w)));
		int rows = (frames + columns - 1) / columns;
		BufferedImage image = new BufferedImage(w * columns, h * rows, BufferedImage.TYPE_INT_ARGB);
		Graphics2D g = image.createGraphics();
		int[][] rects = new int[frames][];
		Color base = colour(pack, imageId, 0);
		for (int f = 0; f < frames; f++)
		{
			int x = f % columns * w, y = f / columns * h;
			rects[f] = new int[] { x, y, w, h };
			if (look == 1)
			{
				box(g, x, y, w, h, colour(pack, imageId, f + 1));
			}
			else
			{
				box(g, x, y, w, h, base);
				// a small mark that moves along the bottom, so an animation shows
				int m = Math.max(2, Math.min(w, h) / 5);
				g.setColor(darker(base, 0.6f));
				// The mark steps from left to right across the frames; max(1, frames - 1) avoids
				// dividing by zero for a single frame.
				g.fillRect(x + 1 + (w - m - 2) * f / Math.max(1, frames - 1), y + h - m - 1, m, m);
			}
		}
		g.dispose();
		PACKS[pack].put(imageId, png(image), true);
		// The table is not an image, so check() expects it listed with a non-zero type.
		PACKS[pack].put(tableId, frames(rects), false);
	}

	/** A nine-patch skin: 3 x border square, outlined, with its 9 rects in reading order. */
	static void nine(int pack, int imageId, int tableId, int border)
	{
		int size = border * 3;
		BufferedImage image = new BufferedImage(size, size, BufferedImage.TYPE_INT_ARGB);
		Graphics2D g = image.createGraphics();
		Color base = colour(pack, imageId, 0);
		g.setColor(base);
		g.fillRect(0, 0, size, size);
		g.setColor(darker(base, 0.55f));
		g.setStroke(new BasicStroke(2));
		// A 2 px stroke drawn from 1, 1 keeps the outline inside the square.
		g.drawRect(1, 1, size - 2, size - 2);
		g.dispose();
		int[][] rects = new int[9][];
		for (int i = 0; i < 9; i++)
			rects[i] = new int[] { i % 3 * border, i / 3 * border, border, border };
		PACKS[pack].put(imageId, png(image), true);
		PACKS[pack].put(tableId, frames(rects), false);
	}

	/** Map picture sheet (group 3 id 524288) from the regions. */
	static void mapImages() throws IOException
	{
		// The sheet is the regions' bounding box, which is 208 x 64 for the table above.
		int w = 0, h = 0;
		for (int[] r : REGIONS)
		{
			w = Math.max(w, r[1] + r[3]);
			h = Math.max(h, r[2] + r[4]);
		}
		BufferedImage image = new BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB);
		Graphics2D g = image.createGraphics();
		for (int[] r : REGIONS)
			box(g, r[1], r[2], r[3], r[4], colour(3, 524288, r[0] + 1));
		g.dispose();
		PACKS[3].put(524288, png(image), true);
	}

	static byte[] png(BufferedImage image)
	{
		// The image is written to memory, and the checked IOException is rethrown unchecked.
		try
		{
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			ImageIO.write(image, "png", out);
			return out.toByteArray();
		}
		catch (IOException ex)
		{
			throw new RuntimeException(ex);
		}
	}

	/** Frame table: short count, count shorts of order, count x {x, y, w, h} shorts. */
	static byte[] frames(int[][] rects)
	{
		try
		{
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			DataOutputStream out = new DataOutputStream(bytes);
			out.writeShort(rects.length);
			for (int i = 0; i < rects.length; i++)
				out.writeShort(i);
			// Every value is a short, so sheet coordinates must stay under 32768.
			for (int[] r : rects)
				for (int v : r)
					out.writeShort(v);
			return bytes.toByteArray();
		}
		catch (IOException ex)
		{
			throw new RuntimeException(ex);
		}
	}

	// ------------------------------------------------------------------------------------------
	// Glyphs

	static String glyphChars()
	{
		// A TreeSet drops duplicates and sorts by char code, the order the glyph data lists them
		// in. Characters below 32 are control characters and get no glyph.
		TreeSet<Character> chars = new TreeSet<>();
		for (char c = 32; c < 127; c++)
			chars.add(c);
		for (char c : EXTRA_GLYPHS.toCharArray())
			chars.add(c);
		// the letters of every string, also upper-cased (names are shown in capitals)
		for (String[] row : STRINGS)
			for (int i = 1; i < row.length; i++)
				for (char c : (row[i] + row[i].toUpperCase()).toCharArray())
					if (c >= 32)
						chars.add(c);
		StringBuilder text = new StringBuilder();
		for (char c : chars)
			text.append(c);
		return text.toString();
	}

	/**
	 * One sheet per set; a glyph is its advance wide (plus the outline) and the cell height tall,
	 * with the baseline at the same place in every cell.
	 */
	static void glyphs() throws IOException
	{
		String chars = glyphChars();
		Map<Integer, int[][]> layouts = new TreeMap<>();
		for (int[] set : GLYPHS)
		{
			int height = set[3];
			// The outline needs 2 px around the ink, the shadow 1 px.
			int pad = set[5] == 1 ? 2 : 1;
			// Sets under 12 px high are drawn bold.
			boolean bold = height < 12;
			Font font = null;
			FontMetrics metrics = null;
			BufferedImage probe = new BufferedImage(1, 1, BufferedImage.TYPE_INT_ARGB);
			Graphics2D pg = probe.createGraphics();
			// the ASCII ink (ascender to descender) fills the cell; accented capitals may lose a pixel
			float top = 0, bottom = 0;
			// The size shrinks from 1.5 x the cell height in steps of 0.25 until the sample's ink
			// plus the pad fits. Height 15 with an outline leaves 13 px for the ink. If nothing
			// fits, the last size tried, just above 4, is kept.
			for (float size = height * 1.5f; size > 4; size -= 0.25f)
			{
				// Where DejaVu Sans is not installed, AWT substitutes its default font, so the
				// sheets can differ between machines.
				font = new Font("DejaVu Sans", bold ? Font.BOLD : Font.PLAIN, 1).deriveFont(size);
				metrics = pg.getFontMetrics(font);
				java.awt.geom.Rectangle2D ink = font.createGlyphVector(pg.getFontRenderContext(), "Hbdfgjkly|()[]0123456789").getVisualBounds();
				top = (float) ink.getMinY();
				bottom = (float) ink.getMaxY();
				if (Math.ceil(bottom) - Math.floor(top) + pad <= height)
					break;
			}
			pg.dispose();
			// Data id -1 reuses the layout built for data id 4. That set must come earlier in
			// GLYPHS and have the same cell height, 15 in both.
			int[][] layout = set[2] == -1 ? layouts.get(4) : null;
			// Glyph rows wrap at 256 px, and each new row starts one cell height lower.
			int sheetWidth = 256;
			if (layout == null)
			{
				layout = new int[chars.length()][];
				int x = 0, y = 0;
				for (int i = 0; i < chars.length(); i++)
				{
					// Fonts adds 1 px spacing; the outline takes 1 px of it
					int w = metrics.charWidth(chars.charAt(i)) + pad - 1;
					if (x + w > sheetWidth)
					{
						x = 0;
						y += height;
					}
					layout[i] = new int[] { x, y, w, height };
					x += w;
				}
				layouts.put(set[2], layout);
			}
			// The sheet ends one cell below the row of the last glyph.
			int sheetHeight = layout[layout.length - 1][1] + height;
			BufferedImage image = new BufferedImage(sheetWidth, sheetHeight, BufferedImage.TYPE_INT_ARGB);
			Graphics2D g = image.createGraphics();
			g.setFont(font);
			// small sets stay crisp without smoothing
			g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, bold ? RenderingHints.VALUE_TEXT_ANTIALIAS_OFF : RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
			Color ink = new Color(set[4]);
			Color edge = new Color(40, 30, 20);
			for (int i = 0; i < chars.length(); i++)
			{
				String c = String.valueOf(chars.charAt(i));
				// top is the ink's offset from the baseline and is negative, so the baseline lies
				// -floor(top) px below the cell top: a top of -11.3 puts it 12 px down.
				int x = layout[i][0], base = layout[i][1] - (int) Math.floor(top);
				// The clip keeps outline and shadow strokes out of the neighbouring cells.
				g.setClip(layout[i][0], layout[i][1], layout[i][2], layout[i][3]);
				g.setColor(edge);
				if (set[5] == 1)
				{
					// The edge colour is drawn at the eight offsets around (1, 1), then the ink at
					// (1, 1) on top.
					for (int dx = 0; dx <= 2; dx++)
						for (int dy = 0; dy <= 2; dy++)
							if (dx != 1 || dy != 1)
								g.drawString(c, x + dx, base + dy);
					g.setColor(ink);
					g.drawString(c, x + 1, base + 1);
				}
				else
				{
					// The shadow sits 1 px down and right, with the ink over it at the cell
					// origin.
					g.drawString(c, x + 1, base + 1);
					g.setColor(ink);
					g.drawString(c, x, base);
				}
			}
			g.dispose();
			PACKS[set[0]].put(set[1], png(image), true);
			// A set that reuses a layout writes only its sheet; the data record belongs to the set
			// that owns the layout.
			if (set[2] != -1)
			{
				ByteArrayOutputStream bytes = new ByteArrayOutputStream();
				DataOutputStream out = new DataOutputStream(bytes);
				// Each record holds the char, short x, short y, byte w and byte h, so w and h must
				// stay under 256.
				out.writeShort(chars.length());
				for (int i = 0; i < chars.length(); i++)
				{
					out.writeChar(chars.charAt(i));
					out.writeShort(layout[i][0]);
					out.writeShort(layout[i][1]);
					out.writeByte(layout[i][2]);
					out.writeByte(layout[i][3]);
				}
				PACKS[set[0]].put(set[2], bytes.toByteArray(), false);
			}
		}
	}

	// ------------------------------------------------------------------------------------------
	// Data

	/** DataTable (group 0 id 0): byte column in use, byte rows, byte columns, shorts. */
	static void dataTable() throws IOException
	{
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(bytes);
		// The header is the column in use (0), the rows and the columns. CAPACITIES gives 3 header
		// bytes plus 16 shorts, 35 bytes in all.
		out.writeByte(0);
		out.writeByte(CAPACITIES.length);
		out.writeByte(CAPACITIES[0].length);
		for (int[] row : CAPACITIES)
			for (int v : row)
				out.writeShort(v);
		PACKS[0].put(0, bytes.toByteArray(), false);
	}

	/** The map's data in group 3, in the formats of MapScreen's loaders. */
	static void mapData() throws IOException
	{
		// 458752 level points: per stage three shorts (unused, x, y)
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(bytes);
		for (int i = 0; i < STAGE_POINTS.length; i++)
		{
			// The unused first short carries the stage index.
			out.writeShort(i);
			out.writeShort(STAGE_POINTS[i][0]);
			out.writeShort(STAGE_POINTS[i][1]);
		}
		PACKS[3].put(458752, bytes.toByteArray(), false);

		// 327688 follow-ups: byte count, per entry byte stage, byte length, bytes
		bytes = new ByteArrayOutputStream();
		out = new DataOutputStream(bytes);
		// Everything here is a byte, so stages, counts and next stages must stay under 256.
		out.writeByte(FOLLOW_UPS.length);
		for (int[] row : FOLLOW_UPS)
		{
			out.writeByte(row[0]);
			out.writeByte(row.length - 1);
			for (int i = 1; i < row.length; i++)
				out.writeByte(row[i]);
		}
		PACKS[3].put(327688, bytes.toByteArray(), false);

		// 7 requirements: per stage byte stage, byte count, count x (byte upgrade, byte level)
		bytes = new ByteArrayOutputStream();
		out = new DataOutputStream(bytes);
		// There is no count header; the entries simply follow each other. {4, 0, 1, 2, 1} gives
		// stage 4, count 2, then 0, 1, 2, 1.
		for (int[] row : REQUIREMENTS)
		{
			out.writeByte(row[0]);
			out.writeByte((row.length - 1) / 2);
			for (int i = 1; i < row.length; i++)
				out.writeByte(row[i]);
		}
		PACKS[3].put(7, bytes.toByteArray(), false);

		// 8 unlocks: byte count, per stage id byte stage, byte length, ints
		bytes = new ByteArrayOutputStream();
		out = new DataOutputStream(bytes);
		// Every one of the 90 ids gets an entry, with length 0 where UNLOCKS has no row. A stage
		// listed twice takes its last row.
		out.writeByte(STAGE_IDS);
		for (int stage = 0; stage < STAGE_IDS; stage++)
		{
			int[] row = null;
			for (int[] r : UNLOCKS)
				if (r[0] == stage)
					row = r;
			out.writeByte(stage);
			out.writeByte(row == null ? 0 : row.length - 1);
			// Picture ids are written as ints, since 2000 does not fit a byte.
			if (row != null)
				for (int i = 1; i < row.length; i++)
					out.writeInt(row[i]);
		}
		PACKS[3].put(8, bytes.toByteArray(), false);

		// 589824 regions: short count, count shorts ids, count x 4 shorts rects
		bytes = new ByteArrayOutputStream();
		out = new DataOutputStream(bytes);
		out.writeShort(REGIONS.length);
		for (int[] r : REGIONS)
			out.writeShort(r[0]);
		for (int[] r : REGIONS)
			for (int i = 1; i < 5; i++)
				out.writeShort(r[i]);
		PACKS[3].put(589824, bytes.toByteArray(), false);

		// 458753 pictures, little-endian: u16 count, per picture u16 region, id, x, y
		bytes = new ByteArrayOutputStream();
		// This table is little-endian, unlike the DataOutputStream sections, which are big-endian.
		littleShort(bytes, PICTURES.length);
		for (int[] p : PICTURES)
			for (int v : p)
				littleShort(bytes, v);
		PACKS[3].put(458753, bytes.toByteArray(), false);
	}

	static void littleShort(ByteArrayOutputStream out, int v)
	{
		// The low byte comes first, and bits above 16 are dropped.
		out.write(v & 0xFF);
		out.write(v >> 8 & 0xFF);
	}

	// ------------------------------------------------------------------------------------------
	// Sounds

	/** 8 kHz 8-bit mono WAV: a 0.1 s tone (pitch by number) or, for music, 0.2 s of silence. */
	static byte[] wav(int number) throws IOException
	{
		boolean music = false;
		for (int m : MUSIC)
			music |= m == number;
		int rate = 8000;
		// 1600 samples at 8000 Hz last 0.2 s; 800 samples last 0.1 s.
		int samples = music ? 1600 : 800;
		byte[] pcm = new byte[samples];
		// Sound 4 plays at 400 Hz and sound 40 at 1300 Hz.
		double pitch = 300 + number * 25;
		for (int i = 0; i < samples; i++)
		{
			double fade = 1.0 - (double) i / samples;
			// 8-bit WAV is unsigned, with silence at 128. An amplitude of 40 keeps the samples
			// within 88-168, and the byte cast keeps the unsigned bit pattern.
			pcm[i] = (byte) (music ? 128 : 128 + (int) (40 * fade * Math.sin(2 * Math.PI * pitch * i / rate)));
		}
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		bytes.write("RIFF".getBytes(StandardCharsets.US_ASCII));
		// The RIFF size is the file length less 8: a 44-byte header plus the samples, minus 8.
		littleInt(bytes, 36 + samples);
		bytes.write("WAVEfmt ".getBytes(StandardCharsets.US_ASCII));
		littleInt(bytes, 16);
		littleShort(bytes, 1);
		littleShort(bytes, 1);
		// The byte rate equals the sample rate at 1 channel of 1 byte, and the block align is 1.
		littleInt(bytes, rate);
		littleInt(bytes, rate);
		littleShort(bytes, 1);
		littleShort(bytes, 8);
		bytes.write("data".getBytes(StandardCharsets.US_ASCII));
		littleInt(bytes, samples);
		bytes.write(pcm);
		return bytes.toByteArray();
	}

	static void littleInt(ByteArrayOutputStream out, int v)
	{
		littleShort(out, v & 0xFFFF);
		// >>> keeps a negative value from sign-filling the high half.
		littleShort(out, v >>> 16);
	}

	// ------------------------------------------------------------------------------------------
	// Strings

	/** locale_<code>: UTF-8, line n = string n. */
	static void strings() throws IOException
	{
		// The highest id sizes every file, so all locales have the same number of lines.
		int last = 0;
		for (String[] row : STRINGS)
			last = Math.max(last, Integer.parseInt(row[0]));
		for (int l = 0; l < LOCALES.length; l++)
		{
			String[] lines = new String[last + 1];
			for (String[] row : STRINGS)
			{
				int id = Integer.parseInt(row[0]);
				// A repeated id throws while the first locale is built.
				if (lines[id] != null)
					throw new IllegalStateException("duplicate string " + id);
				lines[id] = row[1 + l];
			}
			StringBuilder text = new StringBuilder();
			// Missing ids become empty lines, so line n stays string n. Every line ends with a
			// newline, the last one too.
			for (String line : lines)
				text.append(line == null ? "" : line).append('\n');
			Files.write(OUT.resolve("locale_" + LOCALES[l]), text.toString().getBytes(StandardCharsets.UTF_8));
		}
	}

	// ------------------------------------------------------------------------------------------
	// Check

	/** Compares resourceLists in PointerListener.java with packs 0-3. */
	static void check() throws IOException
	{
		Path source = Paths.get("src/main/java/unnamed/PointerListener.java");
		// Without the source file, the check is skipped silently.
		if (!Files.exists(source))
			return;
		String text = new String(Files.readAllBytes(source), StandardCharsets.UTF_8);
		int start = text.indexOf("resourceLists = {");
		// The block ends at the first "};" after the start, so nothing inside it may contain that
		// sequence.
		int end = text.indexOf("};", start);
		// Line comments are stripped first, so numbers in them are not read as entries.
		String block = text.substring(start + "resourceLists = {".length(), end).replaceAll("//[^\n]*", "");
		List<List<int[]>> groups = new ArrayList<>();
		int depth = 0;
		// Braces track the depth. Each number pair at depth 2 is one entry, read as (type, id).
		Matcher m = Pattern.compile("\\{|\\}|(-?\\d+)\\s*,\\s*(-?\\d+)").matcher(block);
		while (m.find())
		{
			if (m.group().equals("{"))
			{
				depth++;
				// Each top-level brace opens group g, which is matched against PACKS[g].
				if (depth == 1)
					groups.add(new ArrayList<>());
			}
			else if (m.group().equals("}"))
				depth--;
			else if (depth == 2)
				groups.get(groups.size() - 1).add(new int[] { Integer.parseInt(m.group(1)), Integer.parseInt(m.group(2)) });
		}
		int problems = 0;
		for (int g = 0; g < groups.size(); g++)
			for (int[] entry : groups.get(g))
			{
				Boolean image = PACKS[g].images.get(entry[1]);
				// Type 0 in the list means an image; any other type means a data entry.
				if (image == null || image != (entry[0] == 0))
				{
					System.out.println("resourceLists group " + g + " id " + entry[1] + (image == null ? " missing" : " has the wrong type"));
					problems++;
				}
			}
		// The packs and strings are already on disk when this throws.
		if (problems > 0)
			throw new IllegalStateException(problems + " resource list problems");
		System.out.println("resourceLists match the packs (" + groups.size() + " groups)");
	}
}
