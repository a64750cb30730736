/*
 * Fetches Twitter data through a server-side proxy. Each public method builds a parameter map,
 * calls a twitter_proxy/ endpoint on the CFServerConnector and parses the JSON reply. Tweets come
 * back as CFTwitterComment lists and a single profile as TwitterUserProfile. Friend and follower
 * replies are read to text first, parsed as profiles and then reduced to basic profiles by
 * transformProfiles. The user is chosen by id or screen name, and a non-empty session key is added
 * when given.
 */
package de.cyreno.android.libs.clientbackend.core.backend.adapters;

import de.cyreno.android.libs.clientbackend.core.backend.CFServerConnector;
import de.cyreno.android.libs.clientbackend.core.backend.JSONUtils;
import de.cyreno.android.libs.clientbackend.core.data.CFTwitterComment;
import de.cyreno.android.libs.clientbackend.core.data.CFUserProfileBasicInfo;
import de.cyreno.android.libs.clientbackend.core.data.TWSearchApiResponse;
import de.cyreno.android.libs.clientbackend.core.data.TwitterUserProfile;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.codehaus.jackson.map.ObjectMapper;

public class TwitterAdapter implements TwitterAdapterInterface {
    
    private final String TAG = TwitterAdapter.class.getSimpleName();
    /**
     * Path prefix joined to each endpoint name, giving calls such as twitter_proxy/search.
     */
    private final String TW_PROXY = "twitter_proxy/";
    
    /**
     * Protected, so subclasses can supply or replace the connector.
     */
    protected CFServerConnector twConnector;
    protected ObjectMapper mapper;
    
    /**
     * Leaves twConnector null, so the fetch methods need it assigned, for example by a subclass,
     * before they are called.
     */
    public TwitterAdapter() { }
    
    public TwitterAdapter(CFServerConnector tc) {
        twConnector = tc;
        this.mapper = new ObjectMapper(); 
    }
    
    /**
     * @return List of twitter comment objects
     * 
     * Searches for twitter tweets within the hashtag.
     */
    public List<CFTwitterComment> getTwitterCommentsForHashtag(String hashtag, String sessionKey) {
        HashMap<String, String> searchParams = new HashMap<String, String>();
        searchParams.put("q", hashtag);
        if (sessionKey != null && sessionKey.length() > 0) {
            searchParams.put("sessionkey", sessionKey);
        }
        // The hashtag is sent as q exactly as given; no # is added or removed here.
        InputStream json = twConnector.makeApiCall(TW_PROXY+"search", searchParams);
        TWSearchApiResponse response = JSONUtils.parseJsonObject(json, TWSearchApiResponse.class);
        // Only the results list of the search reply is returned; the rest of the reply object is
        // dropped.
        List<CFTwitterComment> twComments = response.getResults();
        return twComments;
    }    

    /**
     * @return List of twitter comment objects
     * 
     * Fetches the twitter user tweets from the timeline.
     */  
    public List<CFTwitterComment> getTwitterCommentsUserTimeline(String userid, String screenName, String sessionKey) {
        HashMap<String, String> params = new HashMap<String, String>();
        // The id wins when both are given: userid 42 and screenName abc send only user_id=42. With
        // both null, no user parameter is sent.
        if (userid != null) {
            params.put("user_id", userid);
        }
        else if(screenName != null) {
              params.put("screen_name", screenName);
        }
        // Asks the proxy to include retweets along with the user's own tweets.
        params.put("include_rts", "true");
        if (sessionKey != null && sessionKey.length() > 0) {
            params.put("sessionkey", sessionKey);
        }
        InputStream json = twConnector.makeApiCall(TW_PROXY+"timeline", params);
        // The timeline reply is parsed straight from the stream as an array.
        List<CFTwitterComment> twComments = JSONUtils.parseJsonArray(json, CFTwitterComment.class);
        return twComments;
    }
    
