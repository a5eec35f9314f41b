/*
 * Sends one chunk per call and reports to the listener on the calling thread; the caller steps
 * through the chunks. upload reads the slice with readChunk before opening the connection and adds
 * the bearer token from token(). It streams exactly the slice length, reads the body with readAll
 * from the success or error stream, then picks a callback by status and chunk position. An
 * IOException at any of these steps becomes onError(-1, …), and the connection is disconnected in
 * finally.
 */
package com.dratarex.app.api;

import com.dratarex.app.model.AppContext;
import com.dratarex.app.model.LoginUser;
import com.dratarex.app.util.ChatDao;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * 分片上传：upload在调用线程上同步发送一片。请求为POST，正文是这一片的字节
 * (application/octet-stream)，头里带调用方给的参数（FileName、SourceFileName、Offset）、
 * Chunk（从0起）、Chunks和登录令牌。一片成功后回调onProgress(已完成片数)，最后一片成功时改为
 * onFinish(状态码, 响应正文, 响应头)；失败时onError(状态码或-1, 响应正文或异常信息, 响应头)。
 */
public class FileUploader {

    /**
     * 30 seconds, used for both connecting and reading.
     */
    private static final int TIMEOUT = 30 * 1000;

    private static FileUploader instance;

    /**
     * Created lazily; synchronized so concurrent first calls share one instance.
     */
    public static synchronized FileUploader getInstance() {
        if (instance == null) {
            instance = new FileUploader();
        }
        return instance;
    }

    public interface UploadListener {
        void onProgress(int progress);

        void onFinish(int status, String body, Map<String, List<String>> headers);

        void onError(int status, String body, Map<String, List<String>> headers);
    }

    public void upload(String url, File file, Map<String, String> headParams, ChunkInfo chunkInfo,
                       UploadListener listener) {
        HttpURLConnection connection = null;
        try {
            // The file is read before any network work, so a read failure reaches onError(-1, …)
            // without a request being sent.
            byte[] data = readChunk(file, chunkInfo);
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(TIMEOUT);
            connection.setReadTimeout(TIMEOUT);
            connection.setDoOutput(true);
            connection.setRequestMethod("POST");
            connection.setRequestProperty("Content-Type", "application/octet-stream");
            // Set before headParams, so a caller-supplied Authorization entry replaces it; with no
            // token the header is just "Bearer ".
            connection.setRequestProperty("Authorization", "Bearer " + token());
            if (headParams != null) {
                for (Map.Entry<String, String> entry : headParams.entrySet()) {
                    connection.setRequestProperty(entry.getKey(), entry.getValue());
                }
            }
            // Set after headParams, so these override any Chunk or Chunks entries the caller
            // passed.
            connection.setRequestProperty("Chunk", String.valueOf(chunkInfo.getChunk()));
            connection.setRequestProperty("Chunks", String.valueOf(chunkInfo.getChunks()));
            // The content length is fixed to the slice size, so the body streams without buffering
            // and must match that size exactly.
            connection.setFixedLengthStreamingMode(data.length);
            OutputStream out = connection.getOutputStream();
            try {
                out.write(data);
            } finally {
                out.close();
            }

            int status = connection.getResponseCode();
            Map<String, List<String>> headers = connection.getHeaderFields();
            boolean ok = status >= 200 && status < 300;
            // Non-2xx responses carry their body on getErrorStream, which can be null; readAll
            // turns null into "".
            String body = readAll(ok ? connection.getInputStream() : connection.getErrorStream());
            if (!ok) {
                listener.onError(status, body, headers);
            } else if (chunkInfo.isLast()) {
                listener.onFinish(status, body, headers);
            } else {
                // Reports the number of chunks done: index 2 succeeding gives onProgress(3).
                listener.onProgress(chunkInfo.getChunk() + 1);
            }
        } catch (IOException e) {
            // A null exception message becomes the text "null", and no response headers exist on
            // this path.
            listener.onError(-1, String.valueOf(e.getMessage()), Collections.<String, List<String>>emptyMap());
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    /** 读出这一片：从getOffset()起最多chunkLength字节 */
    static byte[] readChunk(File file, ChunkInfo chunkInfo) throws IOException {
        RandomAccessFile raf = new RandomAccessFile(file, "r");
        try {
            long offset = chunkInfo.getOffset();
            // The length is the smaller of chunkLength and the bytes left after the offset, never
            // negative. A 2621440-byte file with chunkLength 1048576 gives 524288 bytes for chunk
            // 2, and 0 for any chunk past the end.
            int length = (int) Math.max(0, Math.min(chunkInfo.getChunkLength(), raf.length() - offset));
            byte[] data = new byte[length];
            raf.seek(offset);
            raf.readFully(data);
            return data;
        } finally {
            raf.close();
        }
    }

    private static String token() {
        LoginUser user = AppContext.getUserSession();
        if (user == null) {
            // Falls back to the user stored through ChatDao when no in-memory session exists.
            user = ChatDao.getInstance().findUserInfo();
        }
        return user == null || user.getToken() == null ? "" : user.getToken();
    }

    private static String readAll(InputStream in) throws IOException {
        if (in == null) {
            return "";
        }
        try {
            ByteArrayOutputStream buffer = new ByteArrayOutputStream();
            byte[] bytes = new byte[4096];
            int n;
            while ((n = in.read(bytes)) != -1) {
                buffer.write(bytes, 0, n);
            }
            // Bytes are collected first and decoded once as UTF-8, so multi-byte characters split
            // across reads stay intact.
            return buffer.toString("UTF-8");
        } finally {
            in.close();
        }
    }
}
