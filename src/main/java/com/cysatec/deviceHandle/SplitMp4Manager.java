/*
 * Copies or splits recordings into the album folder DCIM/XegaPro on one background thread, one
 * file at a time in the order added. split first probes the tracks: with fewer than two video
 * tracks the file is copied unchanged, otherwise each video track goes to its own MP4 together
 * with the first audio track. writeTracks copies samples without re-encoding and deletes its
 * output when it fails.
 */
package com.cysatec.deviceHandle;

import android.media.MediaCodec;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.media.MediaMuxer;
import android.os.Environment;

import com.blankj.utilcode.util.LogUtils;

import cn.sylato.util.FileUtils;

import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Puts recordings saved in the app's cache into the phone's album (DCIM/XegaPro, which the album
 * page lists): a file with one picture is copied as it is; an MP4 of a multi-sensor camera gets one
 * file per video track ("name_track1.mp4", "name_track2.mp4", ...), each with the audio track, so
 * that the gallery and sharing see one picture per file (the album page lists track 1 and plays
 * the original from the cache). Files are handled one at a time in the order they were added.
 */
public class SplitMp4Manager {
    private static final String TAG = "SplitMp4Manager";
    private static final SplitMp4Manager INSTANCE = new SplitMp4Manager();
    private final ExecutorService worker = Executors.newSingleThreadExecutor(r -> new Thread(r, "SplitMp4"));

    public static SplitMp4Manager getInstance() {
        return INSTANCE;
    }

    /**
     * Null paths and paths that are not existing files are dropped at once; the rest are queued.
     */
    public void addSplitPath(String path) {
        if (path == null || !new File(path).isFile()) {
            return;
        }
        worker.execute(() -> {
            try {
                split(path);
            } catch (IOException | RuntimeException e) {
                LogUtils.eTag(TAG, "split " + path + " failed: " + e);
            }
        });
    }

    private void split(String path) throws IOException {
        MediaExtractor probe = new MediaExtractor();
        probe.setDataSource(path);
        int audioTrack = -1;
        int videoCount = 0;
        for (int i = 0; i < probe.getTrackCount(); i++) {
            String mime = probe.getTrackFormat(i).getString(MediaFormat.KEY_MIME);
            if (mime != null && mime.startsWith("video/")) {
                videoCount++;
            } else if (mime != null && mime.startsWith("audio/") && audioTrack < 0) {
                // Only the first audio track is kept; later audio tracks are ignored.
                audioTrack = i;
            }
        }
        int trackCount = probe.getTrackCount();
        probe.release();
        File album = new File(Environment.getExternalStorageDirectory(), Environment.DIRECTORY_DCIM + "/XegaPro");
        album.mkdirs();
        String name = new File(path).getName();
        // A file with one video track, or none, is copied as it is.
        if (videoCount < 2) {
            FileUtils.copyFile(path, new File(album, name).getPath());
            return;
        }
        // Drops as many characters as ".mp4" has from the name: "clip.mp4" gives "clip", then
        // "clip_track1.mp4" and so on.
        String base = new File(album, name.substring(0, name.length() - ".mp4".length())).getPath();
        int part = 0;
        for (int i = 0; i < trackCount; i++) {
            // A fresh extractor for each output, so only this video track and the audio track are
            // selected while reading.
            MediaExtractor extractor = new MediaExtractor();
            extractor.setDataSource(path);
            String mime = extractor.getTrackFormat(i).getString(MediaFormat.KEY_MIME);
            if (mime == null || !mime.startsWith("video/")) {
                extractor.release();
                continue;
            }
            // part counts video tracks only: with tracks video, audio, video the outputs are
            // track1 from index 0 and track2 from index 2.
            part++;
            try {
                writeTracks(extractor, i, audioTrack, base + "_track" + part + ".mp4");
            } finally {
                extractor.release();
            }
        }
    }

    private void writeTracks(MediaExtractor extractor, int videoTrack, int audioTrack, String outPath) throws IOException {
        MediaMuxer muxer = new MediaMuxer(outPath, MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
        boolean done = false;
        try {
            // Tracks are added before muxer.start(), as MediaMuxer requires.
            int outVideo = muxer.addTrack(extractor.getTrackFormat(videoTrack));
            int outAudio = audioTrack >= 0 ? muxer.addTrack(extractor.getTrackFormat(audioTrack)) : -1;
            extractor.selectTrack(videoTrack);
            if (audioTrack >= 0) {
                extractor.selectTrack(audioTrack);
            }
            muxer.start();
            // One 2 MiB buffer is reused for each sample.
            ByteBuffer buffer = ByteBuffer.allocate(2 * 1024 * 1024);
            MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
            while (true) {
                // readSampleData returns a negative size once every selected track has been read.
                int size = extractor.readSampleData(buffer, 0);
                if (size < 0) {
                    break;
                }
                info.offset = 0;
                info.size = size;
                info.presentationTimeUs = extractor.getSampleTime();
                // The extractor's sync flag becomes the muxer's key-frame flag so the output keeps
                // its key frames marked.
                info.flags = (extractor.getSampleFlags() & MediaExtractor.SAMPLE_FLAG_SYNC) != 0 ? MediaCodec.BUFFER_FLAG_KEY_FRAME : 0;
                // Only two tracks are selected, so any sample not from the video track is audio.
                int track = extractor.getSampleTrackIndex() == videoTrack ? outVideo : outAudio;
                muxer.writeSampleData(track, buffer, info);
                extractor.advance();
            }
            muxer.stop();
            // done is set only after stop succeeds; on any earlier exception the partial output
            // file is deleted.
            done = true;
        } finally {
            muxer.release();
            if (!done) {
                new File(outPath).delete();
            }
        }
    }
}
