/*
 * Maps each string key to a fixed number of files in one directory and keeps their total byte
 * count near maxSize. entries, kept in access order, is the in-memory index, and size is the
 * running sum of readable values. Reads return a Snapshot of open streams; writes go through one
 * Editor per key into ".tmp" files, which completeEdit renames into place on commit or deletes on
 * abort, before trimming and rewriting the journal. The journal lists readable keys least recently
 * used first, and open replays it, checking the header and each key's files. Keys become file
 * names directly, so they must be usable as file name parts.
 */
package com.dratarex.components.imageselelctor.cache;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 有大小上限的磁盘缓存：每个key对应valueCount个文件（key.0、key.1…），
 * 总大小超过maxSize时删除最久未用的条目。条目的使用顺序记在目录下的journal文件里，
 * 下次open时恢复；appVersion或valueCount变了则旧条目作废。
 * 写入经Editor：先写临时文件，commit后才可读，abort则丢弃。
 */
public final class DiskLruCache implements Closeable {

    static final String JOURNAL_FILE = "journal";
    static final String MAGIC = "dratarex.DiskLruCache";

    private final File directory;
    private final int appVersion;
    private final int valueCount;
    private final long maxSize;
    /**
     * Sum of value lengths, updated by readJournal, completeEdit and removeEntry and compared with
     * maxSize in trimToSize.
     */
    private long size = 0;
    private boolean closed;
    /** 按访问顺序排列，最久未用的在前 */
    private final LinkedHashMap<String, Entry> entries = new LinkedHashMap<String, Entry>(0, 0.75f, true);

    private DiskLruCache(File directory, int appVersion, int valueCount, long maxSize) {
        this.directory = directory;
        this.appVersion = appVersion;
        this.valueCount = valueCount;
        this.maxSize = maxSize;
    }

    /**
     * 打开（必要时创建）directory下的缓存
     */
    public static DiskLruCache open(File directory, int appVersion, int valueCount, long maxSize) throws IOException {
        if (maxSize <= 0) {
            throw new IllegalArgumentException("maxSize <= 0");
        }
        if (valueCount <= 0) {
            throw new IllegalArgumentException("valueCount <= 0");
        }
        directory.mkdirs();
        DiskLruCache cache = new DiskLruCache(directory, appVersion, valueCount, maxSize);
        // The journal is read before trimming so sizes are known; trimming on open also handles a
        // maxSize smaller than the one used before.
        cache.readJournal();
        cache.trimToSize();
        return cache;
    }

    private void readJournal() throws IOException {
        File journal = new File(directory, JOURNAL_FILE);
        if (!journal.exists()) {
            return;
        }
        BufferedReader reader = new BufferedReader(new FileReader(journal));
        try {
            String magic = reader.readLine();
            String version = reader.readLine();
            String count = reader.readLine();
            // A header that does not match makes every listed entry invalid, and the loop below
            // deletes its files; files not named in the journal are left alone.
            boolean valid = MAGIC.equals(magic) && String.valueOf(appVersion).equals(version)
                    && String.valueOf(valueCount).equals(count);
            String key;
            while ((key = reader.readLine()) != null) {
                if (key.length() == 0) {
                    continue;
                }
                Entry entry = new Entry(key);
                boolean complete = true;
                // An entry is accepted only if all valueCount clean files exist, and its lengths
                // are taken from disk.
                for (int i = 0; i < valueCount; i++) {
                    File f = entry.getCleanFile(i);
                    if (!f.exists()) {
                        complete = false;
                        break;
                    }
                    entry.lengths[i] = f.length();
                }
                if (valid && complete) {
                    entry.readable = true;
                    entries.put(key, entry);
                    for (long l : entry.lengths) {
                        size += l;
                    }
                } else {
                    // Any files of a rejected entry that do exist are deleted.
                    for (int i = 0; i < valueCount; i++) {
                        entry.getCleanFile(i).delete();
                    }
                }
            }
        } finally {
            reader.close();
        }
    }

