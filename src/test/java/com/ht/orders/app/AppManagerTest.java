/*
 * Checks AppManager's static helpers on lists each test fills itself. Phone validation is tried on
 * accepted and refused forms, towns in townsCA are looked up by id and by name, and state codes in
 * allStates are looked up by name. Each test clears the shared static list first, since it
 * outlives a single test.
 */
package com.ht.orders.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.ht.orders.databeans.State;
import com.ht.orders.databeans.Town;

import org.junit.Test;

public class AppManagerTest {

	private static Town town(String id, String name) {
		Town t = new Town();
		t.setTownId(id);
		t.setTownName(name);
		return t;
	}

	@Test
	public void validatePhoneNumberAcceptsTheUsFormsOnly() {
		for (String ok : new String[] { "3125550123", "312-555-0123", "312.555.0123", "312 555 0123",
				"312-555-0123 x123", "312-555-0123 ext12345", "(312)-555-0123" })
			assertTrue(ok, AppManager.validatePhoneNumber(ok));
		// "(312) 555-0123" with a space after the parenthesis is refused while "(312)-555-0123"
		// passes, and an extension needs at least three digits: "x12" fails, "x123" passes.
		for (String bad : new String[] { "(312) 555-0123", "312555012", "312-555-0123 x12", "31a5550123", "" })
			assertFalse(bad, AppManager.validatePhoneNumber(bad));
	}

	@Test
	public void townsAreFoundByIdAndByNameIgnoringCase() {
		AppManager.townsCA.clear();
		AppManager.townsCA.add(town("10", "Oakland"));
		AppManager.townsCA.add(town("11", "Fresno"));
		// Two towns named Oakland that differ only in case: getTownId("OAKLAND") must give "10",
		// the first one added.
		AppManager.townsCA.add(town("12", "oakland"));
		assertEquals("Fresno", AppManager.getTownName("11"));
		assertNull(AppManager.getTownName("99"));
		assertEquals("10", AppManager.getTownId("OAKLAND"));
		assertNull(AppManager.getTownId(null));
		assertNull(AppManager.getTownId("Nowhere"));
	}

	@Test
	public void stateIdIsTheLastMatchingCode() {
		AppManager.allStates.clear();
		// "CX" named "california" comes last, so getStateId("CALIFORNIA") must give CX, not CA, as
		// the lookup ignores case and keeps the last match.
		for (String[] s : new String[][] { { "CA", "California" }, { "NV", "Nevada" }, { "CX", "california" } }) {
			State state = new State();
			state.setStateCode(s[0]);
			state.setStateName(s[1]);
			AppManager.allStates.add(state);
		}
		assertEquals("CX", AppManager.getStateId("CALIFORNIA"));
		assertEquals("NV", AppManager.getStateId("Nevada"));
		assertNull(AppManager.getStateId(null));
		assertNull(AppManager.getStateId("Texas"));
	}
}
