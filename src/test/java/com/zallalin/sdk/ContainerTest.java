/*
 * Checks Container's caching: getInstance returns one container per tag, get builds and caches one
 * object per class and tag, put replaces the cached object, and put with a class refuses an object
 * of another type.
 */
package com.zallalin.sdk;

import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ContainerTest {

    @Test
    public void instancesAreCachedPerClassAndTag() {
        Container container = Container.getInstance("test");
        assertSame(container, Container.getInstance("test"));
        assertNotSame(container, Container.getInstance());

        StringBuilder built = container.get(StringBuilder.class);
        assertSame(built, container.get(StringBuilder.class));
        // A different tag gives a separate cached object of the same class.
        assertNotSame(built, container.get(StringBuilder.class, "other"));

        StringBuilder given = new StringBuilder();
        container.put(given);
        assertSame(given, container.get(StringBuilder.class));
        // registered under its runtime class only; an interface cannot be built
        ArrayList<String> list = new ArrayList<>();
        container.put(list, "tag");
        assertSame(list, container.get(ArrayList.class, "tag"));
        assertNull(container.get(List.class, "tag"));
    }

    @Test(expected = ClassCastException.class)
    public void putRejectsAnInstanceOfAnotherType() {
        // A String put as Integer fails with ClassCastException.
        Container.getInstance().put("text", Integer.class);
    }
}
