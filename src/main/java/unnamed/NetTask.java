/*
 * Performs one HTTP exchange on the thread that calls run: the constructor stores the request, and
 * run rebuilds the URL on each pass, opens the connection directly or through a proxy, sends
 * headers and any POST body in chunkSize pieces, then reads the response. Redirects, 400 replies
 * and WML pages loop back for another attempt, sharing one budget of three retries. Response
 * headers go to ResponseHandler.handleResponse and the body is streamed to
 * ResponseHandler.processData; either returning anything but 1 aborts the task. Failures go
 * through onError, and closeStreams releases the connection and streams on each exit and before
 * each retry.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;
import javax.microedition.io.InputConnection;
import javax.microedition.io.OutputConnection;

/**
 * Runs one HTTP GET or POST on its own thread and reports to ScreenBridge exactly once:
 * netTaskSucceeded on success, or netTaskFailed with an error code.
 */
public final class NetTask
    implements Runnable
{

    /**
     * A nonzero methodType selects POST and zero selects GET. Each header pair is rebuilt into a
     * new PayloadPair whose data and extra come from TextUtil.cloneBytes, so replacing fields on
     * the caller's pair objects later does not reach this task; a null pairs array leaves headers
     * null and no custom headers are sent.
     */
    public NetTask(ScreenBridge bridge, int id, String requestUrl, int methodType, byte data[], PayloadPair pairs[], String proxyHost, int size, ResponseHandler handler)
    {
        proxy = proxyHost;
        url = requestUrl;
        method = methodType != 0? "POST" : "GET";
        body = data;
        if(pairs != null)
        {
            headers = new PayloadPair[pairs.length];
            for(int index = 0; index < headers.length; index++)
            {
                PayloadPair pair = new PayloadPair();
                pair.data = TextUtil.cloneBytes(pairs[index].data);
                pair.extra = TextUtil.cloneBytes(pairs[index].extra);
                headers[index] = pair;
            }

        } else
        {
            headers = null;
        }
        chunkSize = size;
        taskId = id;
        callback = handler;
    }

    public final void run()
    {
        // errorCode is raised to 255 or to a handler's code only just before a deliberate throw,
        // so any other exception, including a cancellation throw, reaches onError with -1.
        int errorCode = -1;
        // startTime and originalUrl feed only the timing text built after success; url itself is
        // overwritten by each redirect.
        int startTime = ScreenBridge.elapsedMillis();
        boolean sendBodyInline = false;
        String originalUrl = url;
        try
        {
          // One budget shared by 301/302 redirects, 400 retries and WML retries; for example, two
          // redirects followed by a 400 use it all, and the next redirect then fails with 255.
          int retries = 3;
            boolean shouldRetry = false;
            String urlPrime;
            int slashIndex;
            String host;
            String path;
            String query;
            // split "http://host/path?query" into its parts
            if((slashIndex = (urlPrime = url).indexOf('/', 7)) == -1)
            {
                host = urlPrime.substring(7);
                path = "/";
                int queryIndex;
                if((queryIndex = host.indexOf('?')) != -1)
                {
                    query = host.substring(queryIndex + 1);
                    host = host.substring(0, queryIndex);
                } else
                {
                    query = "";
                }
            } else
            {
                host = urlPrime.substring(7, slashIndex);
                int queryIndex;
                if((queryIndex = (path = urlPrime.substring(slashIndex)).indexOf('?')) != -1)
                {
                    query = path.substring(queryIndex + 1);
                    path = path.substring(0, queryIndex);
                } else
                {
                    query = "";
                }
            }
            // aurl holds host, path and query for the current attempt; each pass rewrites them
            // from url, so a relative location is resolved against the previous request's path.
            String aurl[] = new String[3];
            aurl[0] = host;
            aurl[1] = path;
            aurl[2] = query;
            new StringBuffer().append("\u5F00\u59CB\u8FDE\u7F51\u4EFB\u52A1[").append(ScreenBridge.elapsedMillis()).append("]").toString();
            
                while(true) 
                {
                (     new StringBuffer()).append("\t\u8BF7\u6C42URL[").append(ScreenBridge.elapsedMillis()).append("]:").append(url).toString();
                // resolve relative locations against the previous request
                if(!url.startsWith("http://"))
                {
                    if(url.startsWith("/"))
                    {
                        aurl[1] = url;
                    } else
                    {
                        int insertAt;
                        if((insertAt = aurl[1].lastIndexOf('/')) != -1)
                        {
                            aurl[1] = new StringBuffer().append(aurl[1].substring(0, insertAt + 1)).append(url).toString();
                        } else
                        {
                            aurl[1] = new StringBuffer().append("/").append(url).toString();
                        }
                    }
                    aurl[2] = "";
                } else
                {
                    int pathStart;
                    if((pathStart = url.indexOf("/", "http://".length())) == -1)
                        pathStart = url.length();
                    aurl[1] = url.substring(pathStart);
                    aurl[0] = url.substring("http://".length(), pathStart);
                    aurl[2] = "";
                }
                String append = aurl[1];
                if(aurl[2].length() > 0)
                {
                    append = new StringBuffer().append(append).append("?").toString();
                    append = new StringBuffer().append(append).append(aurl[2]).toString();
                }
                // url is rebuilt from the resolved parts, so the direct connection and the next
                // relative redirect both use the resolved address.
                url = new StringBuffer().append("http://").append(aurl[0]).append(append).toString();
                // A cancellation check throws a bare Throwable, which the outer catch passes to
                // onError; because cancelled is set, the reported code becomes 5.
                if(cancelled)
                    throw new Throwable();
                if(proxy != null)
                {
                    new StringBuffer().append("\t\t\u5B9E\u9645\u53D1\u51FA\u8BF7\u6C42[CMWAP]:http://").append(aurl[0]).append(append).toString();
                    // Through a proxy the request goes to the proxy host with the same path and
                    // query, opened in mode 3 (Connector.READ_WRITE), and the real host is sent in
                    // the X-Online-Host header.
                    connection = (HttpConnection)Connector.open(new StringBuffer().append("http://").append(proxy).append(append).toString(), 3);
                    connection.setRequestProperty("X-Online-Host", aurl[0]);
                } else
                {
                    new StringBuffer().append("\t\t\u5B9E\u9645\u53D1\u51FA\u8BF7\u6C42:").append(url).toString();
                    connection = (HttpConnection)Connector.open(url);
                    new StringBuffer().append("\t\tConnector.open \u6210\u529F:").append(url).toString();
                }
                new StringBuffer().append("\t\t\u8BF7\u6C42\u65B9\u5F0F:").append(method).toString();
                connection.setRequestMethod(method);
                String contentType = "";
                boolean contentTypeSet = false;
                boolean refererSet = false;
                // Only the first Content-Type and the first Referer are sent and later duplicates
                // are skipped; the first Content-Type value is also kept to choose between flush
                // and close after the body. A header with null name data ends the task with error
                // 1.
                if(headers != null)
                {
                    for(int headerIndex = 0; headerIndex < headers.length; headerIndex++)
                    {
                        if(cancelled)
                        {
                            new StringBuffer().append(taskId).append(".\u5F53\u524D\u4EFB\u52A1\u5DF2\u53D6\u6D88!").toString();
                            throw new Throwable();
                        }
                        if(headers[headerIndex].data == null)
                        {
                            onError(1);
                            return;
                        }
                        String headerName = new String(headers[headerIndex].data);
                        if(headerName.equals("Content-Type"))
                        {
                            if(contentTypeSet)
                                continue;
                            contentTypeSet = true;
                            contentType = new String(headers[headerIndex].extra);
                        } else
                        if(headerName.equals("Referer"))
                        {
                            if(refererSet)
                                continue;
                            refererSet = true;
                        }
                        String headerValue = new String(headers[headerIndex].extra);
                        new StringBuffer().append("\t\t\t").append(headerName).append("=").append(headerValue).toString();
                        connection.setRequestProperty(headerName, headerValue);
                    }
                }
                if(method == "POST" && !contentTypeSet)
                    connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=utf-8");
                connection.setRequestProperty("Accept", "*/*");
                if(cancelled)
                {
                    new StringBuffer().append(taskId).append(".\u5F53\u524D\u4EFB\u52A1\u5DF2\u53D6\u6D88!").toString();
                    throw new Throwable();
                }
                // The body is written only for POST; a GET leaves body unsent.
                if(body != null && method == "POST")
                {
                    new StringBuffer().append("\t\t\u51C6\u5907\u6253\u5F00\u8F93\u51FA\u6D41[").append(ScreenBridge.elapsedMillis()).append("]").toString();
                    try
                    {
                        output = ((OutputConnection)connection).openOutputStream();
                    }
                    catch(Exception e)
                    {
                        // Failure to open the output stream reports error 3 at once, with no
                        // retry.
                        onError(3);
                        return;
                    }
                    new StringBuffer().append("\t\t\u8F93\u51FA\u6D41\u5DF2\u6253\u5F00[").append(ScreenBridge.elapsedMillis()).append("]").toString();
                    // Writes the body in chunkSize slices, so 5000 bytes with chunkSize 2048 go
                    // out as 2048, 2048 and 904; the last slice is trimmed so the write never runs
                    // past the array.
                    for(int offset = 0; offset < body.length; offset += chunkSize)
                    {
                        if(cancelled)
                        {
                            new StringBuffer().append(taskId).append(".\u5F53\u524D\u4EFB\u52A1\u5DF2\u53D6\u6D88!").toString();
                            throw new Throwable();
                        }
                        int length = chunkSize;
                        if(offset + length > body.length)
                            length = body.length - offset;
                        output.write(body, offset, length);
                        new StringBuffer().append("\t\t---> http_notify.onsend[").append(ScreenBridge.elapsedMillis()).append("]:").append(length).toString();
                    }

                    try
                    {
                        // Bodies over 2048 bytes or with an application/octet-stream Content-Type
                        // are only flushed, leaving output open until closeStreams; smaller ones
                        // close the stream here and set sendBodyInline, which only changes the URL
                        // text built after success. A failure in either branch reports error 2.
                        if(body.length > 2048 || contentType.startsWith("application/octet-stream"))
                        {
                            output.flush();
                        } else
                        {
                            sendBodyInline = true;
                            output.close();
                            output = null;
                        }
                    }
                    catch(Throwable e)
                    {
                        e.printStackTrace();
                        onError(2);
                        return;
                    }
                    new StringBuffer().append("\t\tPOST\u6570\u636E\u5DF2\u53D1\u51FA,\u51C6\u5907\u83B7\u53D6\u54CD\u5E94\u4EE3\u7801[").append(ScreenBridge.elapsedMillis()).append("]").toString();
                } else
                {
                    new StringBuffer().append("\t\t\u51C6\u5907\u83B7\u53D6\u54CD\u5E94\u4EE3\u7801[").append(ScreenBridge.elapsedMillis()).append("]").toString();
                }
                int code;
                try
                {
                    // Failure to read the status code also reports error 2, with no retry.
                    code = connection.getResponseCode();
                }
                catch(Throwable e)
                {
                    e.printStackTrace();
                    onError(2);
                    return;
                }
                new StringBuffer().append("\t\t\u6536\u5230\u54CD\u5E94[").append(ScreenBridge.elapsedMillis()).append("]:").append(code).toString();
                if(cancelled)
                {
                    new StringBuffer().append(taskId).append(".\u5F53\u524D\u4EFB\u52A1\u5DF2\u53D6\u6D88!").toString();
                    throw new Throwable();
                }
                // A 301 or 302 takes its next url from the location header and loops; a missing
                // header or an exhausted budget aborts with 255. A 400 with budget left repeats
                // the same request.
                if(code == 301 || code == 302)
                {
                    url = connection.getHeaderField("location");
                    if(url != null && retries > 0)
                    {
                        new StringBuffer().append("\t\t\u53D1\u73B0301/302\u8DF3\u8F6C:").append(url).toString();
                        retries--;
                        closeStreams();
                    } else
                    {
                        errorCode = 255;
                        throw new RuntimeException();
                    }
                } else if(code == 400 && retries > 0)
                {
                    retries--;
                    new StringBuffer().append("\t\t\u53D1\u73B0\u8BF7\u6C42\u8FD4\u56DE400\u5F02\u5E38,\u91CD\u8BD5\u4E00\u6B21:").append(url).toString();
                    closeStreams();
                } else
                {
                    // For a 500 reply the whole error body is read into memory and placed in input
                    // as a ByteArrayInputStream, so the later openInputStream is skipped and
                    // processData still receives that body.
                    if(code == 500)
                    {
                        InputStream is = ((InputConnection)connection).openInputStream();
                        input = is;
                        byte buff[] = new byte[512];
                        ByteArrayOutputStream bos = new ByteArrayOutputStream();
                        int len;
                        while((len = is.read(buff)) != -1) 
                            bos.write(buff, 0, len);
                        new String(bos.toByteArray(), "UTF-8");
                        is.close();
                        input = new ByteArrayInputStream(bos.toByteArray());
                    }
                    int count = 0;
                    boolean wapResult = false;
                    Object obj = null;
                    // Collects at most 100 response headers, stopping at the first null key;
                    // fields with null values are left out, so count can be smaller than the
                    // number of fields read.
                    PayloadPair received[] = new PayloadPair[100];
                    String key;
                    for(int fieldIndex = 0; fieldIndex < 100 && (key = connection.getHeaderFieldKey(fieldIndex)) != null; fieldIndex++)
                    {
                        String value = connection.getHeaderField(fieldIndex);
                        // A content-type containing wml in any case marks a WAP page; the header
                        // scan stops there and the attempt is repeated if the budget allows.
                        if(key.toLowerCase().equals("content-type") && value.toLowerCase().indexOf("wml") != -1)
                        {
                            wapResult = true;
                            new StringBuffer().append("\t\t\u8FD4\u56DE\u7684\u662FWAP\u9875\uFF0C\u81EA\u52A8\u91CD\u8BD5: content-type=").append(value).toString();
                            break;
                        }
                        if(value != null)
                        {
                            PayloadPair pair = new PayloadPair();
                            pair.data = key.getBytes();
                            pair.extra = value.getBytes();
                            received[count++] = pair;
                        }
                    }

                    if(wapResult)
                    {
                        if(--retries < 0)
                        {
                            errorCode = 255;
                            throw new RuntimeException();
                        }
                        // closeStreams also drops any buffered 500 body in input, so the next
                        // attempt opens a fresh stream.
                        closeStreams();
                    } else
                    {
                        new StringBuffer().append("\t\u5904\u7406\u8FDE\u7F51\u4EFB\u52A1[").append(ScreenBridge.elapsedMillis()).append("]...").toString();
                        PayloadPair responseHeaders[] = new PayloadPair[count];
                        System.arraycopy(received, 0, responseHeaders, 0, count);
                        if(cancelled)
                        {
                            new StringBuffer().append(taskId).append(".\u5F53\u524D\u4EFB\u52A1\u5DF2\u53D6\u6D88!").toString();
                            throw new Throwable();
                        }
                        new StringBuffer().append("\t\t---> http_notify.onresponse[").append(ScreenBridge.elapsedMillis()).append("]").toString();
                        int responseResult;
                        // A handler result of 1 continues, 0 becomes error 255, and any other
                        // value is reported as the error code itself; the processData calls below
                        // use the same mapping.
                        if((responseResult = ResponseHandler.handleResponse(taskId, code, responseHeaders)) != 1)
                        {
                            if(responseResult == 0)
                                errorCode = 255;
                            else
                                errorCode = responseResult;
                            throw new RuntimeException();
                        }
                        new StringBuffer().append("\t\u51C6\u5907\u6253\u5F00\u8F93\u5165\u6D41[").append(ScreenBridge.elapsedMillis()).append("]").toString();
                        try
                        {
                            // input is already set when a 500 body was buffered; otherwise a
                            // failure to open the stream reports error 4.
                            if(input == null)
                                input = ((InputConnection)connection).openInputStream();
                        }
                        catch(Exception e)
                        {
                            onError(4);
                            return;
                        }
                        byte buffer[] = new byte[512];
                        ByteArrayOutputStream bytearraystream = new ByteArrayOutputStream();
                        int read;
                        new StringBuffer().append("\t\u8F93\u5165\u6D41\u5DF2\u6253\u5F00[").append(ScreenBridge.elapsedMillis()).append("]").toString();
                        // Reads in 512-byte pieces and, once the collected bytes exceed chunkSize,
                        // passes them to processData with a final argument of 0 and starts
                        // collecting again; with chunkSize 1000 the first hand-off comes at 1024
                        // bytes. A cancellation during the read aborts through the outer catch.
                        while((read = input.read(buffer)) != -1) 
                        {
                            if(cancelled)
                                throw new RuntimeException();
                            bytearraystream.write(buffer, 0, read);
                            if(bytearraystream.size() > chunkSize)
                            {
                                int size;
                                new StringBuffer().append("\t\t---> http_notify.onreceive[").append(ScreenBridge.elapsedMillis()).append("]:").append(size = bytearraystream.size()).toString();
                                int chunkResult;
                                if((chunkResult = ResponseHandler.processData(taskId, bytearraystream.toByteArray(), size, 0)) != 1)
                                {
                                    if(chunkResult == 0)
                                        errorCode = 255;
                                    else
                                        errorCode = chunkResult;
                                    throw new RuntimeException();
                                }
                                bytearraystream.reset();
                            }
                        }
                        new StringBuffer().append("\t\t---> http_notify.onreceive[").append(ScreenBridge.elapsedMillis()).append("]:").append(bytearraystream.size()).toString();
                        int finalResult;
                        // The remaining bytes, possibly none, go to processData with a final
                        // argument of 1; a result of 1 breaks out of the retry loop onto the
                        // success path.
                        if((finalResult = ResponseHandler.processData(taskId, bytearraystream.toByteArray(), bytearraystream.size(), 1)) != 1)
                        {
                            if(finalResult == 0)
                                errorCode = 255;
                            else
                                errorCode = finalResult;
                            throw new RuntimeException();
                        }else{
                            break;
                        }

                    }
                }
            }
          
        }
        catch(Throwable e)
        {
            // OutOfMemoryError is reported as 9; anything else reports errorCode, which is -1
            // unless it was set just before the throw.
            if(e instanceof OutOfMemoryError)
            {
                new StringBuffer().append("\t\t\u8054\u7F51\u53D1\u751F\u5F02\u5E38[").append(ScreenBridge.elapsedMillis()).append("]:").append("\u5185\u5B58\u4E0D\u8DB3").toString();
                onError(9);
            } else
            {
                new StringBuffer().append("\t\t\u8054\u7F51\u53D1\u751F\u5F02\u5E38[").append(ScreenBridge.elapsedMillis()).append("]:").append(e.toString()).append(", ERR=").append(errorCode).toString();
                onError(errorCode);
            }
            closeStreams();
            return;
        }
        closeStreams();
        new StringBuffer().append("\t\u8BF7\u6C42\u5DF2\u5B8C\u6210:").append(ScreenBridge.elapsedMillis()).toString();
        new StringBuffer().append("\t\t---> http_notify.oncompleted[").append(ScreenBridge.elapsedMillis()).append("]").toString();
        // Success is reported after closeStreams and outside the try, so an exception thrown by
        // netTaskSucceeded leaves run instead of turning into a netTaskFailed.
        ScreenBridge.netTaskSucceeded(taskId, callback);
        new StringBuffer().append("\u7ED3\u675F\u8FDE\u7F51\u4EFB\u52A1[").append(ScreenBridge.elapsedMillis()).append("].").toString();
        String finalUrl = originalUrl;
        if(sendBodyInline && body != null)
            finalUrl = new StringBuffer().append(finalUrl).append("?").append(new String(body)).toString();
        new StringBuffer().append("\u8054\u7F51\u8017\u65F6 ").append(ScreenBridge.elapsedMillis() - startTime).append(", URL=").append(finalUrl).toString();
    }

    private void onError(int i)
    {
        // cancelled is read before closeStreams, and when it is set the failure is reported as 5
        // whatever i is, so a cancellation that surfaces as an I/O error is still reported as a
        // cancellation.
        boolean cancelled = this.cancelled;
        closeStreams();
        new StringBuffer().append("--> http_notify.onerror[").append(ScreenBridge.elapsedMillis()).append("]:").append(i).toString();
        if(cancelled)
        {
            ScreenBridge.netTaskFailed(taskId, 5, callback);
            return;
        } else
        {
            ScreenBridge.netTaskFailed(taskId, i, callback);
            return;
        }
    }

    /**
     * Closes connection, input and output in that order, ignoring close errors and nulling each
     * field, so the second call made on error paths (onError, then the outer catch) does nothing.
     */
    public final void closeStreams()
    {
        if(connection != null)
        {
            try
            {
                connection.close();
            }
            catch(Exception ignored) { }
            connection = null;
        }
        if(input != null)
        {
            try
            {
                input.close();
            }
            catch(Exception ignored) { }
            input = null;
        }
        if(output != null)
        {
            try
            {
                output.close();
            }
            catch(Exception ignored) { }
            output = null;
        }
    }

    private String url;
    private String method;
    private byte body[];
    private PayloadPair headers[];
    private String proxy;
    /**
     * Sets both the upload slice size and the amount of collected response bytes that triggers a
     * processData call.
     */
    private int chunkSize;
    /**
     * connection, input and output belong to one attempt; closeStreams releases and nulls them
     * between attempts.
     */
    private HttpConnection connection;
    private InputStream input;
    private OutputStream output;
    private ResponseHandler callback;
    private int taskId;
    /**
     * Checked at several points in run and read by onError; once it is true, run stops at the next
     * check and the failure is reported as 5.
     */
    boolean cancelled;
}
