/*
 * Checks three model pieces: Animation's timing curves and running state, UnsyncronizedLazy
 * computing its value only once, and Tile's emptiness and value equality.
 */
package com.pelvirel.maplayr.model

import com.pelvirel.maplayr.model.map.tile.Tile
import com.pelvirel.maplayr.model.opengl.camera.movement.animation.Animation
import com.pelvirel.maplayr.model.opengl.camera.movement.animation.Animation.TimingFunction
import com.pelvirel.maplayr.model.utils.UnsyncronizedLazy
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

class MapModelTest {

    @Test
    fun animationEasesBetweenStartAndEnd() {
        val second = 1_000_000_000L
        val linear = Animation(second, 2f, TimingFunction.Linear, 0.25f)
        // At time 0 the value is the 0.25 passed last; by 3 s it has reached 1 and isRunning has
        // turned false.
        assertEquals(0.25f, linear.valueAt(0), 0f)
        assertEquals(0.75f, linear.valueAt(2 * second), 1e-6f)
        assertEquals(1f, linear.valueAt(3 * second), 0f)
        assertTrue(linear.isRunning(2 * second))
        assertFalse(linear.isRunning(3 * second))
        assertEquals(0.5f, Animation(0, 1f, TimingFunction.EaseInOut).valueAt(second / 2), 1e-6f)
        // At the midpoint the EaseOut and EaseIn values add up to 1, and EaseInOut gives exactly
        // 0.5.
        assertEquals(0.7071f, Animation(0, 1f, TimingFunction.EaseOut).valueAt(second / 2), 1e-4f)
        assertEquals(0.2929f, Animation(0, 1f, TimingFunction.EaseIn).valueAt(second / 2), 1e-4f)
    }

    private class Holder {
        var computed = 0
        /**
         * computed counts runs of the initializer; the test expects exactly one after two reads.
         */
        val value by UnsyncronizedLazy<Any?, String> { "v${++computed}" }
    }

    @Test
    fun unsynchronizedLazyComputesOnce() {
        val holder = Holder()
        assertEquals("v1", holder.value)
        assertEquals("v1", holder.value)
        assertEquals(1, holder.computed)
    }

    @Test
    fun tileIsEmptyOnlyWithoutAnyLayer() {
        assertTrue(Tile<String>().isEmpty)
        assertFalse(Tile(lighting = "l").isEmpty)
        // Equality is by value: two tiles built with the same color layer are equal.
        assertEquals(Tile(color = "c"), Tile(color = "c"))
    }
}
