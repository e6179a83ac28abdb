/*
 * Runs the Random_teleport plugin end to end, with each test starting a server.Console on a new
 * temporary folder and feeding it text lines such as join, as NAME, tab, look, damage and die.
 * Output is captured by pointing System.out at an in-memory stream, so player replies arrive as
 * "[NAME] text" and console replies as bare text, and assertions compare them exactly. Saved state
 * is checked by reading plugins/Random_teleport/data.yml. restart rewrites that file between a
 * stop and a new Console to test loading. The world gives each 64-block band of X one biome, and
 * the search tests pick centres by that rule.
 */
package briteren.random_teleport;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashSet;
import java.util.Set;

import org.bukkit.Bukkit;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import server.Console;

/** Loads the plugin on the stand-in server in a fresh folder and drives it through its console. */
class Random_teleportTest {
    /**
     * The exact refusal text: permissionsAreCheckedForPlayersOnly expects it alone for an
     * ungranted player and nowhere once the node is granted.
     */
    static final String NO_RIGHTS = "You don't have the rights to execute this command!";

    /**
     * JUnit makes a new empty folder for each test, so data.yml is absent at first and the
     * plugin's defaults are written on enable.
     */
    @TempDir
    Path dir;
    /**
     * Kept so restore can hand the real stdout back after each test.
     */
    final PrintStream original = System.out;
    /**
     * Player messages and the plugin logger both print to System.out, so everything the server
     * says collects here.
     */
    final ByteArrayOutputStream out = new ByteArrayOutputStream();
    Console server;

    @BeforeEach
    void start() throws Exception {
        // The redirect comes before the Console is built so the start lines are captured; UTF-8
        // with autoflush keeps the Russian text byte-exact.
        System.setOut(new PrintStream(out, true, StandardCharsets.UTF_8));
        server = new Console(dir.toFile());
    }

    @AfterEach
    void restore() {
        System.setOut(original);
    }

    /** Runs console lines and returns what they printed. */
    String run(String... lines) {
        // Clearing first means the result holds only what these lines printed, not earlier output
        // such as the start lines.
        out.reset();
        for (String line : lines) {
            server.line(line);
        }
        // Decoded as UTF-8 to match the PrintStream encoding.
        return out.toString(StandardCharsets.UTF_8);
    }

    String data() throws IOException {
        // The plugin's data folder is plugins/<name> under the server folder, so this is where it
        // saves; reading throws if nothing was saved yet.
        return Files.readString(dir.resolve("plugins/Random_teleport/data.yml"));
    }

    /** Stops the server and starts it again on this data.yml; returns what the start printed. */
    String restart(String data) throws Exception {
        // The old server is stopped, running its disable step, before the file is replaced.
        server.stop();
        Files.writeString(dir.resolve("plugins/Random_teleport/data.yml"), data);
        // Cleared so the returned text is only the new start's output.
        out.reset();
        server = new Console(dir.toFile());
        return out.toString(StandardCharsets.UTF_8);
    }

    /** The look line split: name, x, y, z, biome, "walk", "speed", speed, "invulnerable", flag. */
    String[] look(String name) {
        // For example "Alice 999.5 64.0 -2.5 PLAINS walk speed 0.0 invulnerable true" splits into
        // ten words: index 1 is x, 3 is z, 4 the biome, 7 the walk speed and 9 the invulnerable
        // flag.
        return run("look " + name).trim().split(" ");
    }

    @Test
    void enableWritesDefaultsAndKeepsAnExistingFile() throws Exception {
        // Nothing was reset since start(), so the start lines are still in out; the defaults are
        // offset 0 0 and radius 10000 on each axis.
        assertTrue(out.toString(StandardCharsets.UTF_8).contains("[Random_teleport] start\n[Random_teleport] The offset has been set: 0 0"));
        assertEquals("X: 0\nZ: 0\nlong-X: 10000\nlong-Z: 10000\nserver-language: EN\n", data());

        // This file lacks long-X and long-Z, yet it must come back unchanged, so enabling keeps an
        // existing file as it is; its RU server language switches the log lines to Russian.
        String kept = "X: 5\nZ: 7\nserver-language: RU\n";
        assertTrue(restart(kept).contains("[Random_teleport] запуск\n[Random_teleport] установлено смещение: 5 7"));
        assertEquals(kept, data());
    }

