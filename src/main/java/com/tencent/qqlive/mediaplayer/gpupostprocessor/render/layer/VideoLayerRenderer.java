/*
 * Draws one of two filter chains over a full-screen quad. The first chain starts with a
 * VideoInputFilter and runs in mode 1, after latching the newest SurfaceTexture frame. The second
 * starts with a StaticInputFilter and runs in mode 0. Filters given to setFilters are appended to
 * both chains. Each filter but the last draws into its own offscreen framebuffer, and the last
 * draws into the caller's framebuffer. Size changes are queued and applied at the start of the
 * next drawFrame, while markFrameAvailable may come from another thread under the object lock.
 */
package com.tencent.qqlive.mediaplayer.gpupostprocessor.render.layer;

import android.graphics.SurfaceTexture;
import android.opengl.GLES20;

import com.tencent.qqlive.mediaplayer.gpupostprocessor.config.SettingsProvider;
import com.tencent.qqlive.mediaplayer.gpupostprocessor.filters.BaseFilter;
import com.tencent.qqlive.mediaplayer.gpupostprocessor.filters.DualTextureFilter;
import com.tencent.qqlive.mediaplayer.gpupostprocessor.filters.FramebufferFilter;
import com.tencent.qqlive.mediaplayer.gpupostprocessor.filters.StaticInputFilter;
import com.tencent.qqlive.mediaplayer.gpupostprocessor.filters.VideoInputFilter;
import com.tencent.qqlive.mediaplayer.gpupostprocessor.tools.TextureCoords;
import com.tencent.qqlive.mediaplayer.utils.Logger;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import javax.microedition.khronos.opengles.GL10;

public class VideoLayerRenderer {
	/**
	 * Corner pairs in x,y clip space: bottom-left, bottom-right, top-left, top-right, covering the
	 * whole viewport.
	 */
	final static float VERTICES[] = { -1.0f, -1.0f, 1.0f, -1.0f, -1.0f, 1.0f, 1.0f, 1.0f, };
	private final FloatBuffer vertexBuffer;
	private final FloatBuffer texCoordBuffer;
	/**
	 * Passed to the last filter instead of texCoordBuffer when the chain holds an even number of
	 * filters.
	 */
	private final FloatBuffer flippedTexCoordBuffer;
	/**
	 * Guarded by the object lock: set by markFrameAvailable, and read and cleared in drawFrame.
	 */
	private boolean frameAvailable;
	private RenderModeListener listener;
	private SurfaceTexture surfaceTexture;
	private int width;
	private int height;
	private int renderMode = 1;
	private BaseFilter frontFilter = null;
	private List<BaseFilter> frontFilters = null;
	/**
	 * Input filter plus extras. Its monitor is the lock setFilters and drawFilters share, so a
	 * chain is never swapped mid-draw.
	 */
	private final List<BaseFilter> firstChain = new ArrayList<BaseFilter>();
	private BaseFilter backFilter = null;
	private List<BaseFilter> backFilters = null;
	private final List<BaseFilter> secondChain = new ArrayList<BaseFilter>();
	/**
	 * One framebuffer and texture per filter but the last, shared by both chains. Both chains
	 * always have the same length: one input filter plus the same extras.
	 */
	private int fboIds[];
	private int fboTextures[];
	protected SettingsProvider sp = null;
	/**
	 * True while the framebuffers match the current chain; setFilters and deleteFramebuffers clear
	 * it.
	 */
	private boolean chainBuilt = false;
	/**
	 * Set by a queued resize task so the next draw rebuilds the framebuffers at the new size.
	 */
	private boolean filtersDirty = false;
	private boolean released = false;
	/**
	 * Work queued from other calls and run at the start of drawFrame.
	 */
	private final LinkedList<Runnable> pendingTasks = new LinkedList<Runnable>();

