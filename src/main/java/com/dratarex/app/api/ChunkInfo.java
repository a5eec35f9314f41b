/*
 * Holds the index, count, slice length and path of one upload slice; getOffset and isLast derive
 * position from them, and FileUploader uses these to read the slice and pick the completion
 * callback.
 */
package com.dratarex.app.api;

/**
 * 分片上传中的一片：第chunk片（从0起），共chunks片，每片chunkLength字节，最后一片可能较短。
 */
public class ChunkInfo {

    private int chunk;
    private int chunks;
    private int chunkLength;
    private String filePath;

    public int getChunk() {
        return chunk;
    }

    public void setChunk(int chunk) {
        this.chunk = chunk;
    }

    public int getChunks() {
        return chunks;
    }

    public void setChunks(int chunks) {
        this.chunks = chunks;
    }

    public int getChunkLength() {
        return chunkLength;
    }

    public void setChunkLength(int chunkLength) {
        this.chunkLength = chunkLength;
    }

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    /** 这一片在文件中的起始位置 */
    public long getOffset() {
        // Widened to long before multiplying so large files don't overflow int: chunk 3000 ×
        // 1048576 bytes is 3145728000, above Integer.MAX_VALUE.
        return (long) chunk * chunkLength;
    }

    public boolean isLast() {
        // Indexes run from 0 to chunks-1, so with chunks 4 the index 3 is last.
        return chunk == chunks - 1;
    }
}