    @Test
    void disableLogsStopInTheServerLanguage() {
        // Drops the start lines so only the stop line is compared.
        out.reset();
        server.stop();
        assertEquals("[Random_teleport] stop\n", out.toString(StandardCharsets.UTF_8));
        // lang from the console sets the server language, which the next stop log follows.
        run("lang RU");
        out.reset();
        server.stop();
        assertEquals("[Random_teleport] остановка\n", out.toString(StandardCharsets.UTF_8));
    }

    @Test
    void rtpTeleportsToASafeSpotThenFreezesForAWhile() throws Exception {
        assertEquals("[Alice] teleportation...\n", run("join Alice", "as Alice rtp"));
        String[] spot = look("Alice");
        double x = Double.parseDouble(spot[1]);
        double z = Double.parseDouble(spot[3]);
        // With offset 0 and the default radius 10000, both coordinates stay strictly inside
        // -10000..10000.
        assertTrue(x > -10000 && x < 10000 && z > -10000 && z < 10000);
        // In the normal world STONE ends below y 64 and AIR starts at 64, so 64 is the only
        // standing height.
        assertEquals("64.0", spot[2]);
        // OCEAN and RIVER are on the default excluded list, as blockedBiome lists.
        assertFalse(spot[4].contains("OCEAN") || spot[4].contains("RIVER"));
        // Right after the teleport the player is frozen: walk speed 0.0 and invulnerable.
        assertEquals("0.0 true", spot[7] + " " + spot[9]);

        // A second rtp falls inside the reuse wait.
        assertTrue(run("as Alice rtp").startsWith("[Alice] You cannot use this command for another "));
        assertEquals("Only players can use it\n", run("rtp"));
        // Bob quits and rejoins while frozen, and afterwards has speed 0.2 and is vulnerable
        // again.
        run("join Bob", "as Bob rtp", "quit Bob", "join Bob");
        String[] bob = look("Bob");
        assertEquals("0.2 false", bob[7] + " " + bob[9]);
        run("join Carol nether", "as Carol rtp");
        // The Nether has a stone roof at y 120..127, so landing at 64 means the spot is the first
        // air above the floor, not the air above the roof.
        assertEquals("64.0", look("Carol")[2]);

        // After 5.3 seconds the freeze has ended without any command.
        Thread.sleep(5300);
        spot = look("Alice");
        assertEquals("0.2 false", spot[7] + " " + spot[9]);
    }

    @Test
    void rtpLandsWithinCentrePlusOrMinusRadius() {
        run("join Alice", "rtp centre 1000 -3", "set radius 1 1");
        Set<String> byNick = new HashSet<>();
        Set<String> own = new HashSet<>();
        for (int i = 0; i < 50; i++) {
            // Each round uses a new player P<i> because a second own rtp would hit the reuse wait;
            // 50 rounds make it unlikely that any pair is missed.
            run("rtp Alice", "join P" + i, "as P" + i + " rtp");
            String[] spot = look("Alice");
            byNick.add(spot[1] + " " + spot[3]);
            spot = look("P" + i);
            own.add(spot[1] + " " + spot[3]);
        }
        Set<String> all = Set.of("999.5 -3.5", "999.5 -2.5", "1000.5 -3.5", "1000.5 -2.5");
        assertEquals(all, byNick);
        assertEquals(all, own);
    }

    @Test
    void searchEndsAfterTenColumnsWithoutASpotOrTwentyFiveExcludedOnesOrRefusesAZeroRadius() throws Exception {
        // x 1088..1151 is FROZEN_OCEAN: included, but under water.
        run("join Alice", "join Bob", "set radius 5 5", "rtp centre 1100 0");
        String noSpot = "no suitable location found:(, please try again\n";
        // Radius 5 keeps X inside 1095..1105, all in that band, so every column fails; the
        // player's copy has the [Alice] prefix and the console's does not.
        assertEquals("[Alice] " + noSpot + noSpot, run("as Alice rtp", "rtp Alice"));
        // x 640..703 is DESERT.
        run("rtp centre 672 0", "rtp excludeBiome DESERT");
        // Excluding the only biome in reach gives this other message instead of the water one.
        String noBiome = "no suitable location found:(, it is possible that there is no suitable biome on the selected coordinate constraints\n";
        assertEquals("[Bob] " + noBiome + noBiome, run("as Bob rtp", "rtp Bob"));
        run("rtp includeBiome DESERT");
        // Including DESERT again lets the same search succeed and land in it.
        assertEquals("teleportation...\n", run("rtp Bob"));
        assertEquals("DESERT", look("Bob")[4]);

        // A file with long-X 0 gives a zero X radius.
        restart("long-X: 0\n");
        String zero = "The maximum teleportation coordinates cannot be = 0\n";
        // The bare console rtp prints the zero-radius message, not "Only players can use it", so
        // the radius check runs before the sender check.
        assertEquals(zero + "[Alice] " + zero + zero, run("rtp", "join Alice", "as Alice rtp", "rtp Alice"));
    }

