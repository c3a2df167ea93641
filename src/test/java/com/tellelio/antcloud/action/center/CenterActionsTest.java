/*
 * Runs each center action directly on a context that wraps a data map, with a second map as its
 * configuration. Each test checks the returned code and which fields changed.
 */
package com.tellelio.antcloud.action.center;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.tellelio.core.context.BlogicContext;
import com.tellelio.core.data.DataMap;
import com.tellelio.core.exception.ActionException;
import com.tellelio.core.flow.action.AbstractAction;

import java.util.HashMap;
import java.util.Map;

import org.junit.jupiter.api.Test;

class CenterActionsTest {

	/**
	 * Takes names and values in turn, so map("a", "1", "b", "2") gives a=1 and b=2. An odd count
	 * throws on the missing value.
	 */
	private static DataMap map(String... nameValues) {
		Map<String, String> fields = new HashMap<>();
		for (int i = 0; i < nameValues.length; i += 2) {
			fields.put(nameValues[i], nameValues[i + 1]);
		}
		return new DataMap(fields);
	}

	private static int run(AbstractAction action, DataMap data, DataMap conf) throws Exception {
		return action.execute(new BlogicContext(data), conf);
	}

	@Test
	void amtCmpComparesTheNamedAmountFields() throws Exception {
		DataMap conf = map("amtField1", "a", "amtField2", "b");
		// The comparison is numeric, not textual: "10.00" against "10" gives 0 even though the
		// strings differ.
		assertEquals(1, run(new AmtCmpAction(), map("a", "10.01", "b", "10"), conf));
		assertEquals(0, run(new AmtCmpAction(), map("a", "10.00", "b", "10"), conf));
		assertEquals(-1, run(new AmtCmpAction(), map("a", "9.99", "b", "10"), conf));

		assertEquals("amtField1 is null", assertThrows(ActionException.class,
				() -> run(new AmtCmpAction(), map("a", "1"), map("amtField2", "a"))).getMessage());
		// An empty field name in the configuration is rejected the same way as a missing one.
		assertEquals("amtField2 is null", assertThrows(ActionException.class,
				() -> run(new AmtCmpAction(), map("a", "1"), map("amtField1", "a", "amtField2", ""))).getMessage());
		// A non-numeric amount fails with ActionException.
		assertThrows(ActionException.class, () -> run(new AmtCmpAction(), map("a", "x", "b", "1"), conf));
	}

	@Test
	void cleanFieldsEmptiesTheListedFieldsOnly() throws Exception {
		DataMap data = map("a", "1", "b", "2", "c", "3");
		assertEquals(0, run(new CleanFieldsValueAction(), data, map("fieldName", "a,b")));
		assertEquals("", data.getElementValue("a"));
		assertEquals("", data.getElementValue("b"));
		assertEquals("3", data.getElementValue("c"));

		// Both an empty list and a list naming a field absent from the data fail.
		assertThrows(ActionException.class, () -> run(new CleanFieldsValueAction(), data, map("fieldName", "")));
		assertThrows(ActionException.class, () -> run(new CleanFieldsValueAction(), data, map("fieldName", "a,x")));
	}

	@Test
	void emptyProcessReturnsZeroAndChangesNothing() throws Exception {
		DataMap data = map("a", "1");
		assertEquals(0, run(new EmptyProcessAction(), data, map()));
		// A size of 1 shows that no field was added.
		assertEquals(1, data.size());
		assertEquals("1", data.getElementValue("a"));
	}

	@Test
	void serialNumberIsPrefixTimeAndTenDigits() throws Exception {
		DataMap data = map("sn", "");
		assertEquals(0, run(new GetSerialNumberAction(), data, map("prefix", "TX", "outputField", "sn")));
		// The value is the prefix, seventeen digits, an underscore and ten digits; without a
		// prefix it starts straight with digits.
		assertTrue(data.getElementValue("sn").matches("TX\\d{17}_\\d{10}"), data.getElementValue("sn"));

		run(new GetSerialNumberAction(), data, map("outputField", "sn"));
		assertTrue(data.getElementValue("sn").matches("\\d{17}_\\d{10}"), data.getElementValue("sn"));
	}
}
