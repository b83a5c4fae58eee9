// Stand-in for the app's backend, for tests and the start command: an error reply (errno + errdesc).
package apistub;

final class ApiError extends RuntimeException {
    static final int SESSION = 99;

    final int errno;

    ApiError(int errno, String errdesc) {
        super(errdesc);
        this.errno = errno;
    }

    /** A business refusal: errno 1 with a message the app shows as a toast. */
    static ApiError of(String errdesc) {
        return new ApiError(1, errdesc);
    }
}
