package com.dratarex.browser;

import android.content.ContentResolver;
import android.content.Context;
import android.content.res.AssetManager;
import android.net.Uri;
import android.util.Base64;
import android.webkit.MimeTypeMap;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.Locale;

/**
 * 读取网页请求的本地资源：本地文件、assets里的文件、content://与data:地址。
 */
public class ResourceLoader {

    public static final int URI_TYPE_UNKNOWN = -1;
    public static final int URI_TYPE_ASSET = 0;
    /** 本地文件 */
    public static final int URI_TYPE_FILE = 1;
    public static final int URI_TYPE_CONTENT = 2;
    public static final int URI_TYPE_DATA = 4;
    public static final int URI_TYPE_HTTP = 5;
    public static final int URI_TYPE_HTTPS = 6;

    private static final String ASSET_PREFIX = "/android_asset/";

    private final AssetManager assetManager;
    private final ContentResolver contentResolver;

    public ResourceLoader(Context context) {
        this.assetManager = context.getAssets();
        this.contentResolver = context.getContentResolver();
    }

    public static int getUriType(Uri uri) {
        String scheme = uri.getScheme();
        if (scheme == null) {
            return URI_TYPE_UNKNOWN;
        }
        scheme = scheme.toLowerCase(Locale.US);
        if (ContentResolver.SCHEME_CONTENT.equals(scheme)) {
            return URI_TYPE_CONTENT;
        }
        if ("data".equals(scheme)) {
            return URI_TYPE_DATA;
        }
        if ("http".equals(scheme)) {
            return URI_TYPE_HTTP;
        }
        if ("https".equals(scheme)) {
            return URI_TYPE_HTTPS;
        }
        if (ContentResolver.SCHEME_FILE.equals(scheme)) {
            String path = uri.getPath();
            return path != null && path.startsWith(ASSET_PREFIX) ? URI_TYPE_ASSET : URI_TYPE_FILE;
        }
        return URI_TYPE_UNKNOWN;
    }

    /**
     * 打开资源；找不到时抛出FileNotFoundException。
     *
     * @param skipThreadCheck 调用方确认不在主线程（WebView的拦截回调），这里不再检查线程
     */
    public LoadedResource load(Uri uri, boolean skipThreadCheck) throws IOException {
        switch (getUriType(uri)) {
            case URI_TYPE_FILE: {
                File file = new File(uri.getPath());
                return new LoadedResource(uri, new FileInputStream(file), getMimeTypeFromPath(file.getPath()),
                        file.length());
            }
            case URI_TYPE_ASSET: {
                String assetPath = uri.getPath().substring(ASSET_PREFIX.length());
                InputStream in = assetManager.open(assetPath, AssetManager.ACCESS_STREAMING);
                return new LoadedResource(uri, in, getMimeTypeFromPath(assetPath), -1);
            }
            case URI_TYPE_CONTENT: {
                InputStream in = contentResolver.openInputStream(uri);
                if (in == null) {
                    throw new FileNotFoundException(uri.toString());
                }
                return new LoadedResource(uri, in, contentResolver.getType(uri), -1);
            }
            case URI_TYPE_DATA:
                return readDataUri(uri);
            default:
                throw new FileNotFoundException("URI not supported by ResourceLoader: " + uri);
        }
    }

    /** data:[mimeType][;base64],内容 */
    private LoadedResource readDataUri(Uri uri) throws IOException {
        String spec = uri.getSchemeSpecificPart();
        int comma = spec.indexOf(',');
        if (comma == -1) {
            throw new FileNotFoundException(uri.toString());
        }
        String header = spec.substring(0, comma);
        String data = spec.substring(comma + 1);
        boolean base64 = header.endsWith(";base64");
        String mimeType = base64 ? header.substring(0, header.length() - ";base64".length()) : header;
        int semicolon = mimeType.indexOf(';');
        if (semicolon != -1) {
            mimeType = mimeType.substring(0, semicolon);
        }
        byte[] bytes = base64 ? Base64.decode(data, Base64.DEFAULT) : data.getBytes("UTF-8");
        return new LoadedResource(uri, new ByteArrayInputStream(bytes),
                mimeType.isEmpty() ? "text/plain" : mimeType, bytes.length);
    }

    private static String getMimeTypeFromPath(String path) {
        int dot = path.lastIndexOf('.');
        if (dot == -1) {
            return null;
        }
        String extension = path.substring(dot + 1).toLowerCase(Locale.US);
        if ("js".equals(extension)) {
            return "text/javascript";
        }
        return MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
    }

    /** 打开的资源：调用方负责关闭inputStream */
    public static final class LoadedResource {
        public final Uri uri;
        public final InputStream inputStream;
        public final String mimeType;
        public final long length;

        public LoadedResource(Uri uri, InputStream inputStream, String mimeType, long length) {
            this.uri = uri;
            this.inputStream = inputStream;
            this.mimeType = mimeType;
            this.length = length;
        }
    }
}
