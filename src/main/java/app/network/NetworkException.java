/*
 * Builds network data-source exceptions that carry ExoPlayer error codes. Every constructor passes
 * its code through normalizeErrorCode. fromIOException picks a code from the kind of IOException
 * and returns either a CleartextNotPermittedException or a NetworkException.
 */
package app.network;

import com.google.android.exoplayer2.PlaybackException;
import com.google.android.exoplayer2.upstream.DataSourceException;
import com.google.android.exoplayer2.upstream.DataSpec;
import com.google.android.exoplayer2.upstream.HttpDataSource.CleartextNotPermittedException;
import com.google.android.exoplayer2.upstream.HttpDataSource.HttpDataSourceException;
import com.google.common.base.Ascii;

import java.io.IOException;
import java.io.InterruptedIOException;
import java.net.SocketTimeoutException;

public class NetworkException extends DataSourceException {

    /**
     * Uses the read-position-out-of-range code with TYPE_OPEN, which normalizeErrorCode leaves
     * unchanged.
     */
    public NetworkException() {
        super(normalizeErrorCode(PlaybackException.ERROR_CODE_IO_READ_POSITION_OUT_OF_RANGE, HttpDataSourceException.TYPE_OPEN));
    }

    public NetworkException(IOException cause, int errorCode, int type) {
        super(cause, normalizeErrorCode(errorCode, type));
    }

    public NetworkException(String message, int errorCode) {
        super(message, normalizeErrorCode(errorCode, HttpDataSourceException.TYPE_OPEN));
    }

    public NetworkException(String message, IOException cause, int errorCode) {
        super(message, cause, normalizeErrorCode(errorCode, HttpDataSourceException.TYPE_OPEN));
    }

    /**
     * Only the pair (ERROR_CODE_IO_UNSPECIFIED, TYPE_OPEN) changes, becoming
     * ERROR_CODE_IO_NETWORK_CONNECTION_FAILED; unspecified with another type, or any other code,
     * passes through.
     */
    public static int normalizeErrorCode(int errorCode, int type) {
        return (errorCode == PlaybackException.ERROR_CODE_IO_UNSPECIFIED && type == HttpDataSourceException.TYPE_OPEN) ? PlaybackException.ERROR_CODE_IO_NETWORK_CONNECTION_FAILED : errorCode;
    }

    public static DataSourceException fromIOException(IOException cause, DataSpec request, int type) {
        String message = cause.getMessage();
        // SocketTimeoutException is tested first because it extends InterruptedIOException, and it
        // gets the timeout code; other InterruptedIOExceptions get
        // ERROR_CODE_FAILED_RUNTIME_CHECK; a lower-cased message that matches "cleartext … not
        // permitted" as a whole gets the cleartext code; anything else, a null message included,
        // gets connection failed.
        int errorCode = (!(cause instanceof SocketTimeoutException) ? !(cause instanceof InterruptedIOException) ? (message == null || !Ascii.toLowerCase(message).matches("cleartext.*not permitted.*")) ? PlaybackException.ERROR_CODE_IO_NETWORK_CONNECTION_FAILED : PlaybackException.ERROR_CODE_IO_CLEARTEXT_NOT_PERMITTED : PlaybackException.ERROR_CODE_FAILED_RUNTIME_CHECK : PlaybackException.ERROR_CODE_IO_NETWORK_CONNECTION_TIMEOUT);
        // Only the cleartext case uses the request, and the type argument reaches only the
        // NetworkException.
        return errorCode == PlaybackException.ERROR_CODE_IO_CLEARTEXT_NOT_PERMITTED ? new CleartextNotPermittedException(cause, request) : new NetworkException(cause, errorCode, type);
    }
}
