/*
 * Compresses or decompresses a whole byte array in one call using java.util.zip Deflater and
 * Inflater. Output is read through a 1024-byte buffer into a stream that grows as needed. Both
 * public methods return the input array unchanged when any step throws, so a caller gets raw bytes
 * back on failure. The private helpers free the native zlib state in a finally block, whether or
 * not the work succeeded.
 */
package com.tencent.odk.client.utils;

import java.io.ByteArrayOutputStream;
import java.util.zip.DataFormatException;
import java.util.zip.Deflater;
import java.util.zip.Inflater;

public class CompressUtils {

    /**
     * 用默认的压缩策略对输入的数据进行压缩.
     *
     * @param in 需要压缩的数据
     * @return 压缩好的数据，如果压缩过程中出现异常将返回原始数据
     */
    public static byte[] deflate(byte[] in) {
        Deflater compresser = null;
        ByteArrayOutputStream out = null;
        // Starts out as the input, so an exception anywhere below leaves the original bytes as the
        // return value.
        byte[] result = in;
        try {
            compresser = new Deflater();
            compresser.reset();
            compresser.setInput(in);
            // finish() marks the input as complete; without it finished() never becomes true and
            // the loop would not end.
            compresser.finish();
            out = new ByteArrayOutputStream(in.length);
            byte[] temp = new byte[1024];
            while (!compresser.finished()) {

                int len = compresser.deflate(temp);
                out.write(temp, 0, len);

            }

            result = out.toByteArray();

        } catch (Throwable ex) {
            Logger.warn("compress", ex);

        } finally {
            SystemUtils.closeQuietly(out);
            finishDeflater(compresser);
        }

        return result;
    }

    /**
     * 解压缩数据.
     *
     * @param in 需要解压的数据
     * @return 返回解压好的数据，如果解压过程中出现异常将返回原始数据
     */
    public static byte[] inflate(byte[] in) {
        Inflater decompresser = null;
        ByteArrayOutputStream out = null;
        byte[] result = in;
        try {
            decompresser = new Inflater();
            decompresser.reset();
            decompresser.setInput(in);

            out = new ByteArrayOutputStream(in.length);
            byte[] temp = new byte[1024];
            while (!decompresser.finished()) {
                int len = decompresser.inflate(temp);
                // A zero-byte step while the inflater still wants more input or a preset
                // dictionary means the data stopped early. Throwing here ends the loop and falls
                // through to returning the raw input.
                if (len == 0 && (decompresser.needsInput() || decompresser.needsDictionary())) {
                    throw new DataFormatException("incomplete compressed data");
                }
                out.write(temp, 0, len);
            }

            result = out.toByteArray();

        } catch (Exception ex) {
            Logger.warn("decompress", ex);

        } finally {
            finishInflater(decompresser);
            SystemUtils.closeQuietly(out);
        }

        return result;
    }

    /**
     * Tolerates null when the Inflater was never constructed, and logs any error from end()
     * instead of letting it escape the finally block.
     */
    private static void finishInflater(Inflater decompresser) {
        try {
            if (decompresser != null) {
                decompresser.end();
            }
        } catch (Throwable e) {
            Logger.warn("finishInflater", e);
        }
    }

    private static void finishDeflater(Deflater compresser) {
        try {
            if (compresser != null) {
                compresser.end();
            }
        } catch (Throwable e) {
            Logger.warn("finishDeflater", e);
        }
    }
}
