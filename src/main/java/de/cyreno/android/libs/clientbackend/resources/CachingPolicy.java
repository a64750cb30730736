/*
 * Abstract policy that returns the cache validity for a resource URI string.
 */
package de.cyreno.android.libs.clientbackend.resources;

public abstract class CachingPolicy {

    public abstract long getCacheValidity(String resource_uri_string);
}
