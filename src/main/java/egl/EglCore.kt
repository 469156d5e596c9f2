/*
 * Wraps the EGL14 setup for an OpenGL ES 2 context. The constructor opens and initialises the
 * default display, picks an 8-bit RGB config with no alpha, depth or stencil (asking first for 4x
 * multisampling, then without it) and creates a context that may share objects with the given one.
 * Surfaces come from that same display and config, either a 1x1 pbuffer or one for an Android
 * Surface. They are bound with makeCurrent and presented with swapBuffers. Failures throw
 * RuntimeExceptions carrying the thread name, the EGL error name and a dump of the display's
 * configs. release tears everything down and resets the shared display, context and config fields.
 */
package egl

import android.opengl.EGL14.*
import android.opengl.EGLConfig
import android.opengl.EGLContext
import android.opengl.EGLDisplay
import android.opengl.EGLSurface
import android.util.Log
import android.view.Surface

@Suppress("SameParameterValue")
internal class EglCore(sharedEGLContext: EGLContext = EGL_NO_CONTEXT) {

	private var display: EGLDisplay? = EGL_NO_DISPLAY
	private var config: EGLConfig? = null

	private val redSize = 8
	private val greenSize = 8
	private val blueSize = 8
	private val alphaSize = 0
	private val depthSize = 0
	private val stencilSize = 0
	private val sampleBuffers = 1
	private val renderableType = EGL_OPENGL_ES2_BIT

	/**
	 * Key/value pairs ended by EGL_NONE; EGL_SAMPLE_BUFFERS 1 with EGL_SAMPLES 4 asks for 4x
	 * multisampling, and the surface type bits require a config usable for both pbuffer and window
	 * surfaces.
	 */
	private val configAttribs = intArrayOf(
		EGL_RED_SIZE, redSize,
		EGL_GREEN_SIZE, greenSize,
		EGL_BLUE_SIZE, blueSize,
		EGL_ALPHA_SIZE, alphaSize,
		EGL_DEPTH_SIZE, depthSize,
		EGL_STENCIL_SIZE, stencilSize,
		EGL_SURFACE_TYPE, EGL_PBUFFER_BIT or EGL_WINDOW_BIT,
		EGL_SAMPLE_BUFFERS, sampleBuffers,
		EGL_SAMPLES, 4,
		EGL_RENDERABLE_TYPE, renderableType,
		EGL_NONE,
	)

	/**
	 * Same pairs minus the two sampling entries, so configs with or without multisampling can
	 * match.
	 */
	private val fallbackConfigAttribs = intArrayOf(
		EGL_RED_SIZE, redSize,
		EGL_GREEN_SIZE, greenSize,
		EGL_BLUE_SIZE, blueSize,
		EGL_ALPHA_SIZE, alphaSize,
		EGL_DEPTH_SIZE, depthSize,
		EGL_STENCIL_SIZE, stencilSize,
		EGL_SURFACE_TYPE, EGL_PBUFFER_BIT or EGL_WINDOW_BIT,
		EGL_RENDERABLE_TYPE, renderableType,
		EGL_NONE,
	)

	private val clientVersion = 2

	/**
	 * Requests an ES 2 client version, matching EGL_OPENGL_ES2_BIT in the config attributes.
	 */
	private val contextAttribs = intArrayOf(
		EGL_CONTEXT_CLIENT_VERSION, clientVersion,
		EGL_NONE
	)

	/**
	 * Stays EGL_NO_CONTEXT if creation fails and again after release; makeCurrent checks it before
	 * binding.
	 */
	var context: EGLContext = EGL_NO_CONTEXT
		private set

	init {
		display = eglGetDisplay(EGL_DEFAULT_DISPLAY)
		if (display == EGL_NO_DISPLAY)
			throw RuntimeException("MapView | ${Thread.currentThread().name} | EGL | Unable to open a connection to the default display")

		// eglInitialize writes the major version into index 0 and the minor into index 1; neither
		// is read afterwards.
		val versions = IntArray(2)
		if (!eglInitialize(display, versions, 0, versions, 1)) {
			display = null
			throw RuntimeException("MapView | ${Thread.currentThread().name} | EGL | Unable to initialise EGL")
		}

		val configs = arrayOfNulls<EGLConfig>(1)
		val numConfigs = IntArray(1)

		// Asks for at most one matching config; numConfigs[0] of 0 means the call succeeded but
		// nothing matched, so it is handled like a failed call.
		if (eglChooseConfig(display, configAttribs, 0, configs, 0, 1, numConfigs, 0) == false || numConfigs[0] == 0) {
			// Primary selection failed. Retry without multisampling.
			if (eglChooseConfig(display, fallbackConfigAttribs, 0, configs, 0, 1, numConfigs, 0) == false || numConfigs[0] == 0) {
				// config is still null here, so the details report no chosen configuration and
				// then list every config the display offers; the display is terminated before
				// throwing.
				val info = buildDetails(display, config)
				eglTerminate(display)
				throw RuntimeException("MapView | ${Thread.currentThread().name} | EGL | Unable to find suitable EGL configuration | $info")
			}
		}

		config = configs[0]

		// Passing sharedEGLContext lets this context share textures and buffers with it;
		// EGL_NO_CONTEXT means no sharing.
		context = eglCreateContext(display, config, sharedEGLContext, contextAttribs, 0)
		// Failure is only logged, not thrown, so construction completes with context left as
		// EGL_NO_CONTEXT.
		if (context == EGL_NO_CONTEXT) {
			Log.e("MapView", "MapView | Error creating EGL Context. Likely there are too many contexts for this device: ${getEGLErrorMessage()}")
		}
	}

