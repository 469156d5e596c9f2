package egl

import android.opengl.EGL14
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

// Robolectric's EGL14 leaves EGL_NO_CONTEXT null, so an EglCore cannot be built here; only the
// diagnostics are reachable.
@RunWith(RobolectricTestRunner::class)
class EglCoreTest {

    @Test
    fun errorCodesHaveNames() {
        assertEquals("EGL_BAD_CONFIG", EglCore.errorName(EGL14.EGL_BAD_CONFIG))
        assertEquals("Unknown error: 1", EglCore.errorName(1))
    }
}
