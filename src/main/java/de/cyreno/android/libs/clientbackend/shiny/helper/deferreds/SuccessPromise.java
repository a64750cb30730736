package de.cyreno.android.libs.clientbackend.shiny.helper.deferreds;

import org.jdeferred.Promise;

/**
 * Just like a Promise, but with <rejection dataType=java.lang.Exception> and no <progress>
 */
public interface SuccessPromise<D> extends Promise<D, Exception, Void> {}
