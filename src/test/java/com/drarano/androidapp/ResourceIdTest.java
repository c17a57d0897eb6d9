/*
 * Reflects over every nested class of R and checks that each public constant resolves to a
 * resource named package:type/field. It also checks that exactly 110 such constants exist, so
 * every id and name stay matched.
 */
package com.drarano.androidapp;

import static org.junit.Assert.assertEquals;

import android.content.res.Resources;

import java.lang.reflect.Field;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ResourceIdTest {

	/** R.java is kept as it came: aapt must give every resource the very id it holds. */
	@Test
	public void everyRConstantNamesItsResource() throws Exception {
		Resources res = RuntimeEnvironment.getApplication().getResources();
		int count = 0;
		for (Class<?> type : R.class.getClasses()) {
			for (Field field : type.getFields()) {
				assertEquals("com.drarano.androidapp:" + type.getSimpleName() + "/" + field.getName(),
						res.getResourceName(field.getInt(null)));
				count++;
			}
		}
		// Adding or removing any resource changes this count, so it must change with it.
		assertEquals(110, count);
	}
}
