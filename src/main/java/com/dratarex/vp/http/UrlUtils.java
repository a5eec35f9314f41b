/*
 * Builds and takes apart URL strings with java.net.URL, falling back on parse failure: an empty
 * string for host or absolute URL, port 80, false from isValidUrl, and the input unchanged from
 * normalizePath. normalizePath gives a relative path a leading slash and, for a full URL, keeps
 * its path, optionally its query, minus one trailing slash. buildAbsoluteUrl joins a base URL's
 * protocol, host and explicit or default port with that path.
 */
package com.dratarex.vp.http;

import java.net.URL;

public class UrlUtils
{
    /**
     * 512 * 1024 = 524288 bytes, exposed only through getMaxBodySize.
     */
    private static int MAX_BODY_SIZE = 512 * 1024;

    public final static int getMaxBodySize()
    {
        return MAX_BODY_SIZE;
    }
    
    public final static String buildHttpUrl(String host,int port)
    {
        return "http://"+host+":"+port;
    }
    
    public final static String buildAbsoluteUrl(String baseUrl,String path)
    {
        try
        {
            URL url = new URL(baseUrl);
            
            return   url.getProtocol()+"://"+url.getHost()+":"+(url.getPort() != -1 ? url.getPort() : url.getDefaultPort())+getPathWithQuery(path);
        }
        catch(Exception e)
        {
            return "";
        }
    }
    
    public final static String normalizePath(String path,boolean track_query)
    {
        String result = path;

        // Strings java.net.URL cannot parse are treated as relative paths; an empty one or one
        // already starting with "/" comes back unchanged.
        if (!isValidUrl(path))
        {
            if (path.length() > 0)
            {
                if (path.charAt(0) != '/')
                {
                    return "/" + path;
                }
            }
        }
        else
        {
            try
            {
                URL url = new URL(path);

                path = url.getPath();

                if (track_query)
                {
                    try
                    {
                        String query = url.getQuery();

                        if (!query.equals(""))
                        {
                            path += "?" + query;
                        }
                    }
                    catch (Exception e)
                    {
                        // no query part: the bare path is returned as is
                        return path;
                    }
                }

                if (path.endsWith("/"))
                {
                    path = path.substring(0, path.length() - 1);
                }

                result = path;
            }
            catch (Exception e)
            {
            }
        }

        return result;
    }

    public final static boolean isValidUrl(String path)
    {
        boolean result = false;

        try
        {
            // Only checks that java.net.URL accepts the string, which needs a known protocol;
            // nothing is contacted.
            new URL(path);

            result = true;
        }
        catch (Exception e)
        {
        }

        return result;
    }

    public final static String getHost(String path)
    {
        String result = "";

        try
        {
            URL url = new URL(path);

            result = url.getHost();
        }
        catch (Exception e)
        {
        }

        return result;
    }

    public final static int getPortOrDefault(String path)
    {
        // 80 is returned when the URL fails to parse or names no port, whatever the protocol, so
        // an "https" URL without a port also gives 80.
        int result = 80;

        try
        {
            URL url = new URL(path);

            int url_port = url.getPort();

            if (url_port > 0)
            {
                result = url_port;
            }
        }
        catch (Exception e)
        {
        }

        return result;
    }

    public final static String getPathWithQuery(String path)
    {
        // Serves buildAbsoluteUrl, which appends the result after the port.
        return normalizePath(path, true);
    }
}
