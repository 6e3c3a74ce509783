/*
 * Wraps a stream and forwards each write before counting it, so progress covers only bytes the
 * wrapped stream accepted.
 */
package com.example.xunda.uitls;

import java.io.IOException;
import java.io.OutputStream;

/**
 * 统计写出字节数并回报进度的输出流
 */
class ProgressOutputStream extends OutputStream {

    private final OutputStream stream;
    private final ProgressCallback callback;
    private final long total;
    private long written;
    private long startTime;

    ProgressOutputStream(OutputStream stream, ProgressCallback callback, long total) {
        this.stream = stream;
        this.callback = callback;
        this.total = total;
    }

    @Override
    public void write(int b) throws IOException {
        stream.write(b);
        progress(1);
    }

    @Override
    public void write(byte[] b, int off, int len) throws IOException {
        stream.write(b, off, len);
        progress(len);
    }

    private void progress(int len) {
        // The first write starts the clock and sends onProgressStart; a zero-length first write
        // leaves written at 0, so this runs again on the next write.
        if (written == 0) {
            startTime = System.currentTimeMillis();
            callback.onProgressStart(total);
        }
        written += len;
        // Elapsed time is at least 1 ms, avoiding division by zero. With total 1000, 400 bytes
        // after 200 ms give percent 0.4 and speed 2.
        long time = Math.max(1, System.currentTimeMillis() - startTime);
        callback.onProgressChanged(written, total, total > 0 ? (float) written / total : 0, (float) written / time);
        // Finish fires only when the count lands exactly on total, so a total of -1 never
        // finishes.
        if (written == total) {
            callback.onProgressFinish();
        }
    }

    @Override
    public void flush() throws IOException {
        stream.flush();
    }

    @Override
    public void close() throws IOException {
        stream.close();
    }
}