    @Test
    void rtpNickTeleportsAnotherPlayerWithTheReuseWaitForPlayersOnly() {
        run("join Alice", "join Bob op");
        // As an op, Bob may move Alice.
        assertEquals("[Bob] teleportation...\n", run("as Bob rtp Alice"));
        // Alice no longer stands at x 0.5, so she was moved.
        assertFalse(look("Alice")[1].equals("0.5"));
        // The reuse wait is kept for the sending player, Bob.
        assertTrue(run("as Bob rtp Alice").startsWith("[Bob] You cannot use this command for another "));
        // The console has no reuse wait.
        assertEquals("teleportation...\nteleportation...\n", run("rtp Alice", "rtp Alice"));
    }

    @Test
    void rtpCentreSetsAndSavesTheOffset() throws Exception {
        // "~" takes that axis from the sending player's position, here Z 0.
        assertEquals("[Alice] the variables are set to: by X: 100 by Z: 0\n", run("join Alice op", "as Alice rtp centre 100 ~"));
        assertTrue(data().contains("X: 100\nZ: 0\n"));
        // The console has no position, so "~" is refused.
        assertEquals("'~' can only be used by players\n", run("rtp centre ~ 5"));
        assertEquals("incorrect number format\n", run("rtp centre abc 5"));
        // Only one number: usage.
        assertEquals("usage: /rtp centre <x> <z>\n", run("rtp centre 5"));
        // Negative values are accepted as they are.
        assertEquals("the variables are set to: by X: -7 by Z: 8\n", run("rtp centre -7 8"));
    }

    @Test
    void excludeAndIncludeBiomeMoveABiomeBetweenTheSavedLists() throws Exception {
        // The name is matched case-insensitively and answered in upper case.
        assertEquals("Biomes DESERT has been added to the excluded list\n", run("rtp excludeBiome desert"));
        // data.yml holds the excluded list, with DESERT appended after DEEP_COLD_OCEAN, followed
        // by biome-list, which starts PLAINS, MOUNTAINS.
        assertTrue(data().contains("- DEEP_COLD_OCEAN\n- DESERT\nbiome-list:\n- PLAINS\n- MOUNTAINS\n"));
        // Restarting on the same file checks that the lists are read back.
        restart(data());
        assertEquals("Biomes DESERT is already in the excluded list\n", run("rtp excludeBiome DESERT"));
        assertEquals("Biomes DESERT was removed from the list of excluded\n", run("rtp includeBiome DESERT"));
        // Including moves DESERT to the end of biome-list.
        assertTrue(data().contains("- DEEP_COLD_OCEAN\nbiome-list:\n") && data().endsWith("- DESERT\n"));
        assertEquals("Biome DESERT is not in the excluded list.\n", run("rtp includeBiome DESERT"));
        assertEquals("Biomes nothing does not exist\nBiomes nothing does not exist\n", run("rtp excludeBiome nothing", "rtp includeBiome nothing"));
        // The two usages differ in capitals; the comparison is exact.
        assertEquals("usage: /rtp excludeBiome <biome>\nUsage: /rtp includeBiome <biome>\n", run("rtp excludeBiome", "rtp includeBiome"));
    }

