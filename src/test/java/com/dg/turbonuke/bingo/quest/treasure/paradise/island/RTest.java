/*
 * Checks that every id in both R classes resolves back to its own resource. Each field of a nested
 * class such as string must name a resource of that type with a matching entry name.
 */
package com.dg.turbonuke.bingo.quest.treasure.paradise.island;

import static org.junit.Assert.assertEquals;

import android.content.res.Resources;

import java.lang.reflect.Field;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class RTest {

    @Test
    public void eachIdOfBothRClassesNamesItsResource() throws Exception {
        Resources resources = RuntimeEnvironment.getApplication().getResources();
        for (Class<?> rClass : new Class<?>[] {R.class, com.dg.turbonuke.bingo.quest.treasure.paradise.island.resources.R.class}) {
            for (Class<?> type : rClass.getDeclaredClasses()) {
                for (Field field : type.getDeclaredFields()) {
                    int id = field.getInt(null);
                    assertEquals(type.getSimpleName(), resources.getResourceTypeName(id));
                    // Resource names may contain dots, which R field names carry as underscores,
                    // so the entry name is converted before comparing.
                    assertEquals(field.getName(), resources.getResourceEntryName(id).replace('.', '_'));
                }
            }
        }
    }
}
