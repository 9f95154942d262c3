package com.jaltebex.android.floatinghearts;

public final class R {
    private R() {
    }

    public static final class attr {
        public static final int antiAliasingType = 2130968620;
        public static final int bitsAlpha = 2130968657;
        public static final int bitsBlue = 2130968658;
        public static final int bitsDepth = 2130968659;
        public static final int bitsGreen = 2130968660;
        public static final int bitsRed = 2130968661;
        public static final int floating_time_coeff = 2130968938;
        public static final int frameRate = 2130968952;
        public static final int isTransparent = 2130968996;
        public static final int multiSampleCount = 2130969166;
        public static final int renderMode = 2130969216;
        public static final int size_coeff = 2130969255;
        public static final int x_max = 2130969409;

        private attr() {
        }
    }

    public static final class id {
        public static final int RENDER_CONTINUOUS = 2131296266;
        public static final int RENDER_WHEN_DIRTY = 2131296267;
        public static final int coverage = 2131296524;
        public static final int multisample = 2131296936;

        private id() {
        }
    }

    public static final class layout {
        public static final int hearts = 2131493021;

        private layout() {
        }
    }

    public static final class raw {
        public static final int blend_add_fragment_shader = 2131689476;
        public static final int blend_screen_fragment_shader = 2131689477;
        public static final int blur_fragment_shader = 2131689478;
        public static final int color_threshold_shader = 2131689479;
        public static final int copy_fragment_shader = 2131689480;
        public static final int fog_fragment_shader = 2131689482;
        public static final int fxaa_fragment_shader = 2131689484;
        public static final int fxaa_vertex_shader = 2131689485;
        public static final int grey_scale_fragment_shader = 2131689486;
        public static final int minimal_vertex_shader = 2131689976;
        public static final int scanline_fragment_shader = 2131689978;
        public static final int sepia_fragment_shader = 2131689979;
        public static final int vignette_fragment_shader = 2131689980;

        private raw() {
        }
    }

    public static final class string {
        public static final int app_name = 2131755363;

        private string() {
        }
    }

    public static final class styleable {
        public static final int HeartsView_floating_time_coeff = 0;
        public static final int HeartsView_size_coeff = 1;
        public static final int HeartsView_x_max = 2;
        public static final int[] HeartsView = new int[]{R.attr.floating_time_coeff, R.attr.size_coeff, R.attr.x_max};
        public static final int SurfaceView_antiAliasingType = 0;
        public static final int SurfaceView_bitsAlpha = 1;
        public static final int SurfaceView_bitsBlue = 2;
        public static final int SurfaceView_bitsDepth = 3;
        public static final int SurfaceView_bitsGreen = 4;
        public static final int SurfaceView_bitsRed = 5;
        public static final int SurfaceView_frameRate = 6;
        public static final int SurfaceView_isTransparent = 7;
        public static final int SurfaceView_multiSampleCount = 8;
        public static final int SurfaceView_renderMode = 9;
        public static final int[] SurfaceView = new int[]{R.attr.antiAliasingType, R.attr.bitsAlpha, R.attr.bitsBlue, R.attr.bitsDepth, R.attr.bitsGreen, R.attr.bitsRed, R.attr.frameRate, R.attr.isTransparent, R.attr.multiSampleCount, R.attr.renderMode};
        public static final int TextureView_antiAliasingType = 0;
        public static final int TextureView_bitsAlpha = 1;
        public static final int TextureView_bitsBlue = 2;
        public static final int TextureView_bitsDepth = 3;
        public static final int TextureView_bitsGreen = 4;
        public static final int TextureView_bitsRed = 5;
        public static final int TextureView_frameRate = 6;
        public static final int TextureView_multiSampleCount = 7;
        public static final int TextureView_renderMode = 8;
        public static final int[] TextureView = new int[]{R.attr.antiAliasingType, R.attr.bitsAlpha, R.attr.bitsBlue, R.attr.bitsDepth, R.attr.bitsGreen, R.attr.bitsRed, R.attr.frameRate, R.attr.multiSampleCount, R.attr.renderMode};

        private styleable() {
        }
    }
}