	private fun getEGLErrorMessage(): String {
		val error = eglGetError()
		return errorName(error)
	}

	/**
	 * Creates a pbuffer surface for this EglCore.
	 */
	fun createPbufferSurface(): EGLSurface {
		// A 1x1 offscreen surface, which lets the context be made current without any window.
		val surfaceAttribs = intArrayOf(
			EGL_WIDTH, 1,
			EGL_HEIGHT, 1,
			EGL_NONE
		)
		val eglSurface = eglCreatePbufferSurface(display, config, surfaceAttribs, 0)
		if (eglSurface == EGL_NO_SURFACE) {
			val info = buildDetails(display, config)
			throw RuntimeException("MapView | ${Thread.currentThread().name} | EGL | Error creating offscreen surface: ${getEGLErrorMessage()} | $info")
		}

		else if (eglSurface == null) throw RuntimeException("MapView | ${Thread.currentThread().name} | EGL | Error creating offscreen surface. EGLSurface was null")

		return eglSurface
	}

	fun createWindowSurface(surface: Surface): EGLSurface {
		val surfaceAttribs = intArrayOf(EGL_NONE)
		// The empty attribute list takes EGL's defaults; creation relies on the config supporting
		// EGL_WINDOW_BIT, which both attribute lists demand.
		val eglSurface = eglCreateWindowSurface(display, config, surface, surfaceAttribs, 0)
		if (eglSurface == EGL_NO_SURFACE) {
			val info = buildDetails(display, config)
			throw RuntimeException("MapView | ${Thread.currentThread().name} | EGL | Error creating window surface: ${getEGLErrorMessage()} | $info")
		}
		else if (eglSurface == null) throw RuntimeException("MapView | ${Thread.currentThread().name} | EGL | Error creating window surface. EGLSurface was null")

		return eglSurface
	}

	/**
	 * Binds the surface for both drawing and reading on the calling thread. With no context this
	 * returns without doing anything, so later GL calls run against whatever was current before.
	 */
	fun makeCurrent(eglSurface: EGLSurface) {
		if (!context.equals(EGL_NO_CONTEXT)) {
			val success = eglMakeCurrent(display, eglSurface, eglSurface, context)
			if (!success) throw RuntimeException("MapView | ${Thread.currentThread().name} | EGL | Error making surface $eglSurface current")
		}
	}

	/**
	 * Unbinds any surface and context from the calling thread; skipped once release has reset the
	 * display.
	 */
	fun releaseCurrent() {
		if (display != EGL_NO_DISPLAY) {
			val result = eglMakeCurrent(display, EGL_NO_SURFACE, EGL_NO_SURFACE, EGL_NO_CONTEXT)
			if (!result) {
				throw RuntimeException("MapView | ${Thread.currentThread().name} | EGL | Error making nothing current ${getEGLErrorMessage()} | ${display == EGL_NO_DISPLAY} $display")
			}
		}
	}

	/**
	 * Order matters: the context is unbound before it is destroyed, and the thread's EGL state is
	 * released before the display is terminated. A second call skips the EGL work because display
	 * is then EGL_NO_DISPLAY. Surfaces are not destroyed here, so callers destroy them first with
	 * destroySurface.
	 */
	fun release() {
		if (display != EGL_NO_DISPLAY) {
			releaseCurrent()
			eglDestroyContext(display, context)
			eglReleaseThread()
			eglTerminate(display)
		}

		display = EGL_NO_DISPLAY
		context = EGL_NO_CONTEXT
		config = null
	}

	/**
	 * Returns EGL's success flag rather than throwing, leaving failure handling to the caller.
	 */
	fun destroySurface(eglSurface: EGLSurface): Boolean {
		return eglDestroySurface(display, eglSurface)
	}

	/**
	 * Presents the back buffer of a window surface; for a pbuffer EGL treats the swap as having no
	 * effect.
	 */
	fun swapBuffers(eglSurface: EGLSurface): Boolean {
		return eglSwapBuffers(display, eglSurface)
	}

