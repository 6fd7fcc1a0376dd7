/*
 * Combines a list of filters into a single filter pass. The caller builds the group, calls
 * setOutputSize to queue creation of the intermediate framebuffers, and then calls onDraw on the
 * GL thread, where the queued setup and every draw run. The state shared across calls is
 * mergedFilters, framebuffers and textures: setOutputSize's queued task rebuilds framebuffers and
 * textures, and destroy frees them. Data passes between filters as textures, since each
 * intermediate result is a texture that the next filter samples.
 */
package com.tencent.qqlive.mediaplayer.gpupostprocessor.filters;

import android.opengl.GLES20;

import com.tencent.qqlive.mediaplayer.gpupostprocessor.config.SettingsProvider;
import com.tencent.qqlive.mediaplayer.gpupostprocessor.tools.GpuGeometry;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Runs a chain of filters. Nested FilterGroup instances are flattened into mergedFilters. Each
 * filter except the last renders into its own texture-backed framebuffer, and the last renders
 * into outputFramebuffer.
 */
public class FilterGroup extends BaseFilter {
    /**
     * The direct children as added; a nested group stays as a single entry here.
     */
    protected List<BaseFilter> filters;
    /**
     * Flat draw order; null until updateMergedFilters first runs.
     */
    protected List<BaseFilter> mergedFilters;
    /**
     * framebuffers[i] renders filter i's output into textures[i]. Both arrays have
     * mergedFilters.size() - 1 entries and are null before the first queued setup and after
     * release.
     */
    protected int[] framebuffers;
    protected int[] textures;
    protected final FloatBuffer cubeBuffer;
    protected final FloatBuffer textureBuffer;
    protected final FloatBuffer flippedTextureBuffer;
    /**
     * 0 is GL's default framebuffer; setOutputFramebuffer can point the last filter at another
     * framebuffer.
     */
    protected int outputFramebuffer = 0;