    /**
     * @return List of twitter comment objects
     * 
     * get user favourites (favourite tweets)
     */  
    public List<CFTwitterComment> getTwitterCommentsFavorites(String userid, String screenName, String sessionKey) {
        HashMap<String, String> params = new HashMap<String, String>();
        if (userid != null) {
            params.put("user_id", userid);
        }
        else if(screenName != null) {
              params.put("screen_name", screenName);
        }
        params.put("include_rts", "true");
        if (sessionKey != null && sessionKey.length() > 0) {
            params.put("sessionkey", sessionKey);
        }
        // Same parameters as the timeline call, sent to the favorites endpoint instead.
        InputStream json = twConnector.makeApiCall(TW_PROXY+"favorites", params);
        List<CFTwitterComment> twComments = JSONUtils.parseJsonArray(json, CFTwitterComment.class);
        return twComments;
    }
    
    /**
     * @return the twitter profile of the user
     * 
     * get user profile info
     */ 
    public TwitterUserProfile getUserTwitterProfile(String userid, String screenName, String sessionKey) {
        HashMap<String, String> params = new HashMap<String, String>();
        if (userid != null) {
            params.put("user_id", userid);
        }
        else if(screenName != null) {
              params.put("screen_name", screenName);
        }
        if (sessionKey != null && sessionKey.length() > 0) {
            params.put("sessionkey", sessionKey);
        }
        // Unlike the list calls, the profile request sends no include_rts.
        InputStream json = twConnector.makeApiCall(TW_PROXY+"user_info", params);
        TwitterUserProfile twUsers = JSONUtils.parseJsonObject(json, TwitterUserProfile.class);
        // error code 111 is treated as success
        if(twUsers.getError_code()==111)
        {
            // Callers that check for code 0 then see success; any other code passes through
            // unchanged.
            twUsers.setError_code(0);
            twUsers.setMessage("ok");
        }
        return twUsers;
    }

    /**
     * Maps each full profile to its basic form in the same order; a null input gives an empty list
     * rather than null.
     */
    private List<CFUserProfileBasicInfo> transformProfiles( List<TwitterUserProfile> users)
    {
        List<CFUserProfileBasicInfo> u=new ArrayList<CFUserProfileBasicInfo>();
        if(users!=null)
        {
            for(TwitterUserProfile i:users)
            {
                u.add(i.getAsBasicProfile());
            }
        }
        return u;
    }
   
    

    /**
     * Same reader as in CFNewAdapter: it joins all lines, each followed by the system line
     * separator, prints an IOException and returns what was read, and always closes the reader. is
     * must not be null.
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
    
    
    /**
     * @return List of basic user profiles
     * 
     * get user friends
     */ 
    public List<CFUserProfileBasicInfo> getFriends(String userid, String screenName, String sessionKey) {
        HashMap<String, String> params = new HashMap<String, String>();
        if (userid != null) {
            params.put("user_id", userid);
        }
        else if(screenName != null) {
              params.put("screen_name", screenName);
        }
        // include_rts is sent here just as for the tweet calls.
        params.put("include_rts", "true");
        if (sessionKey != null && sessionKey.length() > 0) {
            params.put("sessionkey", sessionKey);
        }
        InputStream json = twConnector.makeApiCall(TW_PROXY+"friends", params);
        // Unlike the tweet calls, this reply is read into a string first and then parsed with the
        // string form of parseJsonArray.
        String friends=readStream(json);
        List<TwitterUserProfile> twUsers = JSONUtils.parseJsonArray(friends, TwitterUserProfile.class);        
        return transformProfiles(twUsers);
    }
    
    /**
     * @return List of basic user profiles
     * 
     * get user followers
     */
    public List<CFUserProfileBasicInfo> getFollowers(String userid, String screenName, String sessionKey) {
        HashMap<String, String> params = new HashMap<String, String>();
        if (userid != null) {
            params.put("user_id", userid);
        }
        else if(screenName != null) {
              params.put("screen_name", screenName);
        }
        params.put("include_rts", "true");
        if (sessionKey != null && sessionKey.length() > 0) {
            params.put("sessionkey", sessionKey);
        }
        InputStream json = twConnector.makeApiCall(TW_PROXY+"followers", params);
        String friends=readStream(json);
        List<TwitterUserProfile> twUsers = JSONUtils.parseJsonArray(friends, TwitterUserProfile.class);        
        // Followers go through the same steps as friends; only the endpoint differs.
        return transformProfiles(twUsers);
    }

}
