/*
 * Stand-in for the MP3 recorder library (a device: the microphone). While recording it writes MP3
 * frames of silence to the file, about as many bytes a second as a 32 kbit/s recording, and moves
 * mVolume the way a voice would. Only the members the app calls.
 */
package com.czt.mp3recorder;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class MP3Recorder {
    private static final int FRAME_BYTES = 104;  // one MPEG-1 layer III frame at 32 kbit/s, 44.1 kHz
    private static final int FRAMES_PER_TICK = 4;
    private static final int TICK_MS = 100;

    private final File file;
    private volatile boolean recording;
    private Thread thread;

    /** The input level, 0 to 100. */
    public volatile int mVolume;

    public MP3Recorder(File file) {
        this.file = file;
    }

    public void start() throws IOException {
        if (recording) return;
        final FileOutputStream out = new FileOutputStream(file);
        recording = true;
        thread = new Thread(new Runnable() {
            @Override
            public void run() {
                byte[] frame = new byte[FRAME_BYTES];
                frame[0] = (byte) 0xFF;
                frame[1] = (byte) 0xFB;
                frame[2] = (byte) 0x10;
                frame[3] = (byte) 0xC4;
                int tick = 0;
                try {
                    while (recording) {
                        for (int i = 0; i < FRAMES_PER_TICK; i++) out.write(frame);
                        mVolume = (tick++ * 17) % 100;
                        Thread.sleep(TICK_MS);
                    }
                } catch (IOException | InterruptedException e) {
                    recording = false;
                } finally {
                    mVolume = 0;
                    try {
                        out.close();
                    } catch (IOException e) {
                        /* */
                    }
                }
            }
        }, "mp3-recorder");
        thread.start();
    }

    public void stop() {
        recording = false;
        if (thread != null) {
            try {
                thread.join();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            thread = null;
        }
    }

    public boolean isRecording() {
        return recording;
    }
}