    /**
     * Makes no GL calls, so it needs no current context; only Java-side buffers are built here.
     */
    public FilterGroup(SettingsProvider settingsProvider, List<BaseFilter> filterList) {
        this.settingsProvider = settingsProvider;
        this.filters = filterList;
        // A null list becomes empty and mergedFilters stays null, so onDraw draws nothing until a
        // filter is added.
        if(this.filters == null) {
            this.filters = new ArrayList();
        } else {
            this.updateMergedFilters();
        }

        // Direct buffers in native order, 4 bytes per float. Position is reset to 0 after put so
        // reads start at the first vertex.
        this.cubeBuffer = ByteBuffer.allocateDirect(GpuGeometry.CUBE.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
        this.cubeBuffer.put(GpuGeometry.CUBE).position(0);
        this.textureBuffer = ByteBuffer.allocateDirect(GpuGeometry.TEXTURE_NO_ROTATION.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
        this.textureBuffer.put(GpuGeometry.TEXTURE_NO_ROTATION).position(0);
        // Used only by the last filter, when the chain holds an even number of filters.
        float[] flippedCoordinates = GpuGeometry.getRotation(Rotation.NORMAL, false, true);
        this.flippedTextureBuffer = ByteBuffer.allocateDirect(flippedCoordinates.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
        this.flippedTextureBuffer.put(flippedCoordinates).position(0);
    }

    /**
     * Null is ignored. Framebuffers are sized only in setOutputSize, so call it again after adding
     * filters.
     */
    public void addFilter(BaseFilter baseFilter) {
        if (baseFilter != null) {
            this.filters.add(baseFilter);
            // The flat list grows at once, so a filter added here or inside a nested group appears
            // in the draw order straight away.
            this.updateMergedFilters();
        }

    }

    @Override
    public void setOutputSize(int width, int height) {
        super.setOutputSize(width, height);
        // The queued task and onDraw read these fields when they run, not when the task is queued.
        // If setOutputSize runs twice before a draw, both tasks use the latest size and the second
        // frees the first one's objects.
        this.outputWidth = width;
        this.outputHeight = height;

        // Iterates filters rather than mergedFilters, so nested groups size their own children.
        for (BaseFilter applicationFilter : this.filters) {
            // Every child gets the full output size, because all intermediate textures share it.
            applicationFilter.setOutputSize(width, height);
        }

        // Queued work, run by runPendingOnDrawTasks at the start of onDraw, so the GL objects are
        // created inside the draw call.
        this.runOnDraw(new Runnable() {
            @Override
            public void run() {
                // Old objects are freed before being recreated at the new size.
                if (FilterGroup.this.framebuffers != null) {
                    FilterGroup.this.releaseFramebuffers();
                }

                // one intermediate framebuffer per filter except the last, which draws to the output
                if (FilterGroup.this.mergedFilters != null && FilterGroup.this.mergedFilters.size() > 0) {
                    int size = FilterGroup.this.mergedFilters.size();
                    // Example: 3 merged filters give 2 framebuffers and 2 textures. A single
                    // filter gives empty but non-null arrays, so onDraw still runs it.
                    FilterGroup.this.framebuffers = new int[size - 1];
                    FilterGroup.this.textures = new int[size - 1];

                    for (int i = 0; i < size - 1; ++i) {
                        // Generates one id per call and writes it at offset i in each array.
                        GLES20.glGenFramebuffers(1, FilterGroup.this.framebuffers, i);
                        GLES20.glGenTextures(1, FilterGroup.this.textures, i);
                        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, FilterGroup.this.textures[i]);
                        // Null data allocates empty storage at the output size.
                        GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, GLES20.GL_RGBA, FilterGroup.this.outputWidth, FilterGroup.this.outputHeight, 0, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, null);
                        // Linear filtering without mipmaps plus edge clamping is what GLES 2.0
                        // allows for textures whose sizes are not powers of two.
                        GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
                        GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
                        GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
                        GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
                        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, FilterGroup.this.framebuffers[i]);
                        // Attaches level 0 of the texture as the colour attachment, so drawing
                        // into this framebuffer fills the texture that the next filter reads.
                        GLES20.glFramebufferTexture2D(GLES20.GL_FRAMEBUFFER, GLES20.GL_COLOR_ATTACHMENT0, GLES20.GL_TEXTURE_2D, FilterGroup.this.textures[i], 0);
                        // Unbinds both so later GL calls do not write into this framebuffer or
                        // texture.
                        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
                        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
                    }

                }
            }
        });
    }

    public void setOutputFramebuffer(int framebuffer) {
        // Read on every onDraw, so the new target applies from the next frame.
        this.outputFramebuffer = framebuffer;
    }

    /**
     * These three hooks are empty here, because the group's work happens in onDraw through its
     * children.
     */
    @Override
    protected void updateParams() {
    }

    @Override
    protected void onInitialized() {
    }

    @Override
    protected void onPrepare() {
    }

    /**
     * Frees the GL objects directly rather than through the queue, so the GL context must be
     * current when this runs.
     */
    @Override
    protected void destroy() {
        // Releases the children in filters, not mergedFilters, so each nested group releases its
        // own.
        this.releaseFramebuffers();
        Iterator<BaseFilter> iterator = this.filters.iterator();
        while (iterator.hasNext()) {
            BaseFilter baseFilter = iterator.next();
            baseFilter.release();
        }
        // The base cleanup runs last, after the children have been released.
        super.destroy();
    }

    private void releaseFramebuffers() {
        if (this.textures != null) {
            // The fields are nulled after deleting, so a second call does nothing.
            GLES20.glDeleteTextures(this.textures.length, this.textures, 0);
            this.textures = null;
        }

        if (this.framebuffers != null) {
            GLES20.glDeleteFramebuffers(this.framebuffers.length, this.framebuffers, 0);
            this.framebuffers = null;
        }

    }

