/*
 * Compile-time constants for screen size, frame rate, font size and the sizes used for record
 * storage.
 */
package com.pelreren.app;

public class AppConfig
{
    public final static int SCREEN_WIDTH  = 320;
    public final static int SCREEN_HEIGHT = 480;

    public final static int FPS           = 30;

    public final static int FONT_SIZE     = 18;

    /* Record storage sizes */
    public final static int RECORD_SIZE       = (AppConfig.RECORD_BLOCK_SIZE * 40);
    /**
     * RECORD_SIZE above is 40 of these blocks: 1024 × 40 = 40960.
     */
    public final static int RECORD_BLOCK_SIZE = 1024;
    public final static int MAX_RECORD        = 80;
    public final static int RECORD_FNAME_SIZE = 16;
}