    /**
     * 取key对应的值；没有或未提交时返回null。返回的Snapshot用完要close
     */
    public synchronized Snapshot get(String key) throws IOException {
        checkNotClosed();
        Entry entry = entries.get(key);
        if (entry == null || !entry.readable) {
            return null;
        }
        // One stream per value is opened before returning, so the caller reads files that existed
        // at this moment.
        InputStream[] ins = new InputStream[valueCount];
        try {
            for (int i = 0; i < valueCount; i++) {
                ins[i] = new FileInputStream(entry.getCleanFile(i));
            }
        } catch (FileNotFoundException e) {
            // 文件被外部删掉了：作废该条目
            for (InputStream in : ins) {
                closeQuietly(in);
            }
            removeEntry(entry);
            return null;
        }
        // Lengths are cloned so later edits do not change what the snapshot reports.
        return new Snapshot(key, ins, entry.lengths.clone());
    }

    /**
     * 开始编辑key；该key已有未结束的编辑时返回null
     */
    public synchronized Editor edit(String key) throws IOException {
        checkNotClosed();
        Entry entry = entries.get(key);
        // A new key is inserted at once as an unreadable entry, so get returns null for it until
        // commit; a second edit of the same key returns null meanwhile.
        if (entry == null) {
            entry = new Entry(key);
            entries.put(key, entry);
        } else if (entry.currentEditor != null) {
            return null;
        }
        Editor editor = new Editor(entry);
        entry.currentEditor = editor;
        return editor;
    }

    private synchronized void completeEdit(Editor editor, boolean success) throws IOException {
        Entry entry = editor.entry;
        // Only the editor currently attached to the entry may finish it.
        if (entry.currentEditor != editor) {
            throw new IllegalStateException();
        }
        boolean incomplete = false;
        // A new entry needs every index written; an already readable entry may update only some.
        // With valueCount 2 and only index 0 written, a new entry is aborted and an exception
        // thrown after cleanup, while an existing entry gets index 0 replaced and keeps index 1.
        if (success && !entry.readable) {
            // 新条目必须写全所有值，否则按放弃处理
            for (int i = 0; i < valueCount; i++) {
                if (!entry.getDirtyFile(i).exists()) {
                    incomplete = true;
                    success = false;
                    break;
                }
            }
        }
        for (int i = 0; i < valueCount; i++) {
            File dirty = entry.getDirtyFile(i);
            if (success) {
                if (dirty.exists()) {
                    File clean = entry.getCleanFile(i);
                    clean.delete();
                    dirty.renameTo(clean);
                    // size moves by the difference: an old length of 400 and a new one of 1000
                    // adds 600.
                    long oldLength = entry.lengths[i];
                    long newLength = clean.length();
                    entry.lengths[i] = newLength;
                    size = size - oldLength + newLength;
                }
            } else {
                dirty.delete();
            }
        }
        entry.currentEditor = null;
        if (success) {
            entry.readable = true;
        } else if (!entry.readable) {
            entries.remove(entry.key);
        }
        // Every finished edit trims, but the journal is rewritten only after a successful one.
        trimToSize();
        if (success) {
            writeJournal();
        }
        // The exception is thrown only after files, index and size are already consistent.
        if (incomplete) {
            throw new IllegalStateException("a new entry must have a value for every index");
        }
    }

    /**
     * 删除key对应的条目（正在编辑的不删）
     */
    public synchronized boolean remove(String key) throws IOException {
        checkNotClosed();
        Entry entry = entries.get(key);
        // Entries being edited are not removed.
        if (entry == null || entry.currentEditor != null) {
            return false;
        }
        removeEntry(entry);
        return true;
    }

    private void removeEntry(Entry entry) {
        for (int i = 0; i < valueCount; i++) {
            entry.getCleanFile(i).delete();
            size -= entry.lengths[i];
            entry.lengths[i] = 0;
        }
        entries.remove(entry.key);
    }

    /**
     * Collects victims from the least recently used end first, then removes them, so the map is
     * not changed while iterating; entries being edited or not yet readable are skipped. With
     * maxSize 1000, size 1300 and oldest entries of 200 and 150 bytes, both are evicted, leaving
     * 950.
     */
    private void trimToSize() {
        Iterator<Map.Entry<String, Entry>> it = entries.entrySet().iterator();
        List<Entry> evict = new ArrayList<Entry>();
        long newSize = size;
        while (newSize > maxSize && it.hasNext()) {
            Entry entry = it.next().getValue();
            if (entry.currentEditor == null && entry.readable) {
                evict.add(entry);
                for (long l : entry.lengths) {
                    newSize -= l;
                }
            }
        }
        for (Entry entry : evict) {
            removeEntry(entry);
        }
    }

