import static org.junit.Assert.*;

import java.util.Arrays;
import org.junit.BeforeClass;
import org.junit.Test;

public class SaveDataTest {
	@BeforeClass
	public static void phone() throws Exception {
		Phone.start();
	}

	/** The record: 12 records, 12 bests, 20 stage places, country, help shown; save and load agree. */
	@Test
	public void layoutSavedAndLoaded() throws Exception {
		// 12 + 12 + 20 + country + shown = 46 ints. Each value is 1000 plus its slot, so country
		// at slot 44 reads 1044.
		int[] v = new int[46];
		for (int i = 0; i < 46; i++) {
			v[i] = 1000 + i;
		}
		Phone.write("save", Phone.bytes(v));
		SaveData.load();
		assertArrayEquals(Arrays.copyOfRange(v, 0, 12), SaveData.records);
		assertArrayEquals(Arrays.copyOfRange(v, 12, 24), SaveData.bests);
		assertArrayEquals(Arrays.copyOfRange(v, 24, 44), SaveData.history);
		assertEquals(1044, SaveData.country);
		assertEquals(1045, SaveData.shownPopups);
		SaveData.bests[11] = 7;
		// bests start at slot 12, so bests[11] is slot 23.
		v[23] = 7;
		SaveData.save();
		// Saving writes the same layout back, byte for byte.
		assertArrayEquals(Phone.bytes(v), Phone.record("save"));
	}

	/** A short record: what it holds is read, the rest keeps the defaults. */
	@Test
	public void shortRecordKeepsDefaults() throws Exception {
		// 13 ints fill the 12 records and bests[0] only.
		int[] v = new int[13];
		Arrays.fill(v, 500);
		Phone.write("save", Phone.bytes(v));
		SaveData.load();
		assertEquals(500, SaveData.records[11]);
		assertEquals(500, SaveData.bests[0]);
		assertEquals(-1, SaveData.bests[1]);
		assertEquals(-1, SaveData.country);
	}

	/**
	 * Stages 1 to 3 are open from the start; bonus stage 4 opens when stages 1 to 3 are placed 1 to 3,
	 * and stages 5 to 7 when the bonus stage is.
	 */
	@Test
	public void stagesUnlock() throws Exception {
		// open() with no places reads the flags without loading, so the defaults must be set here.
		SaveData.initDefaults();
		assertEquals("TTTFFFFF", open());
		assertEquals("TTTTFFFF", open(1, 2, 3));
		assertEquals("TTTFFFFF", open(1, 2, 4));
		// The bonus stage (slot 27) placed 3rd opens stages 5 to 7 even with stages 1 to 3
		// unplaced; stage 8 stays closed.
		assertEquals("TTTFTTTF", open(0, 0, 0, 3));
	}

	/** Loads a record with the places given; answers which of stages 1 to 8 are open. */
	private static String open(int... places) throws Exception {
		if (places.length > 0) {
			int[] v = new int[46];
			// Places start at slot 24; every other slot stays 0.
			System.arraycopy(places, 0, v, 24, places.length);
			Phone.write("save", Phone.bytes(v));
			SaveData.load();
		}
		String s = "";
		for (int i = 0; i < 8; i++) {
			s += StateFlags.flags[i] ? "T" : "F";
		}
		return s;
	}
}
