/*
 * Copies models between a local folder and places, lists places and their folders, and starts
 * indexing and model upgrades. Each test gets a folder holding two models and one file of an
 * unknown type, made in the Cli's home folder before the test runs. The places come from the
 * --place options given when the server starts.
 */
package com.valbetra.des.cli;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;

/**
 * Places against the DES server stand-in: list, ls, cp, index and upgrade.
 */
class PlaceTest extends ServerTest {

	/**
	 * cli is already set here, since ServerTest's field initializers run before those of this
	 * class.
	 */
	Path models = Files.createDirectories(cli.home.resolve("models"));

	PlaceTest() throws Exception {
		Files.writeString(models.resolve("a.bpmn"), "<definitions id=\"a\"/>");
		Files.writeString(models.resolve("b.dmn"), "<definitions id=\"b\"/>");
		Files.writeString(models.resolve("notes.txt"), "not a model");
	}

	@Test
	void placeList() throws Exception {
		// Places appear in the order of the server's --place options, with names padded to the
		// same width.
		assertEquals(SALES + "    Sales    \n" + OPS + "    Ops      \n", cli.run("place", "list").out());
	}

	@Test
	void copyIntoPlace() throws Exception {
		Cli.Result copy = cli.run("place", "cp", models.toString(), SALES + ":/models");
		assertEquals(2, copy.out().lines().count());
		// The model lands under its name without the extension.
		assertTrue(copy.out().contains(models.resolve("b.dmn") + " -> " + SALES + ":/models/b\n"));
		// The .txt file is skipped with a note on stderr, and the two models are still copied.
		assertEquals("Skipped " + models.resolve("notes.txt") + ": unknown model type\n", copy.err());
		String listing = cli.run("place", "ls", SALES + ":/models").out();
		assertTrue(listing.startsWith("Name      Updated                Updater              Model Id  "));
		// Each row has the name with its extension, the update time, the updater and the model id.
		assertTrue(listing.matches("(?s).*\na\\.bpmn    [-0-9]{10} [:0-9]{8}    alice@example\\.com    [-0-9a-f]{36}    \n.*"));
		assertTrue(listing.matches("(?s).*\nb\\.dmn     [-0-9]{10} [:0-9]{8}    alice@example\\.com    [-0-9a-f]{36}    \n.*"));
	}

	@Test
	void listRecursivelyAndPersonal() throws Exception {
		cli.run("place", "cp", models.resolve("a.bpmn").toString(), OPS + ":/x/y");
		// -R lists each folder under its own path heading, so the folders x and y made by the copy
		// above appear in turn.
		assertTrue(cli.run("place", "ls", "-R", OPS + ":").out().matches(
				"/\n.*\nx +- +- +/x +\n\n/x\n.*\ny +- +- +/x/y +\n\n/x/y\n.*\na\\.bpmn .*\n"));
		cli.run("place", "cp", models.resolve("b.dmn").toString(), "personal:/");
		assertTrue(cli.run("place", "ls", "personal:/").out().contains("\nb.dmn "));
		// personal: and the caller's own email name the same place.
		assertTrue(cli.run("place", "ls", "alice@example.com:/").out().contains("\nb.dmn "));
		assertEquals("Invalid path. It needs to be in the format placeId:path where placeid is either a GUID (shared place) or an email address (personal place)\n",
				cli.run("place", "ls", "nowhere").err());
	}

	@Test
	void copyFromPlace() throws Exception {
		cli.run("place", "cp", models.toString(), SALES + ":/back");
		Path copied = cli.home.resolve("copied");
		// The target folder does not exist beforehand, and the copy must still succeed.
		assertEquals(0, cli.run("place", "cp", SALES + ":/back", copied.toString()).exit());
		assertArrayEquals(Files.readAllBytes(models.resolve("a.bpmn")), Files.readAllBytes(copied.resolve("a.bpmn")));
		assertArrayEquals(Files.readAllBytes(models.resolve("b.dmn")), Files.readAllBytes(copied.resolve("b.dmn")));
		Path tree = cli.home.resolve("tree");
		cli.run("place", "cp", "-R", SALES + ":", tree.toString());
		assertArrayEquals(Files.readAllBytes(models.resolve("b.dmn")), Files.readAllBytes(tree.resolve("back/b.dmn")));
		Path one = cli.home.resolve("one");
		// A single model is named with its extension, and the local file gets the extension back.
		assertEquals(SALES + ":/back/b -> " + one.resolve("b.dmn") + "\n", cli.run("place", "cp", SALES + ":/back/b.dmn", one.toString()).out());
	}

	@Test
	void indexAndUpgrade() throws Exception {
		// Index and upgrade take the same arguments and must answer alike.
		for (String command : List.of("index", "upgrade")) {
			assertEquals("Indexing started\n", cli.run("place", command).out());
			assertEquals("Indexing started\n", cli.run("place", command, SALES).out());
			assertEquals("Indexing started\n", cli.run("place", command, "alice@example.com").out());
			// A place is named by its GUID or an email, never by its display name.
			assertEquals("Invalid placeId identifier. It needs to be either a GUID (shared place) or an email address (personal place)\n",
					cli.run("place", command, "sales").err());
			assertTrue(cli.run("place", command, "00000000-0000-4000-8000-000000000000").err().startsWith("Not Found [404]\n"));
		}
	}
}