	/**
	 * Each chain gets its single input filter, then setFilters(null) fills both chains with only
	 * those. Width and height are still 0 at this point.
	 */
	public VideoLayerRenderer(RenderModeListener listener, SettingsProvider sp) {
		this.sp = sp;
		this.listener = listener;
		frontFilter = new VideoInputFilter(1.0f, listener, sp);
		frameAvailable = false;
		if (frontFilters == null)
			frontFilters = new ArrayList<BaseFilter>();

		frontFilters.add(frontFilter);
		backFilter = new StaticInputFilter(sp);
		if (backFilters == null)
			backFilters = new ArrayList<BaseFilter>();

		backFilters.add(backFilter);
		setFilters((List<BaseFilter>) null);
		// Direct, native-order buffers let GL read the floats from native code, and position(0)
		// rewinds after put so reads start at the first value.
		vertexBuffer = ByteBuffer.allocateDirect(VERTICES.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
		vertexBuffer.put(VERTICES).position(0);
		texCoordBuffer = ByteBuffer.allocateDirect(TextureCoords.TEX_COORDS.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
		texCoordBuffer.put(TextureCoords.TEX_COORDS).position(0);
		flippedTexCoordBuffer = ByteBuffer.allocateDirect(TextureCoords.FLIPPED_TEX_COORDS.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
		flippedTexCoordBuffer.put(TextureCoords.FLIPPED_TEX_COORDS).position(0);
	}

	public void setSurfaceTexture(SurfaceTexture tex) {
		Logger.log("VideoLayerRender.java", 0, 50, "MediaPlayerMgr", (new StringBuilder()).append("setSurfaceTexture, ").append(tex).toString());
		surfaceTexture = tex;
	}

	public void setRenderMode(int mode) {
		Logger.log("VideoLayerRender.java", 0, 40, "MediaPlayerMgr", (new StringBuilder()).append("setRenderMode, ").append(mode).toString());
		renderMode = mode;
	}

	/**
	 * The flag only records that a frame is waiting; the frame itself is latched later inside
	 * drawFrame.
	 */
	public void markFrameAvailable() {
		synchronized (this) {
			Logger.log("VideoLayerRender.java", 0, 50, "MediaPlayerMgr", "drawFrame, updateSurface true");
			frameAvailable = true;
		}
	}

	/**
	 * defaultFrameBuffer is where the last filter draws, and -1 is rejected. Queued resize tasks
	 * run before drawing, so filters and filtersDirty already reflect the new size.
	 */
	public void drawFrame(int defaultFrameBuffer, int canvasWidth, int canvasHeight, int rotation) {
		if (firstChain == null && secondChain == null)
			return;
		if (defaultFrameBuffer == -1) {
			Logger.log("VideoLayerRender.java", 0, 10, "MediaPlayerMgr", "defaultframebuffer invalid");
			return;
		}
		while (!pendingTasks.isEmpty()) {
			pendingTasks.removeFirst().run();
		}

		// Any mode other than 0 or 1 draws nothing.
		switch (renderMode) {
		case 0:
			if (secondChain != null)
				drawFilters(secondChain, defaultFrameBuffer);
			break;
		case 1:
			if (firstChain != null) {
				synchronized (this) {
					// The flag is cleared only after a successful updateTexImage. A frame that
					// throws IllegalStateException is tried again on the next draw.
					if (frameAvailable && surfaceTexture != null) {
						try {
							Logger.log("VideoLayerRender.java", 0, 50, "MediaPlayerMgr", "really draw it");
							surfaceTexture.updateTexImage();
							frameAvailable = false;
						} catch (IllegalStateException e) {
						
							Logger.log("VideoLayerRender.java", 0, 10, "MediaPlayerMgr", "onDrawFrame, IllegalStateException in updateTextureImage");
						}
					}
				}
				// Drawn even when no new frame arrived, so the texture's previous content is shown
				// again.
				drawFilters(firstChain, defaultFrameBuffer);
			}
			break;
		}
	}

	private void drawFilters(List<BaseFilter> filters, int defaultFrameBuffer) {
		// Once release has run, drawing stops here before any GL object is touched.
		synchronized (filters) {
			if (released)
				return;
			// A resize rebuilds the framebuffers at the new size, deleting the old set first if
			// one was built.
			if (filtersDirty) {
				if (chainBuilt)
					deleteFramebuffers();
				createFramebuffers(filters.size(), width, height);
				chainBuilt = true;
				filtersDirty = false;
			}
			// setFilters clears chainBuilt without deleting the old framebuffers, so they are
			// deleted here before the arrays are replaced.
			if (!chainBuilt) {
				deleteFramebuffers();
				createFramebuffers(filters.size(), width, height);
				chainBuilt = true;
			}
			// The first filter is passed texture handle 0; each later filter gets the previous
			// filter's framebuffer texture.
			int nFilters = filters.size();
			int textureHandle = 0;
			GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, defaultFrameBuffer);
			// every filter but the last renders into its own FBO, whose texture feeds the next one
			for (int i = 0; i < nFilters; i++) {
				BaseFilter filter = filters.get(i);
				// True for every index but the last, which instead draws into the framebuffer
				// bound just before the loop.
				boolean computeIntermediateFBO = i < nFilters - 1;
				if (computeIntermediateFBO) {
					GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, fboIds[i]);
					GLES20.glClearColor(0.0F, 0.0F, 0.0F, 0.0F);
				}
				if (filter instanceof FramebufferFilter)
					((FramebufferFilter) filter).setDefaultFramebuffer(defaultFrameBuffer);
				// The last filter's coordinates depend on chain length. With 3 filters (odd) it
				// gets texCoordBuffer, with 2 (even) flippedTexCoordBuffer.
				if (i == nFilters - 1) {
					if (filter instanceof DualTextureFilter) {
						DualTextureFilter cropFilter = (DualTextureFilter) filter;
						// fboTextures[0] holds the first filter's output, so this filter also sees
						// the input image before the later filters changed it.
						cropFilter.setSecondTexture(fboTextures[0]);
						filter.onDraw(textureHandle, width, height, vertexBuffer, nFilters % 2 != 0 ? texCoordBuffer : flippedTexCoordBuffer);
					} else {
						filter.onDraw(textureHandle, width, height, vertexBuffer, nFilters % 2 != 0 ? texCoordBuffer : flippedTexCoordBuffer);
					}
				} else {
					filter.onDraw(textureHandle, width, height, vertexBuffer, texCoordBuffer);
				}
				// Rebinding the caller's framebuffer before the next pass keeps each offscreen
				// target bound only while its own filter draws.
				if (computeIntermediateFBO) {
					GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, defaultFrameBuffer);
					textureHandle = fboTextures[i];
				}
			}

			return;
		}
	}