    @Test
    void ruSpeakersNameBiomesByTheirRuNames() {
        run("join Alice op", "as Alice lang RU");
        // With RU set, Russian biome names map to the enum names; several words are joined by
        // underscores.
        assertEquals("[Alice] биом DESERT был добавлен в список исключенных\n", run("as Alice rtp excludeBiome пустыня"));
        assertEquals("[Alice] биом MUSHROOM_FIELD_SHORE был добавлен в список исключенных\n", run("as Alice rtp excludeBiome грибное_поле"));
        assertEquals("[Alice] биом END_BARRENS был добавлен в список исключенных\n", run("as Alice rtp excludeBiome пустынные_острова_края"));
        assertEquals("[Alice] биом NETHER_WASTES был добавлен в список исключенных\n", run("as Alice rtp excludeBiome пустоши_нижнего_мира"));
        assertEquals("[Alice] Биом DEEP_COLD_OCEAN уже есть в списке исключенных\n", run("as Alice rtp excludeBiome глубокий_холодный_океан"));
        assertEquals("[Alice] биом DESERT был удален из списка исключенных\n", run("as Alice rtp includeBiome пустыня"));
        // An unknown name is echoed back as typed.
        assertEquals("[Alice] биом нет не существует\n", run("as Alice rtp includeBiome нет"));
    }

    @Test
    void blockedBiomeListsTheExcludedBiomesOrSaysThereAreNone() {
        // The default excluded list starts with OCEAN then RIVER.
        assertTrue(run("rtp blockedBiome").startsWith("Forbidden biomes for teleportation:\n- OCEAN\n- RIVER\n"));
        // Including these nine empties the excluded list.
        for (String biome : new String[] {"OCEAN", "RIVER", "DEEP_OCEAN", "WARM_OCEAN", "LUKEWARM_OCEAN",
                "DEEP_LUKEWARM_OCEAN", "COLD_OCEAN", "DEEP_WARM_OCEAN", "DEEP_COLD_OCEAN"}) {
            run("rtp includeBiome " + biome);
        }
        assertEquals("No forbidden biomes for teleportation.\n", run("rtp blockedBiome"));
    }

    @Test
    void otherRtpWordsGiveTheUsage() {
        // "nobody" is not online, so it falls to the usage.
        assertEquals("usage: /rtp centre / excludeBiome / includeBiome / blockedBiome / <nick>\n", run("rtp nobody"));
    }

    @Test
    void permissionsAreCheckedForPlayersOnly() {
        // Each row is a command and the node it needs; the "rtp nobody" usage answers to the
        // blockedBiome node.
        String[][] cases = {
                {"rtp centre 1 1", "random_teleport.rtp_centre"},
                {"rtp excludeBiome desert", "random_teleport.rtp_excludeBiome"},
                {"rtp includeBiome ocean", "random_teleport.includeBiome"},
                {"rtp blockedBiome", "random_teleport.blockedBiome"},
                {"rtp Alice", "random_teleport.rtp_nick"},
                {"rtp nobody", "random_teleport.blockedBiome"},
                {"centre check", "random_teleport.centre.*"},
                {"set radius check", "random_teleport.set_radius.*"}};
        // Alice is online so "rtp Alice" targets a player rather than reaching the usage.
        run("join Alice");
        for (String[] c : cases) {
            run("join Bob", "join Op op");
            assertEquals("[Bob] " + NO_RIGHTS + "\n", run("as Bob " + c[0]), c[0]);
            Bukkit.getPlayer("Bob").grant(c[1]);
            // The granted node alone lifts the refusal.
            assertFalse(run("as Bob " + c[0]).contains(NO_RIGHTS), c[0]);
            // An op passes without any grant.
            assertFalse(run("as Op " + c[0]).contains(NO_RIGHTS), c[0]);
            // The console is never refused.
            assertFalse(run(c[0]).contains(NO_RIGHTS), c[0]);
        }
    }

    @Test
    void centreChecksAndClearsTheOffset() throws Exception {
        run("rtp centre 5 6");
        assertEquals("Offset: by X: 5, by Z: 6\n", run("centre check"));
        assertEquals("the values are reset!, X = 0, Z = 0\n", run("centre clear"));
        assertTrue(data().contains("X: 0\nZ: 0\n"));
        // A missing word gives the usage just as an unknown word does.
        assertEquals("Using: /centre <clear or check>\nUsing: /centre <clear or check>\n", run("centre other", "centre"));
    }

    @Test
    void setRadiusSetsChecksAndRefusesBadValues() throws Exception {
        // A negative radius is accepted and saved as is.
        assertEquals("The radius is set to the maximum by X: 500 by Z: -600\n", run("set radius 500 -600"));
        assertTrue(data().contains("long-X: 500\nlong-Z: -600\n"));
        // check reports absolute values: -600 shows as 600.
        assertEquals("maximum distance by X: 500 by Z: 600\n", run("set radius check"));
        assertEquals("incorrect number format(It can't be = 0)\n", run("set radius 5 0"));
        assertEquals("incorrect number format\n", run("set radius a 5"));
        String usage = "Usage: set radius <value> <value> or /set radius check\n";
        // A bare "set", an unknown word and a single number each give the usage.
        assertEquals(usage + usage + usage, run("set", "set other", "set radius 5"));
    }

