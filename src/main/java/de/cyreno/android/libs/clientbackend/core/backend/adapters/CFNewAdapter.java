/*
 * Implements the comment and Twitter-login backend calls over a CFServerConnector. Comment
 * requests go to the inner CFStreamComments helper. It turns the show id, time window, exclusion
 * filters, session key and a one-shot master-database flag into parameters for the stream/show
 * call, then parses the JSON array reply into CFComment objects. The Twitter connect call and the
 * login callback read the raw reply into a string with readStream, then take it either as a
 * redirect URL or as JSON.
 */
package de.cyreno.android.libs.clientbackend.core.backend.adapters;

import de.cyreno.android.libs.clientbackend.core.backend.CFServerConnector;
import de.cyreno.android.libs.clientbackend.core.backend.DateHelper;
import de.cyreno.android.libs.clientbackend.core.backend.JSONUtils;
import de.cyreno.android.libs.clientbackend.core.data.BackendResponse;
import de.cyreno.android.libs.clientbackend.core.data.BackendSessionResponse;
import de.cyreno.android.libs.clientbackend.core.data.CFComment;
import de.cyreno.android.libs.clientbackend.core.data.RedirectResponse;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CFNewAdapter implements CFAdapterInterface {
    private CFServerConnector sc;
    private CFStreamComments commentsWorker;
    /**
     * Shared by every instance because it is static. fetchNextCommentsFromMaster sets it, and the
     * next getComments call from any instance clears it, so only one request carries the flag.
     */
    private static boolean streamUserMasterDB = false;
    
    public CFNewAdapter(CFServerConnector sc)
    {
        this.sc = sc;
        // The helper is an inner class, so its requests go through this adapter's sc.
        commentsWorker = new CFStreamComments();
    }

    @Override
    public List<CFComment> getShowComments(String showId, Date firstCommentDate,
            Date lastCommentDate, boolean autoupdate, String sessionKey) {
        return commentsWorker.getShowComments(showId, firstCommentDate, lastCommentDate, autoupdate, sessionKey);
    }
    
    @Override
    public List<CFComment> getShowCommentsBySource(String showId,
            Date firstCommentDate, Date lastCommentDate, String[] chatType, boolean autoupdate, String sessionKey) {
        return commentsWorker.getShowCommentsBySource(showId, firstCommentDate, lastCommentDate, chatType, autoupdate, sessionKey);
    }
    
    @Override
    public List<CFComment> getShowCommentsBySourceAndSanta(String showId, Date firstCommentDate,
            Date lastCommentDate, String[] chatType, String[] santaClassFilter, boolean autoupdate, String sessionKey) {
        // The santa filter moves to the last argument here to match the helper's parameter order.
        return commentsWorker.getShowCommentsBySourceAndSanta(showId, firstCommentDate, lastCommentDate, chatType, autoupdate, sessionKey, santaClassFilter);
        
    }
    
    /**
     * Makes the next comment request ask for comments from the master database.
     */
    public static void fetchNextCommentsFromMaster() {
        streamUserMasterDB = true;
    }

    @Override
    public BackendResponse connectToTwitter(String sessionKey) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("sessionkey", sessionKey);
        RedirectResponse response = new RedirectResponse();
        // The returned stream must not be null, since readStream wraps it directly.
        InputStream json = sc.makeApiCall("twitterAuth", params);
        String jsonString = readStream(json);
        // A plain-text body starting with "http" is taken as the redirect URL. readStream appends
        // a line separator after every line, so the stored URL is trimmed.
        if (jsonString.startsWith("http")) {
            response.setRedirectUrl(jsonString.trim());
        } else {
            // Otherwise the body is parsed as JSON, and the parsed object replaces the empty
            // response created above.
            response = JSONUtils.parseJsonObject(jsonString, RedirectResponse.class);
        }
        return response;
    }

    @Override
    public BackendResponse loginCallback(String url) {
        InputStream json = sc.callback(url);
        // A null stream from the callback is turned into error code -1 with message Error instead
        // of being parsed.
        if (json == null) {
            BackendResponse failed = new BackendResponse();
            failed.setError_code(-1);
            failed.setMessage("Error");
            return failed;
        }
        String string = readStream(json);
        // The reply is parsed as a session response and returned through the BackendResponse type.
        BackendResponse response = JSONUtils.parseJsonObject(string, BackendSessionResponse.class);
        return response;
    }
    
    /**
     * Reads the whole stream line by line in the platform default charset and appends the system
     * line separator after each line, the last one included, so lines a and b come back as a,
     * separator, b, separator. An IOException is printed and the text read so far is returned.
     * Closing the reader also closes the stream. A null stream fails in the InputStreamReader
     * constructor.
     */
    private String readStream(InputStream is) { 
        BufferedReader in = new BufferedReader( new InputStreamReader( is ) ); 
        StringBuilder sb = new StringBuilder(""); 
        String line = null; 
        String NL = System.getProperty("line.separator");
        try 
        { 
            while((line = in.readLine()) != null)
            { 
                sb.append(line).append(NL);
            } 
        } catch( IOException e ) { 
            e.printStackTrace(); 
        } finally 
        { 
            if( in != null ) 
            try { 
               in.close(); 
            } catch( IOException e ) { 
               e.printStackTrace();
            }
        }
        return sb.toString();
        
     }
    
    /*
     * ---------------------------------------------------------------------------------
     * Helpers for fetching data
     * ---------------------------------------------------------------------------------
     */

    
    private class CFStreamComments{
        
        /**
         * Standard call for the show stream.
         */   
        public List<CFComment> getShowComments(String showId,Date firstCommentDate, Date lastCommentDate,boolean autoupdate, String sessionKey)
        {
            // Each of the three public calls asks for at most 20 comments; they differ only in
            // which exclusion filters they pass on.
            List<CFComment> commentsInStream=getComments(showId, firstCommentDate, lastCommentDate, 20, null, autoupdate, sessionKey, null);
            return commentsInStream;
            
        }

        /**
         * Variant of the show stream call that excludes the given chat types.
         */
        public List<CFComment> getShowCommentsBySource(String showId, Date firstCommentDate,Date lastCommentDate, String[] chatTypes, boolean autoupdate, String sessionKey)
        {
            return getComments(showId, firstCommentDate, lastCommentDate, 20, chatTypes, autoupdate, sessionKey,null);
        }

        
        
        public List<CFComment> getShowCommentsBySourceAndSanta(String showId, Date firstCommentDate,
                Date lastCommentDate, String[] chatTypes, boolean autoupdate, String sessionKey, String[] santaClassFilter) {
            return getComments(showId, firstCommentDate, lastCommentDate, 20, chatTypes, autoupdate, sessionKey, santaClassFilter);
        }

        
        /**
         * @param showId            - stream id
         * @param startTime         - start of the interval, ignored if its time is 0
         * @param endTime           - end of the interval, ignored if its time is 0
         * @param limit             - result set limit
         * @param source            - sources to exclude
         * @return deserealized list of CFComment object
         */
        private List<CFComment> getComments(String showId, Date startTime, Date endTime, int limit, String source[], boolean autoupdate, String sessionKey, String[] santaClassFilter)
        {
            // Builds the request parameters, sends them to stream/show and parses the reply.
            Map<String, String> params = new HashMap<String, String>();
            params.put("id", showId);
            // startTime and endTime must not be null. A time of 0 ms, the epoch, means no bound,
            // and that parameter is left out.
            if (startTime.getTime()!=0){params.put("starttime", DateHelper.getCyrenoDateFormat().format(startTime));}
            // with an end time the start time is replaced by the earliest possible date
            if (endTime.getTime()!=0){params.put("endtime", DateHelper.getCyrenoDateFormat().format(endTime));params.put("starttime", "1001-01-01 01:01:01");}
            // An empty session key is treated as absent.
            if (sessionKey!=null && sessionKey.length()>0){params.put("sessionkey", sessionKey);}
            // Arrays.toString gives a bracketed list separated by a comma and a space, and the
            // spaces are then stripped, so {tv, web} is sent as [tv,web]; spaces inside a value
            // are removed too.
            if (source!=null && source.length>0){params.put("excl_source", Arrays.toString(source).replaceAll(" ", ""));}
            if (santaClassFilter!=null && santaClassFilter.length>0){params.put("excl_santaclass", Arrays.toString(santaClassFilter).replaceAll(" ", ""));}
            if (autoupdate){params.put("automatic", "true");}
            // Reading and clearing the static flag here makes it apply to one request only: the
            // first one built after fetchNextCommentsFromMaster.
            if(streamUserMasterDB) {
                params.put("comment_sent", "true");
                streamUserMasterDB = false;
            }
            params.put("limit", Integer.toString(limit));
            InputStream json = sc.makeApiCall("stream/show", params);
            List<CFComment> commentsInStream = deserealizeComments(json);
            return commentsInStream;
        }
        
        private List<CFComment> deserealizeComments(InputStream json)
        {
            // The array is parsed straight from the stream; what a malformed or null reply gives
            // depends on JSONUtils.
            return JSONUtils.parseJsonArray(json, CFComment.class);
        }
        
        
    }

}
