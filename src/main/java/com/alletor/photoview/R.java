package com.alletor.photoview;

/**
 * fresco
 */
public final class R {
    public static final class attr {
        public static final int actualImageScaleType = 0x7f01007e;
        public static final int backgroundImage = 0x7f01007f;
        public static final int fadeDuration = 0x7f010073;
        public static final int failureImage = 0x7f010079;
        public static final int failureImageScaleType = 0x7f01007a;
        public static final int overlayImage = 0x7f010080;
        public static final int placeholderImage = 0x7f010075;
        public static final int placeholderImageScaleType = 0x7f010076;
        public static final int pressedStateOverlayImage = 0x7f010081;
        public static final int progressBarAutoRotateInterval = 0x7f01007d;
        public static final int progressBarImage = 0x7f01007b;
        public static final int progressBarImageScaleType = 0x7f01007c;
        public static final int retryImage = 0x7f010077;
        public static final int retryImageScaleType = 0x7f010078;
        public static final int roundAsCircle = 0x7f010082;
        public static final int roundBottomLeft = 0x7f010087;
        public static final int roundBottomRight = 0x7f010086;
        public static final int roundTopLeft = 0x7f010084;
        public static final int roundTopRight = 0x7f010085;
        public static final int roundWithOverlayColor = 0x7f010088;
        public static final int roundedCornerRadius = 0x7f010083;
        public static final int roundingBorderColor = 0x7f01008a;
        public static final int roundingBorderWidth = 0x7f010089;
        public static final int viewAspectRatio = 0x7f010074;
    }

    public static final class styleable {
        public static final int GenericDraweeView_actualImageScaleType = 11;
        public static final int GenericDraweeView_backgroundImage = 12;
        public static final int GenericDraweeView_fadeDuration = 0;
        public static final int GenericDraweeView_failureImage = 6;
        public static final int GenericDraweeView_failureImageScaleType = 7;
        public static final int GenericDraweeView_overlayImage = 13;
        public static final int GenericDraweeView_placeholderImage = 2;
        public static final int GenericDraweeView_placeholderImageScaleType = 3;
        public static final int GenericDraweeView_pressedStateOverlayImage = 14;
        public static final int GenericDraweeView_progressBarAutoRotateInterval = 10;
        public static final int GenericDraweeView_progressBarImage = 8;
        public static final int GenericDraweeView_progressBarImageScaleType = 9;
        public static final int GenericDraweeView_retryImage = 4;
        public static final int GenericDraweeView_retryImageScaleType = 5;
        public static final int GenericDraweeView_roundAsCircle = 15;
        public static final int GenericDraweeView_roundBottomLeft = 20;
        public static final int GenericDraweeView_roundBottomRight = 19;
        public static final int GenericDraweeView_roundTopLeft = 17;
        public static final int GenericDraweeView_roundTopRight = 18;
        public static final int GenericDraweeView_roundWithOverlayColor = 21;
        public static final int GenericDraweeView_roundedCornerRadius = 16;
        public static final int GenericDraweeView_roundingBorderColor = 23;
        public static final int GenericDraweeView_roundingBorderWidth = 22;
        public static final int GenericDraweeView_viewAspectRatio = 1;
        public static final int[] GenericDraweeView = new int[] {
            0x7f010073,
            0x7f010074,
            0x7f010075,
            0x7f010076,
            0x7f010077,
            0x7f010078,
            0x7f010079,
            0x7f01007a,
            0x7f01007b,
            0x7f01007c,
            0x7f01007d,
            0x7f01007e,
            0x7f01007f,
            0x7f010080,
            0x7f010081,
            0x7f010082,
            0x7f010083,
            0x7f010084,
            0x7f010085,
            0x7f010086,
            0x7f010087,
            0x7f010088,
            0x7f010089,
            0x7f01008a
        };
    }

    public static final class string {
        public static final int app_name = 0x7f090042;
    }
}
