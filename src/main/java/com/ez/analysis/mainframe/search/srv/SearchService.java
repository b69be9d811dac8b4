/*
 * Runs a project search against a remote search-in-files service. doQuery finds the service
 * endpoint, makeRequest builds a query URL and a JSON body, doRequest sends them through the SSO
 * service, and processResults parses the JSON reply and passes each item and the summary to the
 * IResultHandler. Progress is split over one 100-unit SubMonitor, with child monitors for the
 * request-building, transfer and parsing steps. Failures reach the caller as onError calls or as
 * displayed error statuses; none of these methods throws to the caller.
 */
package com.ez.analysis.mainframe.search.srv;

import com.ez.analysis.mainframe.search.internal.Messages;
import com.ez.analysis.mainframe.search.project.MainframeSearchViewer;
import com.ez.analysis.mainframe.search.project.SearchItem;
import com.ez.eclient.service.rsrv.search.SearchInFilesService;
import com.ez.internal.utils.LogUtil;
import com.ez.internal.utils.Pair;
import com.ez.internal.utils.ServiceUtils;
import com.ibm.ad.oauth2.model.HttpResponseConsumer;
import com.ibm.ad.oauth2.service.HTTPErrorHandler;
import com.ibm.ad.oauth2.service.SSOService;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.io.StringWriter;
import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Set;

