/*
 * Differs from SystemPlayer only in passing type 2 to the Player constructor.
 */
package com.zentevio.ccmradio.xwlib;

/**
 * The player PlayService uses for streams; it plays as SystemPlayer does.
 */
public class VideoPlayer extends SystemPlayer {

    public VideoPlayer() {
        super(2);
    }
}
