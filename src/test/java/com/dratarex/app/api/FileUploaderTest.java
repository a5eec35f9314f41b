/*
 * Starts a local HTTP server that appends every upload body to received and logs each request's
 * chunk headers. It then sends a file through FileUploader one chunk at a time and checks the
 * bytes, the headers and the listener events in order. The user session with token "tk" is set
 * before each test and cleared after it. The assertions run right after the upload calls, so each
 * upload is expected to have finished by then.
 */
package com.dratarex.app.api;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.app.Application;

import com.dratarex.app.model.AppContext;
import com.dratarex.app.model.LoginUser;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Chunked upload: each chunk's bytes and headers, progress for all but the last, finish on the last, errors. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class FileUploaderTest {
    /**
     * Files made in the temporary folder are deleted after each test.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private HttpServer server;
    private final ByteArrayOutputStream received = new ByteArrayOutputStream();
    private final List<String> requests = new ArrayList<>();
    private final List<String> events = new ArrayList<>();
    /**
     * Read by the server each time it answers, so setting it before uploading makes every chunk
     * get that status.
     */
    private int status = 200;

    @Before
    public void startServer() throws Exception {
        // Port 0 makes the system pick a free port, which uploadAll reads back into the URL.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/upload", exchange -> {
            InputStream in = exchange.getRequestBody();
            byte[] buf = new byte[1024];
            int n;
            // Bodies are appended in arrival order, so received matches the file only if the
            // chunks arrive in order and each carries just its own slice.
            while ((n = in.read(buf)) != -1) {
                received.write(buf, 0, n);
            }
            // Each entry records chunk/chunks, the offset and the Authorization header, for
            // example "1/3 100 Bearer tk".
            requests.add(exchange.getRequestHeaders().getFirst("Chunk") + "/"
                    + exchange.getRequestHeaders().getFirst("Chunks") + " "
                    + exchange.getRequestHeaders().getFirst("Offset") + " "
                    + exchange.getRequestHeaders().getFirst("Authorization"));
            // The reply names the chunk index, so the finish event shows which chunk's reply it
            // got.
            byte[] body = ("{\"code\":0,\"data\":\"chunk" + exchange.getRequestHeaders().getFirst("Chunk") + "\"}").getBytes("UTF-8");
            exchange.sendResponseHeaders(status, body.length);
            OutputStream out = exchange.getResponseBody();
            out.write(body);
            out.close();
        });
        server.start();
        LoginUser user = new LoginUser();
        // FileUploader is expected to send this token as "Bearer tk".
        user.setToken("tk");
        AppContext.setUserSession(user);
    }

    @After
    public void stopServer() {
        server.stop(0);
        // The session is cleared so later tests do not inherit the token.
        AppContext.setUserSession(null);
    }

    /**
     * Records each callback as text, so the order and values can be compared as one list.
     */
    private final FileUploader.UploadListener listener = new FileUploader.UploadListener() {
        @Override
        public void onProgress(int progress) {
            events.add("progress " + progress);
        }

        @Override
        public void onFinish(int code, String body, Map<String, List<String>> headers) {
            events.add("finish " + code + " " + body);
        }

        @Override
        public void onError(int code, String body, Map<String, List<String>> headers) {
            events.add("error " + code);
        }
    };

    /**
     * Makes one upload call per chunk, from 0 to chunks - 1, with the Offset header set to the
     * chunk's start.
     */
    private void uploadAll(File file, int chunkLength, int chunks) {
        String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/upload";
        for (int i = 0; i < chunks; i++) {
            ChunkInfo info = new ChunkInfo();
            info.setChunk(i);
            info.setChunks(chunks);
            info.setChunkLength(chunkLength);
            info.setFilePath(file.getPath());
            Map<String, String> head = new HashMap<>();
            // Example: chunk 2 with a length of 100 starts at 200.
            head.put("Offset", String.valueOf(i * chunkLength));
            FileUploader.getInstance().upload(url, file, head, info, listener);
        }
    }

    @Test
    public void threeChunksArriveInOrderAndOnlyTheLastFinishes() throws Exception {
        // 250 bytes hold the values 0 to 249, cut to byte, so a chunk that is misplaced or
        // repeated changes received. With a length of 100 they split as 100, 100 and 50.
        byte[] data = new byte[250];
        for (int i = 0; i < data.length; i++) {
            data[i] = (byte) i;
        }
        File file = folder.newFile("a.mp3");
        FileOutputStream out = new FileOutputStream(file);
        out.write(data);
        out.close();

        uploadAll(file, 100, 3);

        assertArrayEquals(data, received.toByteArray());
        assertEquals("[0/3 0 Bearer tk, 1/3 100 Bearer tk, 2/3 200 Bearer tk]", requests.toString());
        // Progress is the number of chunks sent so far, 1 and then 2; the last chunk gives finish
        // with its own reply instead of progress 3.
        assertEquals("[progress 1, progress 2, finish 200 {\"code\":0,\"data\":\"chunk2\"}]", events.toString());
    }

    @Test
    public void aRefusedChunkReportsTheStatus() throws Exception {
        File file = folder.newFile("b.mp3");
        FileOutputStream out = new FileOutputStream(file);
        out.write(new byte[10]);
        out.close();
        // Every reply now has status 500.
        status = 500;

        uploadAll(file, 100, 1);

        // A refused single chunk gives only an error with the status, and no finish.
        assertEquals("[error 500]", events.toString());
    }
}