    @Test
    void langSetsThePlayersOwnOrTheServerLanguage() throws Exception {
        run("join Alice", "join Bob");
        assertEquals("[Alice] язык установлен на - RU\n", run("as Alice lang RU"));
        // A player's language is saved under the player's UUID.
        assertTrue(data().contains(Bukkit.getPlayer("Alice").getUniqueId() + ": RU"));
        // Bob has no language of his own, so he gets the server language.
        assertEquals("[Bob] The language used now is - EN\n", run("as Bob lang check"));
        assertEquals("язык установлен на - RU\n", run("lang RU"));
        // Bob now follows the server's new language.
        assertEquals("[Bob] сейчас используется язык - RU\n", run("as Bob lang check"));
        assertEquals("[Alice] the language is set to - EN\n", run("as Alice lang EN"));
        // Language codes are case-sensitive, and the console's refusal comes in its RU server
        // language.
        assertEquals("[Alice] There is no such language!\nтакого языка нет!\n", run("as Alice lang ru", "lang ru"));
    }

    @Test
    void anUnknownServerLanguageIsKeptForPlayersAndEnForTheConsole() throws Exception {
        // The unknown DE still logs the start in English.
        assertTrue(restart("server-language: DE\n").contains("[Random_teleport] start\n"));
        assertEquals("The language used now is - EN\n", run("lang check"));
        // While the server language is DE, a player without a language of their own gets no reply.
        assertEquals("", run("join Alice", "as Alice lang check"));
    }

    @Test
    void tabOffersPlayersSubcommandsAndTheLiveBiomeLists() {
        run("join Alice op", "join Bob");
        // An op gets the online names plus the subcommands.
        assertEquals("[Alice] [Alice, Bob, centre, excludeBiome, includeBiome, blockedBiome]\n", run("tab Alice rtp"));
        assertEquals("[Bob] [Alice, Bob]\n", run("tab Bob rtp"));
        String exclude = run("tab Alice rtp excludeBiome");
        assertTrue(exclude.contains("[PLAINS,") && !exclude.contains("DEEP_OCEAN"));
        String include = run("tab Alice rtp includeBiome");
        assertTrue(include.contains(" DEEP_OCEAN,") && !include.contains("PLAINS"));
        // An empty list, not a missing one, since a missing list would make the command fall back
        // to player names.
        assertEquals("[Bob] []\n", run("tab Bob rtp excludeBiome"));

        run("as Alice lang RU");
        assertTrue(run("tab Alice rtp excludeBiome").contains("пустыня"));
        run("as Alice rtp excludeBiome пустыня");
        // The lists are live: an excluded biome leaves the exclude suggestions and joins the
        // include ones.
        assertFalse(run("tab Alice rtp excludeBiome").contains("пустыня"));
        assertTrue(run("tab Alice rtp includeBiome").contains("пустыня"));
        run("as Alice rtp includeBiome пустыня");
        assertFalse(run("tab Alice rtp includeBiome").contains("пустыня"));

        assertEquals("[Alice] [check, clear]\n[Alice] [radius]\n[Alice] [check]\n[Alice] [RU, EN, check]\n",
                run("tab Alice centre", "tab Alice set", "tab Alice set radius", "tab Alice lang"));
    }

    @Test
    void damageStartsTheWaitBeforeTheReuseWaitAndDeathOrJoinClearsIt() {
        run("join Alice", "as Alice rtp", "damage Alice");
        // Damage after a teleport starts the damage wait, which is reported before the reuse wait.
        assertTrue(run("as Alice rtp").startsWith("[Alice] You must not take damage for "));
        // Death clears the damage wait, leaving only the reuse wait.
        run("die Alice");
        assertTrue(run("as Alice rtp").startsWith("[Alice] You cannot use this command for another "));
        // Rejoining also clears the damage wait.
        assertEquals("[Bob] teleportation...\n", run("join Bob", "damage Bob", "join Bob", "as Bob rtp"));
    }
}
