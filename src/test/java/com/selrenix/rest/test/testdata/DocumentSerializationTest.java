package com.selrenix.rest.test.testdata;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.selrenix.rest.doccontroller.diff.DeepComparator;
import com.selrenix.serialization.Serializer;

import org.json.JSONObject;
import org.junit.Test;

public class DocumentSerializationTest {

	private testList listWithTwoElements() {
		testList list = new testList();
		list.addElement(new testElement("eins"));
		list.addElement(new testElement("zwei"));
		return list;
	}

	@Test
	public void documentWithNestedElementsReadsBackFromJsonText() {
		testList list = listWithTwoElements();
		list.arrs.add(list.arrs.get(0));
		String text = Serializer.serialize(list, true).toString();

		testList read = (testList) Serializer.deserialize(new JSONObject(text));

		assertEquals(list.getId(), read.getId());
		assertEquals(3, read.arrs.size());
		assertEquals("zwei", read.arrs.get(1).getName());
		assertEquals(list.arrs.get(1).myid, read.arrs.get(1).myid);
		assertSame(read.arrs.get(0), read.arrs.get(2));
		assertSame(read.arrs.get(1), read.findById(list.arrs.get(1).getId()));
		assertTrue(read.isValid());
	}

	@Test
	public void deepCopyIsEqualButNotTheSame() {
		testList list = listWithTwoElements();

		testList copy = (testList) Serializer.copy(list);

		assertNotSame(list, copy);
		assertNotSame(list.arrs.get(0), copy.arrs.get(0));
		assertTrue(DeepComparator.deepEquals(list.arrs, copy.arrs));
		assertEquals(list.arrs.get(0).getName(), copy.arrs.get(0).getName());
		copy.arrs.get(0).setName("geändert");
		assertEquals("eins", list.arrs.get(0).getName());
	}
}