    /**
     * Must run on the thread that holds the GL context, since the pending tasks and all GL calls
     * execute here.
     */
    @Override
    public void onDraw(int textureId, int frameWidth, int frameHeight, FloatBuffer vertexBuffer, FloatBuffer textureCoordBuffer) {
        // Pending tasks run first so the framebuffers from setOutputSize exist before the check
        // below.
        this.runPendingOnDrawTasks();
        // Before the first setup task has run, or when there are no filters, framebuffers is null
        // and nothing is drawn.
        if (this.framebuffers != null && this.textures != null && this.mergedFilters != null) {
            int filterCount = this.mergedFilters.size();
            // The texture that the current filter reads: it starts as the input and then follows
            // textures[i - 1].
            int previousTexture = textureId;
            for (int i = 0; i < filterCount; i++) {
                BaseFilter baseFilter = this.mergedFilters.get(i);
                boolean isNotTheLast = i < filterCount - 1;
                if (isNotTheLast) {
                    GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, this.framebuffers[i]);
                    GLES20.glClearColor(0.0F, 0.0F, 0.0F, 0.0F);
                }

                if (i == 0) {
                    // Only the first filter gets the caller's texture and geometry. Later filters
                    // read the previous output texture with the group's own cube and texture
                    // coordinates.
                    baseFilter.onDraw(textureId, this.outputWidth, this.outputHeight, vertexBuffer, textureCoordBuffer);
                } else if (i == filterCount - 1) {
                    // Example: 2 filters use flippedTextureBuffer and 3 filters use textureBuffer.
                    baseFilter.onDraw(previousTexture, this.outputWidth, this.outputHeight, this.cubeBuffer, filterCount % 2 == 0 ? this.flippedTextureBuffer : this.textureBuffer);
                } else {
                    baseFilter.onDraw(previousTexture, this.outputWidth, this.outputHeight, this.cubeBuffer, this.textureBuffer);
                }

                if (isNotTheLast) {
                    // Rebinding here means the last filter draws into outputFramebuffer. The next
                    // filter then reads this step's texture.
                    GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, this.outputFramebuffer);
                    // With 3 filters: filter 0 reads textureId into textures[0], filter 1 reads
                    // textures[0] into textures[1], and filter 2 reads textures[1] into
                    // outputFramebuffer.
                    previousTexture = this.textures[i];
                }
            }

        }
    }

    public List<BaseFilter> getMergedFilters() {
        // Returns the live list, which the next updateMergedFilters clears and refills.
        return this.mergedFilters;
    }

    /**
     * Rebuilds mergedFilters by flattening nested groups recursively. Empty nested groups
     * contribute nothing.
     */
    public void updateMergedFilters() {
        if (this.filters != null) {
            if (this.mergedFilters == null) {
                this.mergedFilters = new ArrayList();
            } else {
                this.mergedFilters.clear();
            }

            Iterator<BaseFilter> iterator = this.filters.iterator();
            // The outer loop runs exactly once: the inner loop drains the iterator and then break
            // exits.
            while (true) {
                while (iterator.hasNext()) {
                    BaseFilter baseFilter = iterator.next();
                    if (baseFilter instanceof FilterGroup) {
                        FilterGroup filterGroup = (FilterGroup) baseFilter;
                        // Refreshes the child first, so filters added to it directly appear here;
                        // [A, group[B, C], D] flattens to [A, B, C, D].
                        filterGroup.updateMergedFilters();
                        List<BaseFilter> childFilters = filterGroup.getMergedFilters();
                        if (childFilters != null && !childFilters.isEmpty()) {
                            // Copies the elements, not the list, so later changes inside the child
                            // appear here only at the next rebuild.
                            this.mergedFilters.addAll(childFilters);
                        }
                    } else {
                        this.mergedFilters.add(baseFilter);
                    }
                }
                break;
            }

        }
    }
}
