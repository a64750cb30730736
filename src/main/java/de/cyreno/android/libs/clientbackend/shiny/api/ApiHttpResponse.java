package de.cyreno.android.libs.clientbackend.shiny.api;

import de.cyreno.android.libs.clientbackend.core.backend.JSONUtils;

import java.io.InputStream;

import org.codehaus.jackson.JsonNode;

/**
 * The Class ApiHttpResponse.
 */
public class ApiHttpResponse {

    private int statusCode;
    private String statusText;
    private JsonNode content;

    /**
     * Instantiates a new api http response.
     *
     * @param statusCode the status code
     * @param statusText the status text
     * @param in         the input stream
     */
    public ApiHttpResponse(int statusCode, String statusText, InputStream in) {
        this.statusCode = statusCode;
        this.statusText = statusText;

        // The body is parsed once here, so the stream is consumed during construction and
        // getContent() returns the stored tree.
        this.content = JSONUtils.parseJson(in);
    }

    /**
     * Gets the status code.
     *
     * @return the status code
     */
    public int getStatusCode() {
        return statusCode;
    }

    /**
     * Gets the status text.
     *
     * @return the status text
     */
    public String getStatusText() {
        return statusText;
    }

    /**
     * Gets the content.
     *
     * @return the content
     */
    public JsonNode getContent() {
        return content;
    }

}
