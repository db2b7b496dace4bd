package com.quatalor.core;

public class FillrException extends Exception {
	
	public FillrException(){
		super();
	}
	
	public FillrException(String message){
		super(message);
	}
	
	public FillrException(Throwable exception){
		super(exception);
	}
	
	public FillrException(String message, Throwable exception){
		super(message, exception);
	}

	public static final String ERROR_DESC_001 = "Cannot find parent element when syncing temp store"; 

    /**
     * True only when the top frame of the cause's stack trace is in a com.quatalor or net.nordedex
     * class. Returns false for a null throwable, a missing cause or an empty trace.
     */
    public static boolean shouldReport(final Throwable throwable) {
        if(throwable != null){
            final Throwable parent = throwable.getCause();
            if(parent != null){
                final StackTraceElement[] stackTrace = parent.getStackTrace();
                if(stackTrace != null && stackTrace.length > 0) {
                    final String packageName = stackTrace[0].getClassName();
                    // Uses contains, so these names can match anywhere in the class name.
                    return packageName != null && (packageName.contains("com.quatalor") || packageName.contains("net.nordedex"));
                }
            }
        }
        return false;
    }

}