	companion object EglDiagnostics {

		/**
		 * Maps the common EGL error codes to their constant names; any other code is shown in hex,
		 * e.g. 0x300E (EGL_CONTEXT_LOST) gives "Unknown error: 300e".
		 */
		fun errorName(error: Int): String {
			return when (error) {
				EGL_SUCCESS -> "EGL_SUCCESS"
				EGL_NOT_INITIALIZED -> "EGL_NOT_INITIALIZED"
				EGL_BAD_ALLOC -> "EGL_BAD_ALLOC"
				EGL_BAD_CONFIG -> "EGL_BAD_CONFIG"
				EGL_BAD_ATTRIBUTE -> "EGL_BAD_ATTRIBUTE"
				EGL_BAD_SURFACE -> "EGL_BAD_SURFACE"
				EGL_BAD_MATCH -> "EGL_BAD_MATCH"
				EGL_BAD_DISPLAY -> "EGL_BAD_DISPLAY"
				EGL_BAD_NATIVE_WINDOW -> "EGL_BAD_NATIVE_WINDOW"
				EGL_BAD_PARAMETER -> "EGL_BAD_PARAMETER"
				else -> "Unknown error: ${String.format("%x", error)}"
			}
		}

		/**
		 * The first eglGetConfigs call, with a null array, only counts configs; the second fills
		 * an array of that size, and each config is then described on its own line.
		 */
		private fun buildDetails(display: EGLDisplay?, config: EGLConfig?): String {
			val message = StringBuilder().apply { append('\n') }

			val totalConfigs = IntArray(1)
			eglGetConfigs(display, null, 0, 0, totalConfigs, 0)
			message.append("Total EGL Configurations: ${totalConfigs[0]}")
			message.append('\n')

			if (config != null) {
				val configID = getConfigAttrib(display, config, EGL_CONFIG_ID)
				message.append("Chosen Configuration ID: $configID")
				message.append('\n')
			} else {
				message.append("No Configuration Found.")
				message.append('\n')
			}

			val configs = arrayOfNulls<EGLConfig>(totalConfigs[0])
			eglGetConfigs(display, configs, 0, totalConfigs[0], IntArray(1), 0)

			for (i in 0 until totalConfigs[0]) {
				val c = configs[i]
				message.append(describeConfig(display, c))
				message.append('\n')
			}

			return message.toString()
		}

		/**
		 * The result flag is ignored, so a failed query returns the array's initial 0.
		 */
		private fun getConfigAttrib(display: EGLDisplay?, config: EGLConfig?, attribute: Int): Int {
			val value = IntArray(1)
			eglGetConfigAttrib(display, config, attribute, value, 0)
			return value[0]
		}

		private fun describeConfig(display: EGLDisplay?, config: EGLConfig?): String {
			val id = "ID: ${getConfigAttrib(display, config, EGL_CONFIG_ID)} | "
			val redSize = "R:${getConfigAttrib(display, config, EGL_RED_SIZE)} | "
			val greenSize = "G:${getConfigAttrib(display, config, EGL_GREEN_SIZE)} | "
			val blueSize = "B:${getConfigAttrib(display, config, EGL_BLUE_SIZE)} | "
			val alphaSize = "A:${getConfigAttrib(display, config, EGL_ALPHA_SIZE)} | "
			val depthSize = "D:${getConfigAttrib(display, config, EGL_DEPTH_SIZE)} | "
			val stencilSize = "S:${getConfigAttrib(display, config, EGL_STENCIL_SIZE)} | "
			val surfacePermissions = "ST: ${formatSurfaceType(getConfigAttrib(display, config, EGL_SURFACE_TYPE))} | "
			val sampleBuffers = "SaBu:${getConfigAttrib(display, config, EGL_SAMPLE_BUFFERS)} | "
			val samples = "Sam:${getConfigAttrib(display, config, EGL_SAMPLES)}"

			return id + redSize + greenSize + blueSize + alphaSize + depthSize + stencilSize +
					surfacePermissions + sampleBuffers + samples
		}

		/**
		 * Starts with the raw mask in hex, then names each of the two known bits that is set; e.g.
		 * 0x5 gives "0x5 - EGL_WINDOW_BIT - EGL_PBUFFER_BIT".
		 */
		private fun formatSurfaceType(surfaceType: Int): String {
			val results = mutableListOf(String.format("0x%x", surfaceType))
			if (surfaceType and EGL_WINDOW_BIT > 0) results.add("EGL_WINDOW_BIT")
			if (surfaceType and EGL_PBUFFER_BIT > 0) results.add("EGL_PBUFFER_BIT")
			return results.joinToString(" - ")
		}

	}

}
