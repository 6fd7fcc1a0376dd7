/*
 * Produces Projection objects. OrthoFactory returns an orthographic projection whose ratio, scale
 * and matrix setters do nothing. DefaultFactory returns whatever a default builder builds.
 */
package com.tencent.qqlive.mediaplayer.vr.vrlib;

import android.opengl.Matrix;

public abstract class ProjectionFactory {

    public static class OrthoFactory extends ProjectionFactory {
        public Projection create(int type) {
            // Constructs the subclass directly from a fresh builder rather than going through
            // build().
            return new OrthoProjection(new Projection.ProjectionBuilder());
        }
    }

    public static class DefaultFactory extends ProjectionFactory {
        public Projection create(int type) {
            return (new Projection.ProjectionBuilder()).build();
        }
    }

    private static class OrthoProjection extends Projection {
        private OrthoProjection(Projection.ProjectionBuilder builder) {
            super(builder);
        }

        /**
         * The ratio, scale and matrix setters are left empty so the orthographic box stays fixed
         * whatever the aspect ratio.
         */
        @Override
        public void setRatio(float ratio) {
        }

        @Override
        public void setScale(float scale) {
        }

        @Override
        public void setMatrix(float[] mat) {
        }

        @Override
        protected void updateProjection() {
            // Maps x and y in [-1, 1] straight to clip space, with near taken from the builder and
            // far fixed at 500.
            Matrix.orthoM(this.getMatrix(), 0, -1.0F, 1.0F, -1.0F, 1.0F, this.getNear(), 500.0F);
        }
    }
}