    /** 当前缓存的总字节数 */
    public synchronized long size() {
        return size;
    }

    public long getMaxSize() {
        return maxSize;
    }

    public File getDirectory() {
        return directory;
    }

    public synchronized boolean isClosed() {
        return closed;
    }

    /** 把使用顺序写入journal */
    public synchronized void flush() throws IOException {
        checkNotClosed();
        writeJournal();
    }

    /**
     * Writes the header, then readable keys in least-recently-used-first order, so readJournal
     * re-inserts them in that order and restores recency; unfinished new entries are left out.
     */
    private void writeJournal() throws IOException {
        File tmp = new File(directory, JOURNAL_FILE + ".tmp");
        BufferedWriter writer = new BufferedWriter(new FileWriter(tmp));
        try {
            writer.write(MAGIC + "\n" + appVersion + "\n" + valueCount + "\n");
            for (Entry entry : entries.values()) {
                if (entry.readable) {
                    writer.write(entry.key + "\n");
                }
            }
        } finally {
            writer.close();
        }
        File journal = new File(directory, JOURNAL_FILE);
        journal.delete();
        tmp.renameTo(journal);
    }

    @Override
    public synchronized void close() throws IOException {
        if (closed) {
            return;
        }
        // Iterates over a copy because aborting an edit can remove entries from the map.
        for (Entry entry : new ArrayList<Entry>(entries.values())) {
            if (entry.currentEditor != null) {
                entry.currentEditor.abort();
            }
        }
        writeJournal();
        closed = true;
    }

    /** 关闭并删除全部缓存文件 */
    public void delete() throws IOException {
        // Deletes only files directly inside the directory; the directory itself remains.
        close();
        File[] files = directory.listFiles();
        if (files != null) {
            for (File f : files) {
                f.delete();
            }
        }
    }

    private void checkNotClosed() {
        if (closed) {
            throw new IllegalStateException("cache is closed");
        }
    }

    private static void closeQuietly(Closeable c) {
        if (c != null) {
            try {
                c.close();
            } catch (IOException ignored) {
            }
        }
    }

    /** 一个条目的值的快照 */
    public final class Snapshot implements Closeable {
        private final String key;
        private final InputStream[] ins;
        private final long[] lengths;

        private Snapshot(String key, InputStream[] ins, long[] lengths) {
            this.key = key;
            this.ins = ins;
            this.lengths = lengths;
        }

        public String getKey() {
            return key;
        }

        /**
         * The snapshot owns these streams; closing the snapshot closes them all.
         */
        public InputStream getInputStream(int index) {
            return ins[index];
        }

        public long getLength(int index) {
            return lengths[index];
        }

        @Override
        public void close() {
            for (InputStream in : ins) {
                closeQuietly(in);
            }
        }
    }

    /** 编辑一个条目的值 */
    public final class Editor {
        private final Entry entry;
        /**
         * Set by the first commit or abort, so any later call does nothing.
         */
        private boolean done;

        private Editor(Entry entry) {
            this.entry = entry;
        }

        /** 写第index个值的输出流；commit之前不可读 */
        public OutputStream newOutputStream(int index) throws IOException {
            synchronized (DiskLruCache.this) {
                if (entry.currentEditor != this) {
                    throw new IllegalStateException();
                }
                // Each call opens a new stream that overwrites the dirty file for that index.
                return new FileOutputStream(entry.getDirtyFile(index));
            }
        }

        public void commit() throws IOException {
            if (!done) {
                done = true;
                completeEdit(this, true);
            }
        }

        public void abort() throws IOException {
            if (!done) {
                done = true;
                completeEdit(this, false);
            }
        }
    }

    private final class Entry {
        private final String key;
        private final long[] lengths;
        private boolean readable;
        private Editor currentEditor;

        private Entry(String key) {
            this.key = key;
            this.lengths = new long[valueCount];
        }

        /**
         * Key "abc" at index 0 uses "abc.0" as its clean file and "abc.0.tmp" as its dirty file.
         */
        File getCleanFile(int i) {
            return new File(directory, key + "." + i);
        }

        File getDirtyFile(int i) {
            return new File(directory, key + "." + i + ".tmp");
        }
    }
}