import javax.json.Json;
import javax.json.JsonArray;
import javax.json.JsonArrayBuilder;
import javax.json.JsonObject;
import javax.json.JsonObjectBuilder;
import javax.json.JsonReader;
import javax.json.JsonWriter;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.SubMonitor;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SearchService implements ISearchService
{
    public static final String COPYRIGHT =
            "\n" + "\n" + "Licensed Materials - Property of IBM"
            + "\n" + "5737-B16"
            + "\n" + "\u00A9 Copyright IBM Corp. 2003, 2023."
            + "\n" + "US Government Users Restricted Rights - Use, duplication or disclosure"
            + "\n" + "restricted by GSA ADP Schedule Contract with IBM Corp." + "\n" + "\n";

    private static final Logger L = LoggerFactory.getLogger(SearchService.class); 
    
    @Override
    public void doQuery(String projectName, IQueryDescriptor sparams, IResultHandler rhandler, IProgressMonitor monitor)
    {
        // The 100 units are spent as 10 after the service lookup, 10 after reading the endpoint,
        // and then children of 10, 40 and 40; done() at the end fills in whatever a skipped branch
        // did not use.
        SubMonitor m = SubMonitor.convert(monitor, 100);
        
        m.setTaskName(Messages.getString(MainframeSearchViewer.class, "search.in.project",
                new String[] { projectName }));
        L.debug("starting search in project {}", projectName);
        
        String endpoint = null;
        // If the service is not registered, srv is null, the endpoint stays null, and the error
        // branch below runs.
        SearchInFilesService srv = (SearchInFilesService) ServiceUtils.getService(SearchInFilesService.class);
        m.worked(10);
        if (srv != null) {
            endpoint = srv.getEndpoint();
        }
        
        m.worked(10);
        if (endpoint == null)
        {
            L.warn("no endpoint found for SearchInFiles service");
            rhandler.onError(Messages.getString(SearchService.class, "serviceNotUsable.error"));
        }
        else
        {
            // The first half of the pair is the full query URL and the second half is the JSON
            // body.
            Pair<String, String> req = makeRequest(endpoint, projectName, sparams, m.newChild(10));
            L.debug("request={}", req);
           
            if (req == null)
            {
                rhandler.onError(Messages.getString(SearchService.class, "searchRequest.error"));
            }
            else
            {
                try
                {
                    // A malformed endpoint, for example one without a protocol, throws here and is
                    // reported as a request error.
                    URL url = new URL(req.getFirst());
                    // A null result covers both an empty answer and a failed request, whose error
                    // doRequest has already displayed; either way the no-results message follows.
                    String result = doRequest(url, req.getSecond(), m.newChild(40));
                    if (result != null)
                    {
                        processResults(rhandler, result, m.newChild(40));
                    }
                    else
                    {
                        L.info("no results for request={}", req);
                        rhandler.onResult(Messages.getString(MainframeSearchViewer.class, "no.results"));
                    }
                }
                catch (MalformedURLException e)
                {
                    rhandler.onError(Messages.getString(SearchService.class, "searchRequest.error"));
                }
            }
        }
        L.debug("done search in project {}", projectName);
        m.done();
    }

    /**
     * Null or empty values add nothing. Any other value is URL-encoded as UTF-8, so "a b" is
     * appended as "&name=a+b".
     */
    private StringBuilder appendOptional(StringBuilder sb, String paramName, String paramValue)
    {
        if (paramValue != null && !paramValue.isEmpty()) 
        {
            String val = null;
            try
            {
                val = URLEncoder.encode(paramValue, "UTF-8");
            }
            catch (UnsupportedEncodingException e)
            {
                L.error("encoding {}",paramValue, e);
            }
            sb.append("&").append(paramName).append("=").append(val);
        }
        return sb;
    }
    
    private Pair<String, String> makeRequest(String endpoint, String projectName, IQueryDescriptor sparams, IProgressMonitor monitor)
    {
        SubMonitor m = SubMonitor.convert(monitor, 100);
        StringBuilder sb = new StringBuilder(endpoint);
        // The project name is always the first parameter and opens the query string with "?", so
        // every optional parameter can start with "&". This assumes the endpoint has no query
        // string of its own.
        sb.append("?").append("pn=").append(URLEncoder.encode(projectName, StandardCharsets.UTF_8));

        appendOptional(sb, "fq", sparams.getFileRegex());
        appendOptional(sb, "cq", sparams.getContentRegex());
        
        // A boolean becomes "true" or "false", never empty, so all four flags are always sent, for
        // example "&ic=false&is=true&ir=false&ip=false".
        appendOptional(sb, "ic", "" + sparams.inComment());
        appendOptional(sb, "is", "" + sparams.isCaseSensitive());
        appendOptional(sb, "ir", "" + sparams.isRegularExpression());
        appendOptional(sb, "ip", "" + sparams.isPrevious());

        m.worked(20);
        
        JsonObjectBuilder b = Json.createObjectBuilder();
        m.worked(20);
        
        // "pp" is written only when previous results are requested and a path set exists; an empty
        // set still sends an empty array.
        if (sparams.isPrevious())
        {
            Set<String> pps = sparams.getPreviousPaths(projectName);
            if (pps != null)
            {
                JsonArrayBuilder array = Json.createArrayBuilder();
                for(String pp : pps) {
                    array.add(pp);
                }
                b.add("pp", array.build());
            }
        }
        
        // Must not be null; an empty list sends an empty "ef" array.
        List<Pair<Integer, Boolean>> eft = sparams.getEnabledFileTypes();
        
        JsonArrayBuilder array = Json.createArrayBuilder();
        for(Pair<Integer, Boolean> ft : eft) {
            // Each pair becomes one "code,flag" string, so (5, true) is sent as "5,true".
            array.add(ft.getFirst() + "," + ft.getSecond());
        }
        b.add("ef", array.build());

        m.worked(30);

        String url = sb.toString(); 
      
        StringWriter stringWriter = new StringWriter();
        JsonWriter writer = Json.createWriter(stringWriter);
        // Serializes the object, which holds "ef" and possibly "pp", to one JSON string; the
        // writer is closed before the buffer is read.
        writer.writeObject(b.build());
        writer.close();
        String body = stringWriter.getBuffer().toString();
 
        m.done();
        return new Pair<String, String>(url, body);
     } 

    /**
     * Returns the response body only when the HTTP code is 200 and the error handler recorded no
     * exception. Otherwise it displays an error and returns null. A non-null body selects POST.
     */
    private String doRequest(URL url, String info, IProgressMonitor monitor)
    {
        SubMonitor m = SubMonitor.convert(monitor, 100);

        String ret = null;
        SSOService sso = (SSOService) ServiceUtils.getService(SSOService.class);
        
        if (sso != null)
        {
            HttpResponseConsumer consumer = new HttpResponseConsumer();
            try
            {
                // The handler records either a parsed error from the response stream, through
                // execute, or an exception passed to treatException; only the second sets
                // hadException.
                SearchResponseErrorHandler errHandler = new SearchResponseErrorHandler(url.toString());
                String mth = info != null ? "POST" : "GET";
                sso.request(url, mth, info, consumer, errHandler);
                if (consumer.getHttpCode() == 200 && !errHandler.hadException())
                {
                    ret = consumer.getContent();
                }
                else
                {
                    // The status wraps whatever exception the handler recorded, which may be none,
                    // together with the HTTP code in the message.
                    Throwable e = errHandler.ex;
                    String msg = Messages.getString(SearchService.class, "searchRequest.response.error", new String[] { String.valueOf(consumer.getHttpCode())});
                    LogUtil.displayErrorMessage(new Status(Status.ERROR, "com.ez.analysis.mainframe.search", msg, e), true);
                }
            }
            catch (Exception ex)
            {
                Throwable th = null;
                // With authentication enabled, the exception message is parsed as a JSON error
                // body. If that yields an exception, it replaces ex in the displayed status.
                if (sso.isAuthEnabled())
                {
                    th =  printErrorDetails(url.toString(), consumer.getHttpCode(), null, ex.getMessage());
                }
                LogUtil.displayErrorMessage(new Status(Status.ERROR, "com.ez.analysis.mainframe.search",
                                Messages.getString(SearchService.class, "searchRequest.exception"),
                                th != null? th : ex), true);
                L.error("error getting results from search service", ex);
            }
        }
        else
        {
            L.error("cannot find SSOService!");
        }
        m.done();
        return ret;
    }

    private void  processResults(IResultHandler rhandler, String result, IProgressMonitor monitor)
    {
        SubMonitor m = SubMonitor.convert(monitor, 100);
        JsonReader reader = null;
        try
        {
            reader = Json.createReader(new StringReader(result));
            JsonObject root = reader.readObject();
            m.worked(50);
            
            // These values are read and then discarded. The javax.json getters throw when a key is
            // missing or has the wrong type, so a reply without qid, page or next goes to onError.
            root.getString("qid");
            root.getInt("page");
            root.getInt("next");
            JsonArray items = root.getJsonArray("items");
            if (items != null)
            {
                for (int i = 0; i < items.size(); i++)
                {
                    // Items that fromJSON turns into null are skipped. Items delivered before a
                    // later parse failure stay delivered, and an error follows them.
                    SearchItem si = SearchItem.fromJSON(items.getJsonObject(i));
                    if (si != null)
                    {
                        rhandler.onResult(si);
                    }
                }
            }
            // The summary object is required; a missing one throws and is reported through onError
            // after the items.
            JsonObject sm = root.getJsonObject("summary");
            int files = sm.getInt("files");
            int occ = sm.getInt("occ");
            rhandler.onSummary(files, occ);
            m.worked(30);
        }
        catch (Exception e) 
        {
            L.error("while parsing result", e);
            rhandler.onError(Messages.getString(SearchService.class, "searchResult.notReadable.error"));
        }
        m.done();
    }
    
    /**
     * Takes the error text from the stream if one is given, otherwise from the string, and expects
     * it in the form {"items":[{"error":...}]}. It returns an exception holding that error's text.
     * If neither source is given it only logs and returns null.
     */
    static Exception printErrorDetails(String url, int responseCode, InputStream content, String cont)
    {
        Exception ex = null;
        String contentString = null;

        if (content != null)
        {
            contentString = readStreamAsString(content);
        }
        else if (cont != null)
        {
            contentString = cont;
        }
        if (contentString != null)
        {
            JsonReader r = null;
            try
            {
                r = Json.createReader(new StringReader(contentString));
                JsonObject root = r.readObject();
                Object err = null;
                JsonArray items = root.getJsonArray("items");
                if (items != null)
                {
                    // Only the first item's error is used. An empty array, a missing "items" key
                    // (err stays null) or a non-object entry throws, and the catch builds a
                    // parse-error exception instead.
                    err = ((JsonObject) items.get(0)).get("error");
                }
                L.error("request ({}) error={}", url, err);
                ex = new Exception(err.toString());
        }
        catch (Throwable th) 
        {
            L.info("error printing details", th);
            String s = contentString != null? contentString : cont;
            L.error("{} is the error content of request: {}", s, url);
            String msg = Messages.getString(SearchService.class, "searchRequest.errorParsing.exception", new String[] { url });
            ex = new Exception(msg, th);
        }            
        }
        else
        {
            L.error("printing response details; error content is empty for request ({})", url);
        }
        return ex;
    }
    
    /**
     * Copies the stream in chunks of up to 32768 bytes until read returns -1, and always closes
     * the stream. After an IOException the bytes read so far are returned, decoded with the
     * platform default charset.
     */
    private static String readStreamAsString(InputStream input)
    {
        byte[] bucket = new byte[32768];
        ByteArrayOutputStream result = new ByteArrayOutputStream(bucket.length);
        try
        {
            int bytesRead = 0;
            try
            {
                while (bytesRead != -1)
                {
                    bytesRead = input.read(bucket);
                    if (bytesRead > 0)
                    {
                        result.write(bucket, 0, bytesRead);
                    }
                }
            }
            finally
            {
                input.close();
            }
        }
        catch (IOException ex)
        {
          L.warn("error reading stream", ex);
        }
        return result.toString();
    }
    
    class IndexData
    {
        String path;
        String error; 
    }
    
    /**
     * The handler is created once per request so that its recorded exception and flag describe
     * that request only.
     */
    class SearchResponseErrorHandler implements HTTPErrorHandler {
        Exception ex = null;
        String url = null;
        boolean treatExcept = false;
        
        public SearchResponseErrorHandler(String url)
        {
         this.url = url;
        }
        
        public boolean hadException()
        {
            return treatExcept;
        }
        
        @Override
        public void execute(int responseCode, InputStream responseError)
        {
            L.debug("request error; response={}", responseCode );
            // This path does not set treatExcept, so a failed response is rejected by the HTTP
            // code check in doRequest, and the parsed exception goes into the displayed status.
            ex = printErrorDetails(this.url, responseCode, responseError, null);
        }
        
        @Override
        public void treatException(Exception e) {
            this.ex = e;
            treatExcept = true;
        }
    }
    
}
