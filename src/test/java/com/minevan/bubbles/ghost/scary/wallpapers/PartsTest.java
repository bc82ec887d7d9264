/*
 * Robolectric tests for three small pieces of the app. The first is an ObjectPool subclass holding
 * StringBuilders. The second is ClearingTarget, which keeps its Glide request in a RequestHolder.
 * The third is Glide's discovery of the app's module from the manifest. The pool test only checks
 * what the pool returns and when it calls recycle, so it fixes the pool's position-to-slot
 * behaviour as seen from outside.
 */
package com.minevan.bubbles.ghost.scary.wallpapers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.bumptech.glide.module.ManifestParser;
import com.bumptech.glide.request.Request;
import com.bumptech.glide.request.target.Target;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PartsTest {
    /**
     * Concrete pool for the test: create makes empty builders, and recycle only records each
     * element it is given, so the test can see exactly which builder the pool handed back and how
     * often.
     */
    static final class Pool extends ObjectPool<StringBuilder> {
        final List<StringBuilder> recycled = new ArrayList<>();

        Pool(int minimumCapacity, int chunkSize) {
            super(minimumCapacity, chunkSize);
        }

        @Override
        protected StringBuilder create() {
            return new StringBuilder();
        }

        @Override
        protected void recycle(StringBuilder element) {
            recycled.add(element);
        }

        @Override
        protected StringBuilder[] newArray(int size) {
            return new StringBuilder[size];
        }
    }

    @Test
    public void objectPoolKeepsOneElementPerPosition() {
        Pool plain = new Pool(4, 4);
        // With four slots, repeated reads of one position must return the same builder, and two
        // different positions must not share one.
        plain.ensureCapacity(4, 3);
        assertSame(plain.get(2), plain.get(2));
        assertNotSame(plain.get(1), plain.get(2));

        // Only two slots here, so the test expects position 2 to take over slot 0's builder.
        // Re-reading position 0 recycles nothing; moving that builder to position 2 hands it to
        // recycle exactly once.
        Pool circular = new Pool(2, 2);
        circular.ensureCapacity(2, 5);
        StringBuilder slot = circular.get(0);
        assertSame(slot, circular.get(0));
        assertTrue(circular.recycled.isEmpty());
        assertSame(slot, circular.get(2));
        assertEquals(Collections.singletonList(slot), circular.recycled);

        // Growing the pool to four slots while position 3 is in use must keep the builder already
        // returned for it.
        StringBuilder third = circular.get(3);
        circular.ensureCapacity(4, 5);
        assertNotNull(third);
        assertSame(third, circular.get(3));
    }

    @Test
    public void clearingTargetKeepsItsRequestInTheHolder() {
        RequestHolder holder = new RequestHolder();
        ClearingTarget<Object> target = new ClearingTarget<>(holder);
        // Request is an interface, so a dynamic proxy whose every method returns null serves as a
        // request that does nothing.
        Request request = (Request) Proxy.newProxyInstance(Request.class.getClassLoader(),
                new Class<?>[] {Request.class}, (proxy, method, args) -> null);
        target.setRequest(request);
        assertSame(request, holder.getRequest());
        assertSame(request, target.getRequest());

        // The callback writes into this array, so the catch block can check that getSize reported
        // SIZE_ORIGINAL for both sides before throwing IllegalArgumentException.
        int[] size = new int[2];
        try {
            target.getSize((width, height) -> {
                size[0] = width;
                size[1] = height;
            });
            fail();
        } catch (IllegalArgumentException expected) {
            assertEquals(Target.SIZE_ORIGINAL, size[0]);
            assertEquals(Target.SIZE_ORIGINAL, size[1]);
        }
    }

    @Test
    public void glideFindsTheModuleInTheManifest() {
        // The first module ManifestParser reads from the test application's manifest must be
        // GlideConfiguration.
        assertTrue(new ManifestParser(RuntimeEnvironment.getApplication()).parse().get(0) instanceof GlideConfiguration);
    }
}
