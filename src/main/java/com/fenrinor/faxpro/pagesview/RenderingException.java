package com.fenrinor.faxpro.pagesview;

/**
 * A page could not be drawn; the cause says why.
 */
public class RenderingException extends Exception {

    public RenderingException(Throwable cause) {
        super(cause);
    }
}