	public void clearFrameAvailable() {
		synchronized (this) {
			frameAvailable = false;
		}
	}

	/**
	 * Only stores the size and queues the filter updates, so those updates and the framebuffer
	 * rebuild happen inside drawFrame. An unchanged size queues nothing.
	 */
	public void onSizeChanged(GL10 gl, final int layerWidth, final int layerHeight) {
		if (width != layerWidth || height != layerHeight) {
			width = layerWidth;
			height = layerHeight;
			Runnable r = new Runnable() {

				// Reads width and height when it runs, not when queued. Resizes to 720x1280 and
				// then 1080x1920 before a draw both apply 1080x1920.
				public void run() {
					if (firstChain != null) {
						for (BaseFilter filter : firstChain) {
							filter.onOutputSizeChanged( width,  height);
						}

						filtersDirty = true;
					}
					if (secondChain != null) {
						for (BaseFilter filter : secondChain) {
							filter.onOutputSizeChanged( width,  height);
						}

						filtersDirty = true;
					}
				}
			};
			synchronized (pendingTasks) {
				pendingTasks.addLast(r);
			}
		}
	}

	public void release() {
		// Set first, so that any later drawFilters call returns before touching the deleted
		// framebuffers.
		released = true;
		releaseFilters(firstChain);
		releaseFilters(secondChain);
		deleteFramebuffers();
	}

	private void releaseFilters(List<BaseFilter> filters) {
		if (filters != null) {
			for (int i = 0; i < filters.size(); i++) {
				BaseFilter filter = filters.get(i);
				filter.release();
			}

		}
	}

	/**
	 * Each filter but the last gets one framebuffer with a linear-filtered, edge-clamped RGBA
	 * texture of size w by h; 3 filters give 2 framebuffers. Both bindings are reset to 0
	 * afterwards.
	 */
	private void createFramebuffers(int filterCount, int w, int h) {
		fboIds = new int[filterCount - 1];
		fboTextures = new int[filterCount - 1];
		for (int i = 0; i < filterCount - 1; i++) {
			GLES20.glGenFramebuffers(1, fboIds, i);
			GLES20.glGenTextures(1, fboTextures, i);
			GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, fboTextures[i]);
			// Null data allocates the texture storage without uploading any pixels.
			GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, GLES20.GL_RGBA, w, h, 0, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, null);
			GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
			GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
			GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
			GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
			GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, fboIds[i]);
			GLES20.glFramebufferTexture2D(GLES20.GL_FRAMEBUFFER, GLES20.GL_COLOR_ATTACHMENT0, GLES20.GL_TEXTURE_2D, fboTextures[i], 0);
			GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
			GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
		}

	}

	/**
	 * With nothing allocated this only clears chainBuilt, which forces the next draw to allocate.
	 */
	private void deleteFramebuffers() {
		if (fboTextures != null) {
			GLES20.glDeleteTextures(fboTextures.length, fboTextures, 0);
			fboTextures = null;
		}
		if (fboIds != null) {
			GLES20.glDeleteFramebuffers(fboIds.length, fboIds, 0);
			fboIds = null;
		}
		chainBuilt = false;
	}

	/**
	 * Rebuilds both chains as their input filter followed by the given filters, with the same
	 * instances in both, each sized to the current width and height. Null leaves only the input
	 * filters. Clearing chainBuilt makes the next draw recreate framebuffers for the new length.
	 */
	public void setFilters(List<BaseFilter> filters) {
		synchronized (firstChain) {
			firstChain.clear();
			for (int i = 0; i < frontFilters.size(); i++)
				firstChain.add(frontFilters.get(i));

			if (filters != null)
				for (int i = 0; i < filters.size(); i++) {
					BaseFilter filter = filters.get(i);
					filter.onOutputSizeChanged( width,  height);
					firstChain.add(filter);
				}

			chainBuilt = false;
		}
		synchronized (secondChain) {
			secondChain.clear();
			for (int i = 0; i < backFilters.size(); i++)
				secondChain.add(backFilters.get(i));

			if (filters != null)
				for (int i = 0; i < filters.size(); i++) {
					BaseFilter filter = filters.get(i);
					filter.onOutputSizeChanged( width,  height);
					secondChain.add(filter);
				}

			chainBuilt = false;
		}
	}

	/**
	 * Handed to the VideoInputFilter in the constructor; this class itself never calls it.
	 */
	public static interface RenderModeListener {
		public abstract void onRenderModeChanged(int mode);
	}
}
