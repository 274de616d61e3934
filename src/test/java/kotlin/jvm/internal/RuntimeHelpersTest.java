package kotlin.jvm.internal;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import kotlin.collections.CollectionsKt;
import kotlin.jvm.functions.Function1;

@RunWith(RobolectricTestRunner.class)
public class RuntimeHelpersTest {
    @Test
    public void castsArraysAndSuppressedExceptions() {
        List<String> mutable = new ArrayList<>(Arrays.asList("a"));
        assertSame(mutable, t.a(mutable));
        kotlin.collections.ArrayDeque<String> kotlinMutable = new kotlin.collections.ArrayDeque<>();
        assertSame(kotlinMutable, t.a(kotlinMutable));
        ClassCastException readOnly = assertThrows(ClassCastException.class, () -> t.a(CollectionsKt.emptyList()));
        assertEquals("kotlin.collections.EmptyList cannot be cast to kotlin.collections.MutableList", readOnly.getMessage());

        Function1<Object, Object> identity = x -> x;
        assertSame(identity, t.b(identity, 1));
        assertThrows(ClassCastException.class, () -> t.b(identity, 2));
        assertNull(t.b(null, 1));

        assertArrayEquals(new Object[]{"a", "b"}, m.a(Arrays.asList("a", "b")));
        assertSame(m.a(Collections.emptyList()), m.a(new ArrayList<>()));
        String[] into = new String[3];
        Object[] filled = m.b(Arrays.asList("a", "b"), into);
        assertSame(into, filled);
        assertEquals(null, filled[2]);

        Throwable cause = new IllegalStateException();
        Throwable other = new RuntimeException();
        new kotlin.internal.d.a().a(cause, other);
        assertSame(other, cause.getSuppressed()[0]);
    }
}
